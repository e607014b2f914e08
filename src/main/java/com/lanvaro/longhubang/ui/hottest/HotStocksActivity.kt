/*
 * Shows a paged ranking list of stocks from the hot-stocks API, with pull-to-refresh, loading on
 * scroll and a tap-through to a detail screen. onCreate binds views, builds the adapter and
 * listeners, then either sends a logged-out user to the login screen or loads page 1. loadData
 * resets paging and fetches a page, and loadMoreData advances currentPage and appends the next
 * one. Both share the stocks list, currentPage and the isLoading, isLoadingMore and hasMoreData
 * flags. Requests run on the IO dispatcher, and list and view changes are posted back with
 * runOnUiThread.
 */
package com.lanvaro.longhubang.ui.hottest

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.MaterialToolbar
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.model.StockInfo
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.ui.auth.LoginActivity
import com.lanvaro.longhubang.ui.detail.StockDetailActivity
import com.lanvaro.longhubang.utils.UserManager
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 大单排行榜页面
 * 分页加载，支持下拉刷新和滚动加载更多
 */
class HotStocksActivity : AppCompatActivity() {

    /**
     * View references filled by initViews; being lateinit, nothing may touch them before onCreate
     * has called initViews.
     */
    private lateinit var toolbar: MaterialToolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyView: TextView
    private lateinit var errorView: TextView

    private lateinit var adapter: HotStocksAdapter
    /**
     * The adapter holds this same list, so every mutation is followed by an adapter notify call
     * and done on the main thread.
     */
    private val stocks = mutableListOf<StockInfo>()
    /**
     * One-based page number sent to the API; loadMoreData increments it before the request and
     * decrements it again if the request fails.
     */
    private var currentPage = 1
    /**
     * Also decides whether paging continues: a full page of 20 rows keeps hasMoreData true, while
     * a page of, say, 13 rows sets it false.
     */
    private val pageSize = 20
    /**
     * True while loadData's request is in flight; loadMoreData will not start while it is set.
     */
    private var isLoading = false  // 加载状态
    private var hasMoreData = true
    /**
     * Blocks the scroll listener from starting a second load-more request while one is pending.
     */
    private var isLoadingMore = false  // 加载更多状态
    private lateinit var userManager: UserManager

