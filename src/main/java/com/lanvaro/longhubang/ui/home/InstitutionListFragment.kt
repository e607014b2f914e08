/*
 * Loads the institution ranking from the API one page at a time and appends the converted rows to
 * the list shared with the adapter. refreshData starts after resetPagination and redraws the whole
 * list, while loadMoreData advances currentPage and inserts only the new range. Both send the sort
 * field, sort direction and date range held by the base class, run the request on the IO
 * dispatcher and resume in the view lifecycle scope. The flags isLoading and isLoadingMore stop a
 * second call of the same kind from starting.
 */
package com.lanvaro.longhubang.ui.home

import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.lanvaro.longhubang.data.toStockData
import com.lanvaro.longhubang.network.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InstitutionListFragment : BaseRankingFragment() {
    
    override val category: String = "机构榜"
    
    override fun refreshData() {
        // A refresh asked for during a load is only recorded in refreshPending, and the request is
        // not sent.
        if (isLoading) { refreshPending = true; return }
        // viewLifecycleOwner below needs a view, so without one the call returns before any flag
        // changes.
        if (view == null || !isAdded) return
        isLoading = true
        resetPagination()
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    ApiClient.apiService.getInstitutionData(
                        currentPage,
                        perPage,
                        currentSortField,
                        currentSortDirection,
                        selectedDateRange
                    )
                }
                // The fragment may have been detached while the request ran, so no list or UI work
                // is done, though the finally block still runs.
                if (!isAdded) return@launch
                if (response.isSuccessful && response.body()?.success == true) {
                    val dataList = response.body()?.data ?: emptyList()
                    val convertedList = dataList.map { it.toStockData() }
                    stockDataList.addAll(convertedList)
                    // 通知适配器数据已更新
                    stockListAdapter.notifyDataSetChanged()
                    // 检查是否还有更多数据
                    hasMoreData = convertedList.size >= perPage
                } else {
                    context?.let {
                        Toast.makeText(it, "获取数据失败", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                // Cancellation is only logged and shows no toast.
                Log.d("InstitutionListFragment", "网络请求被取消: ${e.message}")
            } catch (e: Exception) {
                context?.let {
                    Toast.makeText(it, "网络异常: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            } finally {
                // Runs on every path, including the early return above, so isLoading is always
                // cleared before notifyDataLoadComplete.
                isLoading = false
                notifyDataLoadComplete()
            }
        }
    }
    
    override fun loadMoreData() {
        if (isLoadingMore || !hasMoreData) return
        if (view == null || !isAdded) return
        isLoadingMore = true
        // The page is advanced before launching, and isLoadingMore blocks another call until this
        // one finishes.
        currentPage++ // 递增页码
        val page = currentPage
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    ApiClient.apiService.getInstitutionData(
                        currentPage,
                        perPage,
                        currentSortField,
                        currentSortDirection,
                        selectedDateRange
                    )
                }
                if (!isAdded) return@launch
                // If currentPage changed while this request ran, for example page 3 was in flight
                // when a refresh reset paging, the rows are dropped.
                if (page != currentPage) return@launch // 期间已刷新（如切换排序），丢弃旧的一页
                if (response.isSuccessful && response.body()?.success == true) {
                    val dataList = response.body()?.data ?: emptyList()
                    val convertedList = dataList.map { it.toStockData() }
                    if (convertedList.isNotEmpty()) {
                        // New rows start at the old size: 40 rows plus 20 new means inserting
                        // positions 40 to 59.
                        val startPosition = stockDataList.size
                        stockDataList.addAll(convertedList)
                        stockListAdapter.notifyItemRangeInserted(startPosition, convertedList.size)
                    }
                    hasMoreData = convertedList.size >= perPage
                    if (!hasMoreData) {
                        context?.let {
                            Toast.makeText(it, "已加载全部数据", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    // The page goes back only if nothing moved it, so the next loadMoreData asks
                    // for the same page again.
                    if (page == currentPage) currentPage-- // 失败时回退页码
                    context?.let {
                        Toast.makeText(it, "加载更多数据失败", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                if (page == currentPage) currentPage-- // 取消时回退页码
                Log.d("InstitutionListFragment", "加载更多请求被取消: ${e.message}")
            } catch (e: Exception) {
                if (page == currentPage) currentPage-- // 异常时回退页码
                context?.let {
                    Toast.makeText(it, "网络异常: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            } finally {
                // Only isLoadingMore is cleared here, and notifyDataLoadComplete is not called.
                isLoadingMore = false
            }
        }
    }
}
