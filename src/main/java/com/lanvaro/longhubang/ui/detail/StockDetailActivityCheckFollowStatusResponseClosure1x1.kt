/*
 * Wraps the followed-stocks request as a suspend function object that takes a coroutine scope.
 */
package com.lanvaro.longhubang.ui.detail

import com.lanvaro.longhubang.data.LongHuBangResponse
import com.lanvaro.longhubang.network.ApiClient
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

/**
 * 获取关注的股票列表
 */
internal class StockDetailActivityCheckFollowStatusResponseClosure1x1 :
    suspend (CoroutineScope) -> Response<LongHuBangResponse> {

    /**
     * The scope is unused, and the Retrofit response is returned as is, whether it succeeded or
     * failed.
     */
    override suspend fun invoke(scope: CoroutineScope): Response<LongHuBangResponse> =
        ApiClient.apiService.getFollowedStocks()
}
