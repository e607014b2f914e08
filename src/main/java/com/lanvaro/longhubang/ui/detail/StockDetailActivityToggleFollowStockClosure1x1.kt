package com.lanvaro.longhubang.ui.detail

import com.lanvaro.longhubang.data.BaseResponse
import com.lanvaro.longhubang.network.ApiClient
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

/**
 * 取消关注股票
 */
internal class StockDetailActivityToggleFollowStockClosure1x1(
    private val stockId: Int
) : suspend (CoroutineScope) -> Response<BaseResponse<String>> {

    override suspend fun invoke(scope: CoroutineScope): Response<BaseResponse<String>> =
        ApiClient.apiService.unfollowStock(stockId)
}