    /**
     * Order matters: initViews and initAdapterManager must run before loadData, which clears the
     * list and notifies the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hot_stocks)

        initViews()
        initAdapterManager()
        setupClickListeners()

        // 检查登录状态
        userManager = UserManager.getInstance(this)
        // Returning here skips loadData, so a logged-out user triggers no request.
        if (!userManager.isLoggedIn()) {
            showLoginPrompt()
            return
        }

        // 加载第一页数据
        loadData(isRefresh = true)
    }

    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        recyclerView = findViewById(R.id.recycler_view)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        progressBar = findViewById(R.id.progress_bar)
        emptyView = findViewById(R.id.empty_view)
        errorView = findViewById(R.id.error_view)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "大单排行"

        // A pull gesture restarts from page 1; hideLoading later clears the refresh spinner.
        swipeRefreshLayout.setOnRefreshListener {
            loadData(isRefresh = true)
        }
    }

    private fun initAdapterManager() {
        // A tapped row opens the detail screen; a missing lhbId is sent as -1.
        adapter = HotStocksAdapter(stocks) { stock ->
            val intent = Intent(this, StockDetailActivity::class.java)
            intent.putExtra("lhbId", stock.lhbId ?: -1)
            intent.putExtra("stockName", stock.name)
            startActivity(intent)
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // 滚动加载更多
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Only downward scrolls can trigger paging; upward scrolls and layout passes with
                // dy of 0 are ignored.
                if (dy > 0) { // 向下滚动
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val visibleItemCount = layoutManager.childCount
                    val totalItemCount = layoutManager.itemCount
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

                    // Fires when the last item is on screen, e.g. 20 items, first visible position
                    // 12 and 8 children gives 20 >= 20.
                    if (!isLoadingMore && hasMoreData &&
                        (visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                        loadMoreData()
                    }
                }
            }
        })
    }

    private fun setupClickListeners() {
        // Tapping the error message retries from page 1.
        errorView.setOnClickListener {
            loadData(isRefresh = true)
        }
    }

    private fun showLoading() {
        progressBar.visibility = View.VISIBLE
    }

    /**
     * Clears both the progress bar and the pull-to-refresh spinner, so either kind of load can
     * call it.
     */
    private fun hideLoading() {
        progressBar.visibility = View.GONE
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * showEmpty, showError and showResults each leave exactly one of the list, empty and error
     * views visible.
     */
    private fun showEmpty() {
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        errorView.visibility = View.GONE
    }

    private fun showError() {
        errorView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        emptyView.visibility = View.GONE
    }

    private fun showResults() {
        recyclerView.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
        errorView.visibility = View.GONE
    }

    /**
     * finish() removes this screen, so backing out of login does not return to an unloaded list.
     */
    private fun showLoginPrompt() {
        Toast.makeText(this, "请先登录以查看大单排行", Toast.LENGTH_LONG).show()
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    /**
     * 加载数据
     */
    private fun loadData(isRefresh: Boolean = false) {
        // 刷新时重置分页
        if (isRefresh) {
            // A refresh drops all pages and re-enables paging before requesting page 1.
            currentPage = 1
            stocks.clear()
            // Notified at once so the RecyclerView does not keep positions for rows just removed.
            adapter.notifyDataSetChanged()
            hasMoreData = true
        }

        // 显示加载状态
        if (isRefresh) {
            // The centre progress bar is shown only for refreshes; load-more relies on the adapter
            // footer instead.
            showLoading()
        }

        // 设置加载状态
        isLoading = true

        // The request runs on the IO dispatcher inside lifecycleScope, which cancels it when the
        // activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // 调用API获取数据
                val response = ApiClient.apiService.getHotStocks(
                    page = currentPage,
                    perPage = pageSize
                )

                // Both an HTTP success status and a true success flag in the body are required;
                // anything else goes to the error branch.
                if (response.isSuccessful && response.body()?.success == true) {
                    val hotStocksData = response.body()?.data

                    // No rows on page 1 means an empty result view; no rows on a later page ends
                    // paging.
                    if (hotStocksData.isNullOrEmpty()) {
                        if (currentPage == 1) {
                            runOnUiThread { showEmpty(); hideLoading() }
                        } else {
                            hasMoreData = false
                            runOnUiThread {
                                adapter.setShowLoadingFooter(false)
                                isLoadingMore = false
                                hideLoading()
                            }
                        }
                        return@launch
                    }

                    // Missing text fields become empty strings, an unparsable price becomes 0.0, a
                    // missing or unparsable range_days becomes 1, and amount is set to an empty
                    // string for every row.
                    val stockInfoList = hotStocksData.map { data ->
                        StockInfo(
                            lhbId = data.lid,
                            code = data.code ?: "",
                            name = data.name ?: "",
                            price = data.price?.toDoubleOrNull() ?: 0.0,
                            changePercent = data.changePercent,
                            volume = data.volume ?: "",
                            amount = "",
                            seatName = data.seatName,
                            netAmount = data.netAmount,
                            tradeDate = data.tradeDate,
                            shortName = data.shortName,
                            rangeDays = data.range_days?.toIntOrNull() ?: 1
                        )
                    }

                    // Page 1 replaces the whole list; later pages are appended.
                    if (currentPage == 1) {
                        // 第一页，刷新（在主线程改列表，与列表的读取同一线程）
                        runOnUiThread {
                            stocks.clear()
                            stocks.addAll(stockInfoList)
                            adapter.notifyDataSetChanged()
                            showResults()
                            hideLoading()
                        }
                    } else {
                        // 后续页，添加
                        runOnUiThread {
                            // Start position is read before addAll, e.g. 20 existing rows plus 20
                            // new ones notifies an insert at positions 20 to 39.
                            val startPosition = stocks.size
                            stocks.addAll(stockInfoList)
                            adapter.notifyItemRangeInserted(startPosition, stockInfoList.size)
                            hideLoading()
                        }
                    }

                    // Written on the IO thread after the UI updates have been posted; a page
                    // shorter than pageSize marks the end.
                    hasMoreData = hotStocksData.size == pageSize
                    if (currentPage > 1) {
                        runOnUiThread {
                            // The footer flag is set to the inverse of hasMoreData.
                            adapter.setShowLoadingFooter(!hasMoreData)
                            isLoadingMore = false
                        }
                    }
                } else {
                    // A failed response shows the error view and a toast carrying the HTTP
                    // message.
                    runOnUiThread {
                        showError()
                        hideLoading()
                        Toast.makeText(
                            this@HotStocksActivity,
                            "获取大单排行数据失败: ${response.message()}",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                runOnUiThread {
                    // A failure on page 1 replaces the list with the error view; on later pages
                    // the list stays and only a toast is shown.
                    if (currentPage == 1) {
                        showError()
                    } else {
                        Toast.makeText(
                            this@HotStocksActivity,
                            "网络请求失败: ${e.message}",
                            Toast.LENGTH_SHORT
                        ).show()
                        adapter.setShowLoadingFooter(false)
                        isLoadingMore = false
                    }
                    hideLoading()
                }
            } finally {
                // 重置加载状态
                isLoading = false
            }
        }
    }

    /**
     * 加载更多数据
     */
    private fun loadMoreData() {
        // Skips when a refresh or another load-more is running, or when the last page has already
        // been reached.
        if (isLoading || isLoadingMore || !hasMoreData) return

        isLoadingMore = true
        // Incremented before launching, so the request below asks for the next page.
        currentPage++

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.apiService.getHotStocks(
                    page = currentPage,
                    perPage = pageSize
                )

                if (response.isSuccessful && response.body()?.success == true) {
                    val hotStocksData = response.body()?.data

                    // An empty page ends paging; the return still runs the finally block, which
                    // clears isLoadingMore and updates the footer.
                    if (hotStocksData.isNullOrEmpty()) {
                        hasMoreData = false
                        return@launch
                    }

                    val stockInfoList = hotStocksData.map { data ->
                        StockInfo(
                            lhbId = data.lid,
                            code = data.code ?: "",
                            name = data.name ?: "",
                            price = data.price?.toDoubleOrNull() ?: 0.0,
                            changePercent = data.changePercent,
                            volume = data.volume ?: "",
                            amount = "",
                            seatName = data.seatName,
                            netAmount = data.netAmount,
                            tradeDate = data.tradeDate,
                            shortName = data.shortName,
                            rangeDays = data.range_days?.toIntOrNull() ?: 1
                        )
                    }

                    // Appending is posted to the main thread, matching where the adapter reads the
                    // list.
                    runOnUiThread {
                        val startPosition = stocks.size
                        stocks.addAll(stockInfoList)
                        adapter.notifyItemRangeInserted(startPosition, stockInfoList.size)
                    }
                } else {
                    // Rolling back the page means the next scroll retries the same page instead of
                    // skipping it.
                    currentPage--
                    runOnUiThread {
                        Toast.makeText(
                            this@HotStocksActivity,
                            "加载更多失败: ${response.message()}",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Same rollback when the request throws, e.g. on a network error.
                currentPage--
                runOnUiThread {
                    Toast.makeText(
                        this@HotStocksActivity,
                        "加载更多失败: ${e.message}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } finally {
                // The finally block runs on every path, including the early return for an empty
                // page, so a new load-more can start afterwards.
                isLoadingMore = false
                runOnUiThread {
                    // The footer is updated from hasMoreData after the request, using the same
                    // inverted flag as loadData.
                    adapter.setShowLoadingFooter(!hasMoreData)
                }
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow behaves like the system back button.
        onBackPressed()
        return true
    }
}
