package com.lanvaro.longhubang.ui.detail

import com.lanvaro.longhubang.data.LongHuBangDetailResponse
import com.lanvaro.longhubang.network.ApiClient
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

/**
 * 获取所选日期的龙虎榜详情
 */
internal class StockDetailActivityLoadStockDetailDataByDateResponseClosure1x1(
    private val lhbId: Int
) : suspend (CoroutineScope) -> Response<LongHuBangDetailResponse> {

    override suspend fun invoke(scope: CoroutineScope): Response<LongHuBangDetailResponse> =
        ApiClient.apiService.getLongHuBangDetailById(lhbId)
}
