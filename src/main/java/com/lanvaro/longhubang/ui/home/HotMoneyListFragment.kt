/*
 * Loads the 游资榜 ranking page by page from ApiClient.apiService.getHotMoneyData, converts each row
 * with toStockData, appends it to the stockDataList shared with BaseRankingFragment and notifies
 * stockListAdapter. refreshData starts again from the page set by resetPagination, while
 * loadMoreData advances currentPage and appends the next page. Both send the current sort field,
 * sort direction and date range. The isLoading, isLoadingMore and hasMoreData flags keep a page
 * load from starting during a refresh. Requests run on Dispatchers.IO in the view lifecycle scope,
 * and replies are applied only while the fragment is still added.
 */
package com.lanvaro.longhubang.ui.home

import androidx.lifecycle.lifecycleScope
import com.lanvaro.longhubang.data.toStockData
import com.lanvaro.longhubang.network.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HotMoneyListFragment : BaseRankingFragment() {
    
    override val category: String
        get() = "游资榜"
    
    override fun refreshData() {
        // A refresh that arrives while one is already running is not started here; it only sets
        // refreshPending and returns.
        if (isLoading) { refreshPending = true; return }
        
        // 检查Fragment是否已经初始化完成
        val currentView = view
        // viewLifecycleOwner below throws when there is no view, so the call is dropped before any
        // flag is changed.
        if (currentView == null || !isAdded) {
            return
        }
        
        isLoading = true
        // Pagination is reset before launching, so the request reads currentPage after the reset.
        resetPagination()
        
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    ApiClient.apiService.getHotMoneyData(
                        page = currentPage,
                        perPage = perPage,
                        sort = currentSortField,
                        direction = currentSortDirection,
                        date = selectedDateRange
                    )
                }
                
                if (isAdded) {
                    if (response.isSuccessful && response.body()?.success == true) {
                        val newData = response.body()?.data ?: emptyList()
                        val newStockDataList = newData.map { it.toStockData() }
                        
                        // A full page means more rows may exist: with perPage 20, a 20-row reply
                        // keeps hasMoreData true and a 7-row reply sets it false.
                        stockDataList.addAll(newStockDataList)
                        // 数据已变，立即通知适配器（不用post，免得列表在通知前按新数据排版）
                        stockListAdapter.notifyDataSetChanged()
                        
                        // 检查是否还有更多数据
                        hasMoreData = newStockDataList.size >= perPage
                        
                    } else {
                        context?.let {
                            android.widget.Toast.makeText(it, "获取数据失败", android.widget.Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                
            } catch (e: kotlinx.coroutines.CancellationException) {
                // 协程被取消是正常的,不需要显示错误提示
                android.util.Log.d("HotMoneyListFragment", "网络请求被取消: ${e.message}")
            } catch (e: Exception) {
                // CancellationException is caught separately above because it is also an
                // Exception; without that catch, cancelling the request would show this toast.
                context?.let {
                    android.widget.Toast.makeText(it, "网络异常: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
                }
            } finally {
                // This runs on success, failure and cancellation alike, so isLoading is always
                // cleared and notifyDataLoadComplete is called once the request ends.
                isLoading = false
                notifyDataLoadComplete()
            }
        }
    }
    
    override fun loadMoreData() {
        // Nothing loads during a refresh, during another page load, or after a short page has
        // shown that the list has ended.
        if (isLoading || isLoadingMore || !hasMoreData) return
        
        // 检查Fragment是否已经初始化完成
        val currentView = view
        if (currentView == null || !isAdded) {
            return
        }
        
        isLoadingMore = true
        // The next page number is claimed before the request and captured in page, so the reply
        // can be checked against later changes to currentPage.
        currentPage++
        val page = currentPage
        
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    ApiClient.apiService.getHotMoneyData(
                        page = currentPage,
                        perPage = perPage,
                        sort = currentSortField,
                        direction = currentSortDirection,
                        date = selectedDateRange
                    )
                }
                
                // If currentPage changed while the request ran, the reply is dropped, and finally
                // still clears isLoadingMore.
                if (page != currentPage) return@launch // 期间已刷新（如切换排序），丢弃旧的一页
                if (isAdded) {
                    if (response.isSuccessful && response.body()?.success == true) {
                        val newData = response.body()?.data ?: emptyList()
                        val newStockDataList = newData.map { it.toStockData() }
                        
                        if (newStockDataList.isNotEmpty()) {
                            // For example, with 40 rows shown and 15 arriving, positions 40 to 54
                            // are reported as inserted instead of the whole list being rebound.
                            val startPosition = stockDataList.size
                            stockDataList.addAll(newStockDataList)
                            // 数据已变，立即通知适配器（不用post，免得列表在通知前按新数据排版）
                            stockListAdapter.notifyItemRangeInserted(startPosition, newStockDataList.size)
                        }
                        
                        // 检查是否还有更多数据
                        hasMoreData = newStockDataList.size >= perPage
                        
                        if (!hasMoreData) {
                            context?.let {
                                android.widget.Toast.makeText(it, "已加载全部数据", android.widget.Toast.LENGTH_SHORT).show()
                            }
                        }
                        
                    } else {
                        // The claimed page is rolled back only if nothing else changed
                        // currentPage, so the next scroll retries the same page.
                        if (page == currentPage) currentPage-- // 回退页码
                        context?.let {
                            android.widget.Toast.makeText(it, "加载更多数据失败", android.widget.Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                
            } catch (e: kotlinx.coroutines.CancellationException) {
                // 协程被取消是正常的,不需要显示错误提示
                if (page == currentPage) currentPage-- // 回退页码
                android.util.Log.d("HotMoneyListFragment", "加载更多请求被取消: ${e.message}")
            } catch (e: Exception) {
                if (page == currentPage) currentPage-- // 回退页码
                context?.let {
                    android.widget.Toast.makeText(it, "网络异常: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
                }
            } finally {
                // This is cleared in every outcome, including a dropped stale reply, so later
                // scrolls can load again.
                isLoadingMore = false
            }
        }
    }
}
