/*
 * Applies the response to a stock-selection request to StockSelectionResultActivity, writing
 * straight into its list, paging flags and views. A successful body with rows is mapped to
 * StockInfo and either replaces the list on page 1 or is appended through the adapter. An empty
 * body shows the empty state on page 1 or ends paging. A failed response shows the error state on
 * page 1 or rolls back the page number for load-more. Every branch ends by clearing isLoading and
 * the refresh spinner.
 */
package com.lanvaro.longhubang.ui.selection

import android.util.Log
import android.widget.Toast
import com.lanvaro.longhubang.data.StockSelectionResponse
import com.lanvaro.longhubang.model.StockInfo
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

/**
 * 处理股票响应
 */
internal class StockSelectionResultActivityLoadStockResultsClosure1x1(
    private val response: Response<StockSelectionResponse>,
    private val activity: StockSelectionResultActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val responseBody = response.body()
        // Needs HTTP success, a body and the body's own success flag; if any of these fails, the
        // error branch runs.
        if (response.isSuccessful && responseBody != null && responseBody.success) {
            val data = responseBody.data
            if (!data.isNullOrEmpty()) {
                // 将API返回的数据转换为StockInfo对象
                val stockInfos = data.map { stock ->
                    StockInfo(
                        lhbId = stock.id,
                        code = stock.code,
                        name = stock.name,
                        price = stock.price,
                        changePercent = stock.changePercent,
                        volume = "",
                        amount = "",
                        seatName = stock.seatName,
                        netAmount = stock.netAmount,
                        tradeDate = stock.tradeDate,
                        shortName = stock.shortName,
                        rangeDays = stock.range_days ?: 1
                    )
                }

                // Page 1 replaces the list in place, which covers both the first load and a
                // refresh; later pages are appended.
                if (activity.currentPage == 1) {
                    activity.stocks.clear()
                    activity.stocks.addAll(stockInfos)
                    activity.stockAdapter.notifyDataSetChanged()
                } else {
                    activity.stockAdapter.addItems(stockInfos)
                }

                // 检查是否还有更多数据（每页20条）
                activity.hasMoreData = data.size == StockSelectionResultActivity.PAGE_SIZE

                if (activity.currentPage == 1) {
                    activity.showResults()
                } else {
                    // 隐藏底部加载指示器
                    activity.stockAdapter.setShowLoadingFooter(false)
                    activity.isLoadingMore = false
                }
            } else {
                // 没有数据
                if (activity.currentPage == 1) {
                    activity.showEmpty()
                } else {
                    // 没有更多数据
                    activity.hasMoreData = false
                    activity.stockAdapter.setShowLoadingFooter(false)
                    activity.isLoadingMore = false
                    activity.swipeRefreshLayout.isRefreshing = false
                }
            }
        } else {
            Log.e("StockSelectionResultActivity", "API请求失败: code=${response.code()}, message=${response.message()}")
            if (activity.currentPage == 1) {
                activity.showError()
            } else {
                // The toast is the only sign of failure here, because the list stays visible.
                Toast.makeText(activity, "加载更多失败", Toast.LENGTH_SHORT).show()
                activity.currentPage-- // 回退页码，下次重新请求这一页
                activity.isLoadingMore = false
                activity.stockAdapter.setShowLoadingFooter(false)
            }
        }
        // Cleared on every path so the scroll listener can trigger the next load.
        activity.isLoading = false
        activity.swipeRefreshLayout.isRefreshing = false
    }
}
