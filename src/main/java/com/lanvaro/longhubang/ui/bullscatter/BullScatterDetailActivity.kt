/*
 * Shows one retail investor's position changes and lets the user follow or unfollow them. onCreate
 * reads the id and name from the launching intent, binds the views, then starts three independent
 * flows: the first page of positions, the follow-status lookup and a scroll listener that pulls in
 * further pages. currentPage, totalPages, hasMoreData and isLoading are shared by the scroll
 * listener, loadMorePositions and loadBullPositions to keep only one page request running at a
 * time. isFollowing is shared by the status lookup, the toggle and the button drawing. Tapping a
 * row opens StockDetailActivity for that stock.
 */
package com.lanvaro.longhubang.ui.bullscatter

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.ui.investor.PositionChange
import com.lanvaro.longhubang.ui.stock.StockDetailActivity
import kotlinx.coroutines.launch

class BullScatterDetailActivity : AppCompatActivity() {
    
    private lateinit var bullName: TextView
    private lateinit var followButton: View
    private lateinit var positionRecyclerView: RecyclerView
    private lateinit var emptyView: View
    
    private lateinit var positionAdapter: BullPositionAdapter
    
    /**
     * An empty id makes onCreate finish early, so every network call below runs with a non-empty
     * id.
     */
    private var bullId: String = ""
    private var bullScatterName: String = ""
    /**
     * Starts false, so the button shows the add icon until loadFollowStatus answers; a tap before
     * then sends a follow request.
     */
    private var isFollowing = false
    
