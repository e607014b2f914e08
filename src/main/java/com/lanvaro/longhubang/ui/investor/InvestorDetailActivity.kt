/*
 * Shows one hot-money investor: a description, a follow toggle, and a paged list of position
 * changes loaded in batches of 20, newest trade date first. onCreate reads the id and name from
 * the Intent. loadInvestorDetail then fetches the detail, the first page of positions and the
 * follow status. Scrolling near the bottom calls loadMorePositions for the next page. The flags
 * isLoading and isLoadingMore keep each kind of request from overlapping. currentPage and
 * totalPages, taken from each response's pagination, decide whether more pages exist. Tapping a
 * row opens StockDetailActivity; the follow button calls the follow or unfollow endpoint and flips
 * the local flag only on success.
 */
package com.lanvaro.longhubang.ui.investor

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.ui.detail.StockDetailActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class InvestorDetailActivity : AppCompatActivity() {

    private lateinit var toolbar: Toolbar
    private lateinit var investorNameText: TextView
    private lateinit var investorDescriptionText: TextView
    private lateinit var followButton: MaterialButton
    private lateinit var positionRecyclerView: RecyclerView
    private lateinit var emptyStateView: View
    private lateinit var loadingView: View
    private lateinit var nestedScrollView: NestedScrollView
    private lateinit var positionAdapter: PositionChangeAdapter

    // Job 管理：onDestroy 时取消网络请求，防止内存泄漏
    private var loadDataJob: Job? = null
    private var loadMoreJob: Job? = null

    /**
     * An empty id marks the screen as invalid. onCreate then shows a toast and finishes instead of
     * loading anything.
     */
    private var investorId: String = ""
    private var investorName: String = ""
    /**
     * Both page numbers start at 1, so scroll loading stays off until a response's pagination
     * reports a last_page above current_page.
     */
    private var currentPage = 1
    private var totalPages = 1
    /**
     * Guards the initial load only. The scroll listener also checks it, so paging cannot start
     * while the first page is still in flight.
     */
    private var isLoading = false
    /**
     * Set while a next-page request runs and cleared in its finally block, so a failed or
     * cancelled request still allows the next scroll to retry.
     */
    private var isLoadingMore = false
    /**
     * Local view of the server's follow state. It decides both the button look and whether a tap
     * calls follow or unfollow.
     */
    private var isFollowed = false

    /**
     * Holds the same rows as the adapter: replaced on the initial load, appended on each further
     * page.
     */
    private val positions = mutableListOf<PositionChange>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_investor_detail)

        // Missing extras fall back to empty strings rather than null, so the empty-id check below
        // is the single validity test.
        investorId = intent.getStringExtra("investorId") ?: ""
        investorName = intent.getStringExtra("investorName") ?: ""

        // Must run before setSupportActionBar, because the toolbar field is lateinit and is only
        // assigned inside initView.
        initView()
        
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = investorName

        if (investorId.isNotEmpty()) {
            loadInvestorDetail()
        } else {
            Toast.makeText(this, "无效的游资信息", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * 初始化所有 View 组件
     * - 绑定 XML 布局中的控件
     * - 配置 RecyclerView 和 Adapter
     * - 设置滚动监听（实现滚动加载更多）和点击事件
     */
    private fun initView() {
        toolbar = findViewById(R.id.toolbar)
        investorNameText = findViewById(R.id.investorNameText)
        investorDescriptionText = findViewById(R.id.investorDescriptionText)
        followButton = findViewById(R.id.followButton)
        positionRecyclerView = findViewById(R.id.positionRecyclerView)
        emptyStateView = findViewById(R.id.emptyStateLayout)
        loadingView = findViewById(R.id.loadingLayout)
        nestedScrollView = findViewById(R.id.nestedScrollView)

        positionAdapter = PositionChangeAdapter()
        positionRecyclerView.layoutManager = LinearLayoutManager(this)
        positionRecyclerView.adapter = positionAdapter

        // 上拉加载更多：当滚动到底部 80% 时触发加载
        nestedScrollView.setOnScrollChangeListener { v, _, scrollY, _, _ ->
            if (v != null) {
                // Uses the scroll view's first child as the full content height. Its difference
                // from the viewport height is the maximum scrollY.
                val contentHeight = (v as NestedScrollView).getChildAt(0).measuredHeight
                val scrollViewHeight = v.measuredHeight
                
                // Example: content 2000 px and viewport 800 px give a maximum scroll of 1200.
                // Loading starts once scrollY reaches 960, provided no load is running and pages
                // remain.
                if (scrollY >= (contentHeight - scrollViewHeight) * 0.8 && !isLoading && !isLoadingMore && currentPage < totalPages) {
                    loadMorePositions()
                }
            }
        }

        // Rows forward the tapped PositionChange to onPositionItemClick, which decides whether a
        // detail screen exists.
        positionAdapter.setOnItemClickListener { positionChange ->
            onPositionItemClick(positionChange)
        }

        followButton.setOnClickListener {
            // 关注/取消关注按钮点击处理
            toggleFollowStatus()
        }

        // Shows the name passed in the Intent right away; only the description comes later from
        // the network.
        investorNameText.text = investorName
    }

    /**
     * 加载游资详情信息
     * - 获取游资详细描述
     * - 获取游资持仓变动记录
     * - 检查当前关注状态
     */
    private fun loadInvestorDetail() {
        // A second call while a load is in progress is ignored rather than queued.
        if (isLoading) return
        isLoading = true
        showLoading()

        // 关键：使用 loadDataJob 管理 Job 引用，onDestroy 时取消，防止内存泄漏
        loadDataJob?.cancel()
        // Both requests run one after the other inside this coroutine. The positions call always
        // asks for currentPage, which is 1 on first entry.
        loadDataJob = lifecycleScope.launch {
            try {
                val detailResponse = ApiClient.apiService.getInvestorById(investorId)

                val positionResponse = ApiClient.apiService.getInvestorPositions(
                    investorId,
                    "hotMoney",
                    currentPage,
                    20,
                    "trade_date",
                    "desc"
                )

                // Skips all view updates if the activity is already finishing when the responses
                // arrive.
                if (!isFinishing) {
                    if (detailResponse.isSuccessful && detailResponse.body()?.success == true) {
                        val investorDetail = detailResponse.body()?.data
                        if (investorDetail != null) {
                            investorDescriptionText.text = investorDetail.description

                            // 检查当前关注状态
                            try {
                                val followedResponse = ApiClient.apiService.getFollowedInvestors("hotMoney")
                                // Any non-success response counts as not followed. Otherwise the
                                // investor is followed when its id appears in the followed list.
                                isFollowed = if (followedResponse.isSuccessful && followedResponse.body()?.success == true) {
                                    val followedList = followedResponse.body()?.data ?: emptyList()
                                    followedList.any { it.id == investorId }
                                } else {
                                    false
                                }
                                updateFollowButtonUI()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                isFollowed = false
                                updateFollowButtonUI()
                            }
                        } else {
                            showEmptyState()
                            // Leaves the coroutine without touching the position response; the
                            // finally block still resets isLoading.
                            return@launch
                        }
                    } else {
                        showError("加载游资信息失败")
                        return@launch
                    }

                    if (positionResponse.isSuccessful && positionResponse.body()?.success == true) {
                        val positionResponseBody = positionResponse.body()
                        val positionData = positionResponseBody?.data ?: emptyList()
                        val paginationInfo = positionResponseBody?.pagination

                        // Without pagination the current page values stay as they were, which also
                        // leaves further scroll loading as it was.
                        if (paginationInfo != null) {
                            currentPage = paginationInfo.current_page
                            totalPages = paginationInfo.last_page
                        }

                        // Amounts may come as numbers or strings. For example, "12.5" becomes
                        // 12.5, while "abc", null or any other type becomes 0.0.
                        val positionChanges = positionData.map { data ->
                            val amountValue = when (val amount = data.amount) {
                                is Number -> amount.toDouble()
                                is String -> try {
                                    amount.toDouble()
                                } catch (e: NumberFormatException) {
                                    0.0
                                }
                                else -> 0.0
                            }

                            // A null lid becomes an empty string, which the click handler treats
                            // as a row with no detail page.
                            PositionChange(
                                lid = data.lid?.toString() ?: "",
                                stockName = data.stock_name,
                                stockCode = data.stock_code,
                                tradeAmount = amountValue,
                                tradeDate = formatDate(data.date),
                                holdChange = data.hold_change
                            )
                        }

                        // Clearing first makes this a full replacement, so calling the initial
                        // load again cannot duplicate rows.
                        positions.clear()
                        positions.addAll(positionChanges)
                        positionAdapter.setData(positions)

                        // The empty state replaces the list when the page holds no rows, even if
                        // the request succeeded.
                        if (positions.isEmpty()) {
                            showEmptyState()
                        } else {
                            showContent()
                        }
                    } else {
                        showEmptyState()
                    }
                }
            } catch (e: CancellationException) {
                // 协程被取消时不提示错误
            } catch (e: Exception) {
                e.printStackTrace()
                if (!isFinishing) {
                    showError("网络错误: ${e.message}")
                }
            } finally {
                isLoading = false
            }
        }
    }

    /**
     * 滚动加载更多持仓数据
     * - 分页加载：每次加载一页数据
     * - 防重复加载：使用 isLoadingMore 标志防止重复请求
     * - 自动显示/隐藏加载尾布局
     */
    private fun loadMorePositions() {
        // Same conditions as the scroll listener, checked again because the listener can fire many
        // times while one page is loading.
        if (isLoadingMore || currentPage >= totalPages) return
        isLoadingMore = true
        // The footer stays visible until the finally block below, whatever the outcome.
        positionAdapter.setShowLoadingFooter(true)

        // 关键：使用 loadMoreJob 管理 Job 引用，onDestroy 时取消
        loadMoreJob?.cancel()
        loadMoreJob = lifecycleScope.launch {
            try {
                // Asks for the page after the current one. currentPage itself only moves when the
                // response carries pagination.
                val response = ApiClient.apiService.getInvestorPositions(
                    investorId,
                    "hotMoney",
                    currentPage + 1,
                    20,
                    "trade_date",
                    "desc"
                )

                if (!isFinishing) {
                    if (response.isSuccessful && response.body()?.success == true) {
                        val responseBody = response.body()
                        val positionData = responseBody?.data ?: emptyList()
                        val paginationInfo = responseBody?.pagination

                        if (paginationInfo != null) {
                            currentPage = paginationInfo.current_page
                            totalPages = paginationInfo.last_page
                        }

                        val newPositions = positionData.map { data ->
                            val amountValue = when (val amount = data.amount) {
                                is Number -> amount.toDouble()
                                is String -> try {
                                    amount.toDouble()
                                } catch (e: NumberFormatException) {
                                    0.0
                                }
                                else -> 0.0
                            }

                            PositionChange(
                                lid = data.lid?.toString() ?: "",
                                stockName = data.stock_name,
                                stockCode = data.stock_code,
                                tradeAmount = amountValue,
                                tradeDate = formatDate(data.date),
                                holdChange = data.hold_change
                            )
                        }

                        // New rows are appended to both the backing list and the adapter, so
                        // earlier pages stay in place.
                        positions.addAll(newPositions)
                        positionAdapter.addData(newPositions)
                    } else {
                        showError("加载更多数据失败")
                    }
                }
            } catch (e: CancellationException) {
                // 协程被取消时不提示错误
            } catch (e: Exception) {
                e.printStackTrace()
                if (!isFinishing) {
                    showError("网络错误: ${e.message}")
                }
            } finally {
                // Runs on success, failure and cancellation alike, so the footer never stays
                // visible after a request ends.
                isLoadingMore = false
                positionAdapter.setShowLoadingFooter(false)
            }
        }
    }

    /**
     * Keeps the month and day of a dash-separated date: "a-b-c" becomes "b/c". A string with fewer
     * than three parts comes back unchanged.
     */
    private fun formatDate(dateString: String): String {
        return try {
            val parts = dateString.split("-")
            if (parts.size >= 3) {
                "${parts[1]}/${parts[2]}"
            } else {
                dateString
            }
        } catch (e: Exception) {
            dateString
        }
    }

    /**
     * The three show methods keep loading, empty and list mutually exclusive: each makes exactly
     * one of them visible.
     */
    private fun showLoading() {
        loadingView.visibility = View.VISIBLE
        emptyStateView.visibility = View.GONE
        positionRecyclerView.visibility = View.GONE
    }

    private fun showContent() {
        loadingView.visibility = View.GONE
        emptyStateView.visibility = View.GONE
        positionRecyclerView.visibility = View.VISIBLE
    }

    private fun showEmptyState() {
        loadingView.visibility = View.GONE
        emptyStateView.visibility = View.VISIBLE
        positionRecyclerView.visibility = View.GONE
    }

    /**
     * Every error both toasts and switches to the empty state, hiding the list.
     */
    private fun showError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        showEmptyState()
    }

    private fun updateFollowButtonUI() {
        // Coroutines on lifecycleScope already run on the main thread; this wrapper also lets the
        // method be called from elsewhere.
        runOnUiThread {
            followButton.text = if (isFollowed) "取消关注" else "关注"
            val iconRes = if (isFollowed) R.drawable.ic_followed else R.drawable.ic_add_follow
            followButton.setIconResource(iconRes)
        }
    }

    private fun toggleFollowStatus() {
        // Captures the current label and icon so a failed request can put the button back exactly
        // as it was.
        val originalText = followButton.text.toString()
        val originalIcon = if (isFollowed) R.drawable.ic_followed else R.drawable.ic_add_follow
        
        // Disabling the button during the request blocks double taps that would send a second
        // follow or unfollow.
        followButton.text = "..."
        followButton.setIconResource(0)
        followButton.isEnabled = false

        lifecycleScope.launch {
            try {
                val response = if (!isFollowed) {
                    ApiClient.apiService.followInvestor("hotMoney", investorId)
                } else {
                    ApiClient.apiService.unfollowInvestor("hotMoney", investorId)
                }

                // Success here is judged by code == 0, not by the success flag the load methods
                // check.
                if (response.isSuccessful && response.body()?.code == 0) {
                    // The flag flips only after the server confirms, so local state never runs
                    // ahead of a failed request.
                    isFollowed = !isFollowed
                    updateFollowButtonUI()

                    val message = if (isFollowed) {
                        "已关注 ${investorName}"
                    } else {
                        "已取消关注 ${investorName}"
                    }
                    Toast.makeText(this@InvestorDetailActivity, message, Toast.LENGTH_SHORT).show()
                } else {
                    // On failure isFollowed is unchanged, so restoring the captured label and icon
                    // keeps the button consistent with it.
                    followButton.text = originalText
                    followButton.setIconResource(originalIcon)
                    val errorMsg = response.body()?.message
                    Toast.makeText(this@InvestorDetailActivity, "操作失败: $errorMsg", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                followButton.text = originalText
                followButton.setIconResource(originalIcon)
                Toast.makeText(this@InvestorDetailActivity, "网络错误: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // Re-enables the button on every path, including exceptions.
                followButton.isEnabled = true
            }
        }
    }

    /**
     * 持仓变动项点击处理
     * - 如果存在 lid，跳转到 StockDetailActivity（龙虎榜详情页）
     * - 如果 lid 无效，显示提示
     */
    private fun onPositionItemClick(positionChange: PositionChange) {
        // lid 作为龙虎榜记录 id，直接跳转到龙虎榜详情页
        if (positionChange.lid.isEmpty() || positionChange.lid == "0") {
            Toast.makeText(this, "该股票暂无详情数据", Toast.LENGTH_SHORT).show()
            return
        }

        val intent = Intent(this, StockDetailActivity::class.java).apply {
            // The lid is passed as an Int; a non-numeric lid such as "12a" becomes -1.
            putExtra("lhbId", positionChange.lid.toIntOrNull() ?: -1)
            putExtra("stockName", positionChange.stockName)
        }
        startActivity(intent)
        // The slide animation applies to this transition only and must be set right after
        // startActivity.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    override fun onDestroy() {
        // Cancels the tracked loads before super.onDestroy, so their coroutines stop before any
        // further view updates.
        loadDataJob?.cancel()
        loadMoreJob?.cancel()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow, enabled in onCreate, simply closes this screen.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
