/*
 * Loads the dragon-tiger ranking page by page from the API and feeds it into the list and adapter
 * inherited from BaseRankingFragment. refreshData resets pagination and fetches a page, while
 * loadMoreData advances currentPage and appends the next page. Both methods run the request on the
 * IO dispatcher inside the view lifecycle scope and convert each item with toStockData. The
 * isLoading and isLoadingMore flags allow at most one refresh and one load-more at a time. A
 * refresh requested during another refresh only sets refreshPending.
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
import java.util.concurrent.CancellationException

/**
 * 龙虎榜Fragment
 * 继承自BaseRankingFragment，专门处理龙虎榜数据
 */
class DragonTigerListFragment : BaseRankingFragment() {
    
    override val category: String = "龙虎榜"
    
    override fun refreshData() {
        // A refresh that arrives mid-refresh is recorded in refreshPending instead of starting a
        // second request.
        if (isLoading) { refreshPending = true; return }
        // viewLifecycleOwner is unavailable without a view, so the method returns before any state
        // is changed.
        if (view == null || !isAdded) return
        
        isLoading = true
        resetPagination()
        
        // 使用viewLifecycleOwner.lifecycleScope确保Fragment销毁时协程自动取消
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The query uses the shared page, page size, sort field, sort direction and date
                // range, so changing any of these before a refresh changes what is fetched.
                val response = withContext(Dispatchers.IO) {
                    ApiClient.apiService.getLongHuBangData(
                        currentPage,
                        perPage,
                        currentSortField,
                        currentSortDirection,
                        selectedDateRange
                    )
                }
                
                // 检查Fragment状态
                if (!isAdded) return@launch
                
                // The response needs both a successful HTTP status and a true success flag in the
                // body. Anything else, including a null body, shows the failure toast and leaves
                // the list unchanged.
                if (response.isSuccessful && response.body()?.success == true) {
                    val stocks = response.body()?.data ?: emptyList()
                    val convertedStocks = stocks.map { it.toStockData() }
                    stockDataList.addAll(convertedStocks)
                    
                    // 数据已变，立即通知适配器（不用post，免得列表在通知前按新数据排版）
                    stockListAdapter.notifyDataSetChanged()
                    
                    // A full page means more may exist. With perPage 20, a page of 20 keeps
                    // hasMoreData true, while a page of 19 turns it false and stops loadMoreData.
                    hasMoreData = convertedStocks.size >= perPage
                } else {
                    context?.let { ctx ->
                        Toast.makeText(ctx, "获取数据失败", Toast.LENGTH_SHORT).show()
                    }
                }
                
            } catch (e: CancellationException) {
                // 协程被取消是正常行为，不需要显示错误
                Log.d("DragonTigerListFragment", "网络请求被取消: ${e.message}")
            } catch (e: Exception) {
                context?.let { ctx ->
                    Toast.makeText(ctx, "网络异常: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            } finally {
                // This runs after success, failure or cancellation alike, so the loading flag is
                // cleared and the base class is told the load finished whichever branch ran.
                isLoading = false
                notifyDataLoadComplete()
            }
        }
    }
    
    override fun loadMoreData() {
        if (isLoadingMore || !hasMoreData || view == null || !isAdded) return
        
        isLoadingMore = true
        // The page number is advanced before the request and captured in page. Later steps can
        // then tell whether a refresh moved currentPage while this request was in flight.
        currentPage++
        val page = currentPage
        
        // 使用viewLifecycleOwner.lifecycleScope确保Fragment销毁时协程自动取消
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    ApiClient.apiService.getLongHuBangData(
                        currentPage,
                        perPage,
                        currentSortField,
                        currentSortDirection,
                        selectedDateRange
                    )
                }
                
                // 检查Fragment状态
                if (!isAdded) return@launch
                if (page != currentPage) return@launch // 期间已刷新（如切换排序），丢弃旧的一页
                
                if (response.isSuccessful && response.body()?.success == true) {
                    val moreStocks = response.body()?.data ?: emptyList()
                    val convertedStocks = moreStocks.map { it.toStockData() }
                    
                    // An empty page inserts nothing. Otherwise the new rows go after the current
                    // end: 40 existing rows plus 20 new ones gives notifyItemRangeInserted(40,
                    // 20).
                    if (convertedStocks.isNotEmpty()) {
                        val startPosition = stockDataList.size
                        stockDataList.addAll(convertedStocks)
                        
                        // 数据已变，立即通知适配器（不用post，免得列表在通知前按新数据排版）
                        stockListAdapter.notifyItemRangeInserted(startPosition, convertedStocks.size)
                    }
                    
                    // The same short-page rule as refresh applies here. A short or empty page ends
                    // paging and shows the all-loaded toast.
                    hasMoreData = convertedStocks.size >= perPage
                    
                    if (!hasMoreData) {
                        context?.let { ctx ->
                            Toast.makeText(ctx, "已加载全部数据", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    // The page counter is rolled back only if no refresh changed it meanwhile.
                    // That way the next loadMoreData retries this page instead of skipping it.
                    if (page == currentPage) currentPage--
                    context?.let { ctx ->
                        Toast.makeText(ctx, "加载更多数据失败", Toast.LENGTH_SHORT).show()
                    }
                }
                
            } catch (e: CancellationException) {
                // Cancellation, such as the view being destroyed, also undoes the page advance but
                // shows no toast.
                if (page == currentPage) currentPage--
                Log.d("DragonTigerListFragment", "加载更多请求被取消: ${e.message}")
            } catch (e: Exception) {
                if (page == currentPage) currentPage--
                context?.let { ctx ->
                    Toast.makeText(ctx, "网络异常: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            } finally {
                // The flag is cleared in every branch, including the stale-page early return, so
                // paging can resume.
                isLoadingMore = false
            }
        }
    }
}
