/*
 * Shows stock-picking results for the filters in the launching intent as a pull-to-refresh list
 * that loads further pages when scrolled near its end. onCreate wires the views and starts a
 * first-page load. Each load launches a coroutine on the IO dispatcher with the filter values and
 * this activity. The response handler reads and writes the internal fields below (stocks,
 * currentPage, isLoading, isLoadingMore, hasMoreData) and calls showResults, showEmpty or
 * showError. A refresh resets paging to page 1, while load-more raises currentPage first, so the
 * handler tells the two apart by whether currentPage is 1.
 */
package com.lanvaro.longhubang.ui.selection

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.MaterialToolbar
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.adapter.StockResultAdapter
import com.lanvaro.longhubang.model.StockInfo
import com.lanvaro.longhubang.ui.detail.StockDetailActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 股票选股结果页面
 *
 * 功能：
 * - 显示选股结果列表
 * - 点击查看股票详情
 */
class StockSelectionResultActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "StockSelectionResultActivity"
        /**
         * Expected rows per page; a page that returns exactly this many rows means another page
         * may follow.
         */
        internal const val PAGE_SIZE = 20
    }

    // ==================== UI 组件 ====================
    private lateinit var toolbar: MaterialToolbar
    private lateinit var recyclerView: RecyclerView
    internal lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var loadingLayout: LinearLayout
    private lateinit var emptyLayout: LinearLayout
    private lateinit var btnRetry: Button
    private lateinit var headerLayout: View

    // ==================== 数据 ====================
    internal lateinit var stockAdapter: StockResultAdapter
    /**
     * Passed to the adapter at construction; the response handler clears and refills it in place
     * and then notifies the adapter.
     */
    internal var stocks = mutableListOf<StockInfo>()
    /**
     * 1-based number of the last requested page; load-more raises it before requesting, and a
     * failed load-more lowers it back.
     */
    internal var currentPage = 1
    /**
     * Set when any request is launched and cleared only when its response handler finishes; while
     * set, scrolling cannot trigger load-more.
     */
    internal var isLoading = false
    internal var hasMoreData = true
    /**
     * Set only while a page beyond the first is in flight, and paired with the adapter's loading
     * footer.
     */
    internal var isLoadingMore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_selection_result)

        initViews()
        setupToolbar()
        setupRecyclerView()
        setupSwipeRefresh()
        // The first load runs as a refresh, so the full-screen loading layout shows until the
        // response arrives.
        loadStockResults(isRefresh = true)
    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        recyclerView = findViewById(R.id.recycler_view)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        loadingLayout = findViewById(R.id.loading_layout)
        emptyLayout = findViewById(R.id.empty_layout)
        btnRetry = findViewById(R.id.btn_retry)
        headerLayout = findViewById(R.id.header_layout)

        // Retry restarts from page 1 rather than repeating the page that failed.
        btnRetry.setOnClickListener {
            loadStockResults(isRefresh = true)
        }
    }

    /**
     * 设置工具栏
     */
    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    /**
     * 设置 RecyclerView
     */
    private fun setupRecyclerView() {
        stockAdapter = StockResultAdapter(stocks) { stock ->
            // 点击股票跳转到详情页面
            val intent = Intent(this, StockDetailActivity::class.java)
            // A missing lhbId is passed to the detail page as -1.
            intent.putExtra("lhbId", stock.lhbId ?: -1)
            intent.putExtra("stockName", stock.name)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }

        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@StockSelectionResultActivity)
            addItemDecoration(DividerItemDecoration(this@StockSelectionResultActivity, DividerItemDecoration.VERTICAL))
            adapter = stockAdapter

            // 添加滚动监听器实现无限滚动
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

                    // 显示/隐藏表头
                    if (firstVisibleItemPosition >= 0 && stocks.isNotEmpty()) {
                        headerLayout.visibility = View.VISIBLE
                    } else {
                        headerLayout.visibility = View.GONE
                    }

                    // 滚动加载更多
                    if (dy > 0) { // 仅当向下滚动时
                        val visibleItemCount = layoutManager.childCount
                        val totalItemCount = layoutManager.itemCount
                        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

                        // The total > visible check stops a list that fits on one screen from
                        // paging, and the flags block a second request while one is running or
                        // after the last page.
                        if (!isLoading && !isLoadingMore && hasMoreData && totalItemCount > visibleItemCount) {
                            // Triggers within two rows of the end: 10 visible rows starting at
                            // position 9 of 20 gives 19 >= 18, so the next page loads.
                            if ((visibleItemCount + firstVisibleItem) >= totalItemCount - 2) {
                                loadMoreData()
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * 设置下拉刷新
     */
    private fun setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener {
            loadStockResults(isRefresh = true)
        }
    }

    /**
     * 加载股票结果列表
     */
    private fun loadStockResults(isRefresh: Boolean = false) {
        // Refresh drops any load-more state, empties the list and resets paging so the request
        // goes out for page 1.
        if (isRefresh) {
            // 刷新取代进行中的加载更多
            isLoadingMore = false
            stockAdapter.setShowLoadingFooter(false)
            currentPage = 1
            stocks.clear()
            stockAdapter.notifyDataSetChanged()
            hasMoreData = true
        }

        if (isRefresh) {
            // Only a refresh hides the list behind the loading layout; load-more keeps the list
            // visible and relies on the footer.
            showLoading()
        }

        // 获取筛选条件
        val investorType = intent.getStringExtra("investor_type") ?: "all"
        val tradeAmount = intent.getStringExtra("trade_amount")
        val timeRange = intent.getStringExtra("time_range") ?: "all"

        // Cleared by the response handler after it has applied the result.
        isLoading = true

        // 在IO线程中请求选股结果
        lifecycleScope.launch(
            Dispatchers.IO,
            block = StockSelectionResultActivityLoadStockResultsClosure(investorType, tradeAmount, timeRange, this)
        )
    }

    /**
     * 加载更多数据
     */
    private fun loadMoreData() {
        // Repeats the scroll listener's guards, so a call made while a request is running or after
        // the last page does nothing.
        if (!isLoading && !isLoadingMore && hasMoreData) {
            isLoadingMore = true
            stockAdapter.setShowLoadingFooter(true)
            // Raised before the request so the handler sees a page above 1 and appends instead of
            // replacing.
            currentPage++
            loadStockResults()
        }
    }

    /**
     * 显示加载状态
     */
    private fun showLoading() {
        loadingLayout.visibility = View.VISIBLE
        emptyLayout.visibility = View.GONE
        recyclerView.visibility = View.GONE
        // Stops the pull-to-refresh spinner, since the full-screen loading layout takes its place.
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * 显示结果列表
     */
    internal fun showResults() {
        loadingLayout.visibility = View.GONE
        emptyLayout.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        swipeRefreshLayout.isRefreshing = false
        // Redraws the whole list, covering a first page that replaced earlier contents.
        stockAdapter.notifyDataSetChanged()
        headerLayout.visibility = View.VISIBLE
    }

    /**
     * 显示空状态
     */
    internal fun showEmpty() {
        loadingLayout.visibility = View.GONE
        emptyLayout.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        swipeRefreshLayout.isRefreshing = false
        headerLayout.visibility = View.GONE
    }

    /**
     * 显示错误状态
     */
    internal fun showError() {
        // Errors show the same layout as an empty result; only the toast tells them apart.
        loadingLayout.visibility = View.GONE
        emptyLayout.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        swipeRefreshLayout.isRefreshing = false
        headerLayout.visibility = View.GONE
        Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show()
    }
}