    // 分页相关变量
    private var currentPage = 1
    /**
     * Starting at 1 keeps loadMorePositions inert until a response with pagination raises it.
     */
    private var totalPages = 1
    /**
     * Set only by loadBullPositions; it also blocks toggleFollowStatus while a page is loading.
     */
    private var isLoading = false
    /**
     * Only a pagination block can turn this false; without one, scrolling keeps calling
     * loadMorePositions, which still stops at totalPages.
     */
    private var hasMoreData = true
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bull_scatter_detail)
        
        // 隐藏ActionBar
        supportActionBar?.hide()
        
        // 获取传递的参数
        bullId = intent.getStringExtra("bullId") ?: ""
        bullScatterName = intent.getStringExtra("bullName") ?: "未知牛散"
        
        // Returning before initViews leaves the lateinit views unset, which is fine because
        // nothing else runs on this path.
        if (bullId.isEmpty()) {
            Toast.makeText(this, "牛散信息不完整", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        
        // Must run before the loaders below, since they touch the lateinit views and the adapter.
        initViews()
        
        // 设置牛散名称
        bullName.text = bullScatterName
        
        // 设置返回按钮
        findViewById<View>(R.id.backButton).setOnClickListener {
            finish()
            // Called after finish so the reverse slide replaces the default exit animation.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
        
        // 加载牛散仓位变化数据
        loadBullPositions()
        
        // 加载关注状态
        loadFollowStatus()
        
        // 设置滚动监听
        setupScrollListener()
    }
    
    private fun initViews() {
        bullName = findViewById(R.id.bullName)
        followButton = findViewById(R.id.followButton)
        positionRecyclerView = findViewById(R.id.positionRecyclerView)
        emptyView = findViewById(R.id.emptyView)
        
        // 初始化适配器
        positionAdapter = BullPositionAdapter()
        positionRecyclerView.layoutManager = LinearLayoutManager(this)
        positionRecyclerView.adapter = positionAdapter
        
        // 设置仓位变动项点击事件
        positionAdapter.setOnItemClickListener { position ->
            onPositionItemClick(position)
        }
        
        // 设置关注按钮点击事件
        followButton.setOnClickListener {
            toggleFollowStatus()
        }
    }
    
    /**
     * 加载关注状态
     */
    private fun loadFollowStatus() {
        lifecycleScope.launch {
            try {
                // Fetches the whole followed list and checks it for this id. Any failure leaves
                // isFollowing false without telling the user.
                val response = ApiClient.apiService.getFollowedInvestors("retail")
                
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null && body.success) {
                        val followedInvestors = body.data ?: emptyList()
                        // For example, a list with ids "a" and "b" and a bullId of "b" sets the
                        // flag to true.
                        isFollowing = followedInvestors.any { it.id == bullId }
                        updateFollowButton()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    
    /**
     * 切换关注状态
     */
    private fun toggleFollowStatus() {
        // This checks the position-loading flag, not a follow request in flight; double taps are
        // blocked by disabling the button instead.
        if (isLoading) return
        
        lifecycleScope.launch {
            try {
                // Disabled for the whole request and re-enabled in finally, so it recovers on
                // success, failure and exceptions.
                followButton.isEnabled = false
                
                val response = if (isFollowing) {
                    // 取消关注
                    ApiClient.apiService.unfollowInvestor("retail", bullId)
                } else {
                    // 添加关注
                    ApiClient.apiService.followInvestor("retail", bullId)
                }
                
                val body = response.body()
                // Unlike the other calls, success here is judged by code == 0 rather than a
                // success flag.
                if (response.isSuccessful && body != null && body.code == 0) {
                    // Local state flips only after the server confirms, so a failed call leaves
                    // the icon unchanged.
                    isFollowing = !isFollowing
                    updateFollowButton()
                    val message = if (isFollowing) "已关注" else "已取消关注"
                    Toast.makeText(this@BullScatterDetailActivity, message, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@BullScatterDetailActivity, "操作失败：${response.message()}", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this@BullScatterDetailActivity, "网络错误：${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                followButton.isEnabled = true
            }
        }
    }
    
    /**
     * 更新关注按钮状态
     */
    private fun updateFollowButton() {
        if (isFollowing) {
            // The minus icon means following (tap to unfollow); the plus icon means not following.
            followButton.setBackgroundResource(R.mipmap.ic_minus_follow)
        } else {
            followButton.setBackgroundResource(R.mipmap.ic_add_follow)
        }
    }
    
    /**
     * 设置滚动监听
     */
    private fun setupScrollListener() {
        positionRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                
                // The cast relies on the LinearLayoutManager set in initViews.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val totalItemCount = layoutManager.itemCount
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                
                // 当滚动到倒数第3个item时，开始加载下一页
                if (!isLoading && hasMoreData && lastVisibleItem >= totalItemCount - 3) {
                    loadMorePositions()
                }
            }
        })
    }
    
    /**
     * 加载牛散仓位变化数据
     */
    private fun loadBullPositions() {
        // Skipped calls do nothing, so a caller that already moved currentPage must not get here
        // while a load is running.
        if (isLoading) return
        
        isLoading = true
        
        // 如果是加载更多，显示loading状态
        if (currentPage > 1) {
            // The footer spinner appears only when appending, never on the first page.
            positionAdapter.setLoadingMore(true)
        }
        
        // 隐藏空视图
        emptyView.visibility = View.GONE
        
        lifecycleScope.launch {
            var loaded = false
            try {
                // Asks for 20 rows per page, newest trade_date first.
                val response = ApiClient.apiService.getInvestorPositions(
                    bullId,
                    "retail",
                    currentPage,
                    20,
                    "trade_date",
                    "desc"
                )
                
                if (response.isSuccessful) {
                    val responseBody = response.body()
                    if (responseBody != null && responseBody.success) {
                        val positions = responseBody.data ?: emptyList()
                        val pagination = responseBody.pagination
                        
                        // 更新分页信息
                        if (pagination != null) {
                            // The server's page numbers overwrite the local ones; without a
                            // pagination block, the values from the request stay.
                            currentPage = pagination.current_page
                            totalPages = pagination.last_page
                            // For example, page 2 of 5 leaves more to load, while page 5 of 5
                            // stops further paging.
                            hasMoreData = currentPage < totalPages
                        }
                        
                        // 转换API数据为显示用的数据类
                        val displayPositions = positions.map { it.toPositionChange() }
                        
                        // Page 1 replaces the list and is the only case that can show the empty
                        // view; later pages only append.
                        if (currentPage == 1) {
                            // 第一页，替换数据
                            positionAdapter.setData(displayPositions)
                            // 显示空视图如果没有数据
                            emptyView.visibility = if (positions.isEmpty()) View.VISIBLE else View.GONE
                        } else {
                            // 后续页，添加数据
                            positionAdapter.addData(displayPositions)
                        }
                        loaded = true
                    } else {
                        Toast.makeText(this@BullScatterDetailActivity, "加载失败：${response.message()}", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@BullScatterDetailActivity, "加载失败：${response.message()}", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this@BullScatterDetailActivity, "网络错误：${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // 加载更多失败时回退页码，下次重新请求这一页
                if (!loaded && currentPage > 1) currentPage--
                isLoading = false
                // Cleared on every outcome, including page 1, where it was never shown.
                positionAdapter.setLoadingMore(false)
            }
        }
    }
    
    /**
     * 加载更多数据
     */
    private fun loadMorePositions() {
        // The page is increased before calling, because loadBullPositions reads currentPage. The
        // scroll listener calls this only when isLoading is false, so the increase is not
        // swallowed by the guard.
        if (currentPage < totalPages) {
            currentPage++
            loadBullPositions()
        }
    }
    
    /**
     * 仓位变动项点击事件
     */
    private fun onPositionItemClick(position: PositionChange) {
        // 跳转到股票详情
        val intent = Intent(this, StockDetailActivity::class.java)
        // These extra keys are what this screen passes to StockDetailActivity.
        intent.putExtra("stockCode", position.stockCode)
        intent.putExtra("stockName", position.stockName)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }
    
    /**
     * Uses the same reverse slide as the back button so both exits look the same.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }
}
