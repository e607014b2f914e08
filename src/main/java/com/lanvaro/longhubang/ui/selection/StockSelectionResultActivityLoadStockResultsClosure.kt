package com.lanvaro.longhubang.ui.selection

import android.widget.Toast
import com.lanvaro.longhubang.network.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 按筛选条件请求当前页的选股结果
 */
internal class StockSelectionResultActivityLoadStockResultsClosure(
    private val investorType: String,
    private val tradeAmount: String?,
    private val timeRange: String,
    private val activity: StockSelectionResultActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val page = activity.currentPage
        try {
            val response = ApiClient.apiService.getStockSelection(
                investorType = investorType,
                minTradeAmount = tradeAmount ?: "",
                timeRange = timeRange,
                page = page
            )
            if (page != activity.currentPage) return // 期间已刷新，丢弃旧的一页
            withContext(Dispatchers.Main, StockSelectionResultActivityLoadStockResultsClosure1x1(response, activity))
        } catch (e: Exception) {
            if (page != activity.currentPage) return
            withContext(Dispatchers.Main) {
                with(activity) {
                    if (currentPage == 1) {
                        showError()
                    } else {
                        Toast.makeText(activity, "网络请求失败: ${e.message}", Toast.LENGTH_SHORT).show()
                        currentPage-- // 回退页码，下次重新请求这一页
                        isLoadingMore = false
                        stockAdapter.setShowLoadingFooter(false)
                    }
                    isLoading = false
                    swipeRefreshLayout.isRefreshing = false
                }
            }
        }
    }
}
