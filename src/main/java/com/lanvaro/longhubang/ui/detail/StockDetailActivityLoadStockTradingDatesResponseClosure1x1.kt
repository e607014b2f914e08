package com.lanvaro.longhubang.ui.detail

import com.lanvaro.longhubang.data.StockDateResponse
import com.lanvaro.longhubang.network.ApiClient
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

/**
 * 获取股票的上榜日期
 */
internal class StockDetailActivityLoadStockTradingDatesResponseClosure1x1(
    private val stockCode: String
) : suspend (CoroutineScope) -> Response<StockDateResponse> {

    override suspend fun invoke(scope: CoroutineScope): Response<StockDateResponse> =
        ApiClient.apiService.getTradingDatesByStockCode(stockCode)
}
