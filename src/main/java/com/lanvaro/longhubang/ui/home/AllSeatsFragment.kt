/*
 * Loads the all-seats ranking from the API page by page into the list and adapter that
 * BaseRankingFragment provides. refreshData starts over after resetPagination and appends the
 * first page, while loadMoreData advances currentPage and appends the next one. Both run the
 * request on the IO dispatcher inside the view's lifecycle scope, then touch stockDataList and
 * stockListAdapter back on the main thread. isLoading and isLoadingMore keep requests of the same
 * kind from overlapping, and hasMoreData, derived from each page's size, decides whether paging
 * may continue.
 */
package com.lanvaro.longhubang.ui.home

import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.lanvaro.longhubang.data.toStockData
import com.lanvaro.longhubang.network.ApiClient
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 全部席位榜单Fragment
 */
class AllSeatsFragment : BaseRankingFragment() {


    override val category: String
        get() = "全部席位"

    // 数据管理

    override fun refreshData() {
        // A refresh asked for while one is running is only recorded in refreshPending; this method
        // does not start it again by itself.
        if (isLoading) { refreshPending = true; return }

        // fragment生命周期检查
        if (view == null || !isAdded) {
            return
        }

        isLoading = true
        resetPagination()

        // Tying the coroutine to the view's lifecycle cancels the request when the view is
        // destroyed, which ends up in the CancellationException branch rather than showing an
        // error toast.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    // 发送日期范围参数
                    ApiClient.apiService.getAllSeatsData(
                        page = currentPage,
                        perPage = perPage,
                        sort = currentSortField,
                        direction = currentSortDirection,
                        date = selectedDateRange  // 发送前端选择的日期周期
                    )
                }

                // 请求返回后检查fragment状态
                if (!isAdded) return@launch

                if (response.isSuccessful && response.body()?.success == true) {
                    val apiData = response.body()?.data ?: emptyList()
                    val newStockList = apiData.map { it.toStockData() }

                    // 更新数据
                    stockDataList.addAll(newStockList)

                    // 在主线程执行UI更新，执行前检查fragment状态
                    stockListAdapter.notifyDataSetChanged()
                    // A full page suggests more rows may follow: with perPage 20, receiving 20
                    // rows keeps paging on, while 19 rows stops it.
                    hasMoreData = newStockList.size >= perPage

                } else {
                    context?.let { ctx ->
                        Toast.makeText(ctx, "获取数据失败", Toast.LENGTH_SHORT).show()
                    }
                }

            } catch (e: CancellationException) {
                Log.d("AllSeatsFragment", "网络请求被取消: ${e.message}")
                // 取消异常不需要用户提示

            } catch (e: Exception) {
                context?.let { ctx -> Toast.makeText(ctx, "网络异常: ${e.message}", Toast.LENGTH_SHORT).show() }

            } finally {
                // The finally block runs on success, failure and cancellation, so isLoading is
                // always cleared and notifyDataLoadComplete is called.
                isLoading = false
                notifyDataLoadComplete()
            }
        }
    }

    override fun loadMoreData() {
        if (isLoadingMore || !hasMoreData) return

        // fragment生命周期检查
        if (view == null || !isAdded) {
            return
        }

        isLoadingMore = true
        // The page is advanced before the request and captured in page, so the response can later
        // be matched against the current pagination state.
        currentPage++
        val page = currentPage

        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    // 发送日期范围参数
                    ApiClient.apiService.getAllSeatsData(
                        page = currentPage,
                        perPage = perPage,
                        sort = currentSortField,
                        direction = currentSortDirection,
                        date = selectedDateRange  // 发送前端选择的日期周期
                    )
                }

                // 请求返回后检查fragment状态
                if (!isAdded) return@launch
                // If a refresh reset pagination while this request was in flight, currentPage no
                // longer equals page, and the old rows are dropped instead of being appended to
                // the new list.
                if (page != currentPage) return@launch // 期间已刷新（如切换排序），丢弃旧的一页

                if (response.isSuccessful && response.body()?.success == true) {
                    val apiData = response.body()?.data ?: emptyList()
                    val newStockList = apiData.map { it.toStockData() }

                    // Only the new rows are announced: with 40 existing rows and 20 new ones,
                    // positions 40 to 59 are inserted.
                    if (newStockList.isNotEmpty()) {
                        val oldSize = stockDataList.size

                        // 更新数据
                        stockDataList.addAll(newStockList)

                        // 在主线程执行UI更新，执行前检查fragment状态
                        stockListAdapter.notifyItemRangeInserted(oldSize, newStockList.size)
                    }
                    // An empty page has size 0, which is below perPage, so paging stops and the
                    // user is told that everything has been loaded.
                    hasMoreData = newStockList.size >= perPage

                    if (!hasMoreData) {
                        context?.let { ctx ->
                            Toast.makeText(ctx, "已加载全部数据", Toast.LENGTH_SHORT).show()
                        }
                    }

                } else {
                    // Undoing the increment lets the next scroll retry the same page; this is
                    // skipped when a refresh has already changed currentPage.
                    if (page == currentPage) currentPage-- // 回滚页码
                    context?.let { ctx ->
                        Toast.makeText(ctx, "加载更多数据失败", Toast.LENGTH_SHORT).show()
                    }
                }

            } catch (e: CancellationException) {
                if (page == currentPage) currentPage-- // 回滚页码
                Log.d("AllSeatsFragment", "加载更多请求被取消: ${e.message}")
                // 取消异常不需要用户提示

            } catch (e: Exception) {
                if (page == currentPage) currentPage-- // 回滚页码
                context?.let { ctx -> Toast.makeText(ctx, "网络异常: ${e.message}", Toast.LENGTH_SHORT).show() }

            } finally {
                // Cleared in every outcome so the next scroll can start another load.
                isLoadingMore = false
            }
        }
    }
}
