package com.lanvaro.longhubang.ui.detail

import com.lanvaro.longhubang.data.LongHuBangDetailResponse
import com.lanvaro.longhubang.network.ApiClient
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

/**
 * 根据ID获取龙虎榜详情
 */
internal class StockDetailActivityLoadStockDetailDataResponseClosure1x1(
    private val lhbId: Int
) : suspend (CoroutineScope) -> Response<LongHuBangDetailResponse> {

    override suspend fun invoke(scope: CoroutineScope): Response<LongHuBangDetailResponse> =
        ApiClient.apiService.getLongHuBangDetailById(lhbId)
}
