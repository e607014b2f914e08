/*
 * Applies one page of a favorites API response to a FavoritesActivity, run as a suspend function
 * with the activity as receiver. On success with data, each API stock is mapped to a StockInfo,
 * then page 1 replaces the list and later pages are appended through the adapter. Empty or failed
 * responses show the empty or error state on page 1, or end load-more otherwise. The activity's
 * currentPage must already be set, since every branch depends on it.
 */
package com.lanvaro.longhubang.ui.favorites

import android.util.Log
import android.widget.Toast
import com.lanvaro.longhubang.data.LongHuBangResponse
import com.lanvaro.longhubang.model.StockInfo
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

internal class FavoritesActivityLoadFavoritesClosure1x1(
    private val response: Response<LongHuBangResponse>,
    private val activity: FavoritesActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(activity) {
            // Both the HTTP status and the body's success flag must pass; a null body counts as
            // failure.
            if (response.isSuccessful && response.body()?.success == true) {
                val apiStocks = response.body()?.data
                Log.d("FavoritesActivity", "Stock list size: ${apiStocks?.size}")
                if (!apiStocks.isNullOrEmpty()) {
                    // Missing strings become "", and an unparseable price becomes 0.0: "12.5"
                    // gives 12.5, "abc" gives 0.0. A missing or non-numeric range_days becomes 1.
                    val mappedStocks = apiStocks.map { stock ->
                        StockInfo(
                            stock.id,
                            stock.code ?: "",
                            stock.name ?: "",
                            stock.price?.toDoubleOrNull() ?: 0.0,
                            stock.changePercent,
                            stock.volume ?: "",
                            "",
                            stock.seatName,
                            stock.netAmount,
                            stock.tradeDate,
                            stock.shortName,
                            stock.range_days?.toIntOrNull() ?: 1
                        )
                    }
                    // Page 1 replaces the whole list and redraws it, so a refresh drops earlier
                    // pages.
                    if (currentPage == 1) {
                        stocks.clear()
                        stocks.addAll(mappedStocks)
                        stockAdapter.notifyDataSetChanged()
                    } else {
                        stockAdapter.addItems(mappedStocks)
                    }
                    // A short page such as 7 items ends paging, while a full page keeps it open
                    // even if nothing follows.
                    hasMoreData = apiStocks.size == FavoritesActivity.PAGE_SIZE // 假设每页20条，如果不足则没有更多数据
                    if (currentPage == 1) {
                        showResults()
                    } else {
                        stockAdapter.setShowLoadingFooter(false)
                        isLoadingMore = false
                    }
                } else {
                    if (currentPage == 1) {
                        showEmpty()
                    } else {
                        hasMoreData = false
                        stockAdapter.setShowLoadingFooter(false)
                        isLoadingMore = false
                        swipeRefreshLayout.isRefreshing = false
                    }
                }
            } else {
                Log.e("FavoritesActivity", "API请求失败: code=${response.code()}, message=${response.message()}")
                if (currentPage == 1) {
                    showError()
                } else {
                    Toast.makeText(activity, "加载更多失败", Toast.LENGTH_SHORT).show()
                    isLoadingMore = false
                    stockAdapter.setShowLoadingFooter(false)
                }
            }
            // This runs after every branch, so the loading flag and refresh spinner are always
            // cleared.
            isLoading = false
            swipeRefreshLayout.isRefreshing = false
        }
    }
}
