/*
 * Shows a horizontal strip of investor avatars and, below it, a paged list of position changes for
 * the selected investor. Lists, page counters and selection live in InvestorViewModel, so they
 * outlive the view and can be redrawn after it is recreated. Investor pages and position pages
 * each load in a lifecycleScope coroutine with its own Job and busy flag. Scrolling near the
 * strip's right edge asks for the next investor page, and scrolling near the page bottom asks for
 * the next position page. Each load first checks login, and investors after index 0 also need VIP.
 */
package com.lanvaro.longhubang.ui.investor

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.ui.auth.LoginActivity
import com.lanvaro.longhubang.ui.detail.StockDetailActivity
import com.lanvaro.longhubang.ui.my.VipSubscribeActivity
import com.lanvaro.longhubang.utils.UserManager
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 游资数据Fragment
 * 
 * - 使用InvestorViewModel管理数据
 */
class InvestorFragment : Fragment() {
    
    // ViewModel
    internal val viewModel: InvestorViewModel by viewModels()
    
    // UI组件
    private lateinit var nestedScrollView: NestedScrollView
    private lateinit var investorAvatarScrollView: HorizontalScrollView
    private lateinit var investorAvatarContainer: LinearLayout
    private lateinit var investorLoadingIndicator: ProgressBar
    private lateinit var investorDescription: TextView
    private lateinit var expandButton: TextView
    private lateinit var positionRecyclerView: RecyclerView
    private lateinit var positionLoadingIndicator: LinearLayout
    /**
     * The adapter is created in onViewCreated, and its item click opens the detail screen through
     * onPositionItemClick.
     */
    internal lateinit var positionAdapter: PositionChangeAdapter
    private lateinit var userManager: UserManager
    
    // 协程Job管理
    private var loadPositionsJob: Job? = null
    /**
     * Each Job is cancelled before a new load of the same kind starts and again in onDestroyView,
     * so at most one request of each kind runs from this fragment at a time.
     */
    private var loadInvestorsJob: Job? = null
    
    // 加载状态标志
    internal var isLoading = false
    /**
     * Both flags are set true when a load is launched. While a flag is true, scroll triggers and
     * repeat calls of that kind return early.
     */
    internal var isLoadingPositions = false
    
    /**
     * The action bar title is set only when the host is an AppCompatActivity. The layout is
     * inflated without attaching it, and the fragment framework adds it to the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // 设置页面标题
        (activity as? AppCompatActivity)?.supportActionBar?.title = getString(R.string.investor)
        return inflater.inflate(R.layout.fragment_investor, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // 初始化UserManager
        userManager = UserManager.getInstance(requireContext())
        
        // 初始化UI组件
        nestedScrollView = view as NestedScrollView
        // The cast above requires the root of fragment_investor to be a NestedScrollView; any
        // other root type throws ClassCastException here.
        investorAvatarScrollView = view.findViewById(R.id.investorAvatarScrollView)
        investorAvatarContainer = view.findViewById(R.id.investorAvatarContainer)
        investorLoadingIndicator = view.findViewById(R.id.investorLoadingIndicator)
        investorDescription = view.findViewById(R.id.investorDescription)
        expandButton = view.findViewById(R.id.expandButton)
        positionRecyclerView = view.findViewById(R.id.positionRecyclerView)
        positionLoadingIndicator = view.findViewById(R.id.positionLoadingIndicator)
        
        // 初始化持仓适配器
        positionAdapter = PositionChangeAdapter()
        // LinearLayoutManager defaults to a vertical list, so the rows stack under the
        // description.
        positionRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        positionRecyclerView.adapter = positionAdapter
        
        // 设置点击事件
        positionAdapter.setOnItemClickListener { position -> onPositionItemClick(position) }

        // This listener drives position paging. It must be attached before data arrives so that
        // bottom-reached events are not missed.
        setupNestedScrollListener()
        
        // 设置点击事件
        expandButton.setOnClickListener { toggleDescription() }
        
        // 添加水平滚动监听器实现自动加载
        setupHorizontalScrollListener()
        
        // 加载游资数据
        if (!viewModel.isDataInitialized) {
            // The first page is requested only when the view model has never been filled. Later
            // view recreations go through restoreData instead.
            loadInvestorsFromApi()
            // isLoading is true only if the login check passed and the request was launched. A
            // logged-out user leaves the flag false, so the next view creation tries again.
            viewModel.isDataInitialized = isLoading // 未登录时没有加载，下次仍需加载
        } else {
            // 如果数据已经初始化，恢复UI状态
            restoreData()
        }
    }
    
    /**
     * Fragment.lifecycleScope follows the fragment, not its view. That is why both Jobs are
     * cancelled here, before their results touch views that are being destroyed.
     */
    override fun onDestroyView() {
        // 取消所有协程
        loadInvestorsJob?.cancel()
        loadPositionsJob?.cancel()
        super.onDestroyView()
    }
    
    // =============== UI初始化 ===============

    private fun setupHorizontalScrollListener() {
        // This runs on every horizontal scroll change. The isLoading check below keeps the many
        // events fired near the edge from starting several requests.
        investorAvatarScrollView.setOnScrollChangeListener { _, _, _, _, _ ->
            val child = investorAvatarScrollView.getChildAt(0)
            if (child != null) {
                val scrollX = investorAvatarScrollView.scrollX
                val width = investorAvatarScrollView.width
                val childWidth = child.right
                
                // 检查是否接近右边界（距离右边界100像素内）
                val threshold = 100
                // Remaining distance is child.right minus the visible right edge. Example:
                // child.right 2000, scrollX 1200, width 720 gives 2000 - 1920 = 80, which is
                // within 100, so the next page is requested.
                val isNearRight = childWidth - (scrollX + width) <= threshold
                
                if (isNearRight && !isLoading && viewModel.hasMoreData) {
                    loadMoreInvestors()
                }
            }
        }
    }
    
    private fun setupNestedScrollListener() {
        // Vertical version of the edge check, with a 200 pixel margin. Example: child.bottom 3000,
        // height 1800, scrollY 1050 gives diff 150, which triggers loadMorePositionData.
        nestedScrollView.setOnScrollChangeListener(View.OnScrollChangeListener { view, _, scrollY, _, _ ->
            val v = view as NestedScrollView
            val child = v.getChildAt(0)
            if (child != null) {
                val diff = child.bottom - (v.height + v.scrollY)
                
                // 调试信息
                android.util.Log.d("InvestorFragment", "NestedScroll - scrollY: $scrollY, diff: $diff, loading: $isLoadingPositions, hasMore: ${viewModel.hasMorePositions}")
                
                // 检查是否接近底部（距离底部200像素内）
                if (diff <= 200 && !isLoadingPositions && viewModel.hasMorePositions) {
                    android.util.Log.d("InvestorFragment", "触发加载更多持仓数据")
                    loadMorePositionData()
                }
            }
        })
    }
    
    // =============== 游资数据管理 ===============
    
    /**
     * 从API加载第一页游资数据
     */
    private fun loadInvestorsFromApi() {
        // Page 1 is requested without the load-more flag, so the strip's loading indicator stays
        // hidden for the first page.
        loadInvestorsFromApi(1, false)
    }
    
    /**
     * 加载更多游资数据
     */
    private fun loadMoreInvestors() {
        // With currentPage 3 and totalPages 3 nothing happens. Otherwise the next page number is
        // requested.
        if (viewModel.currentPage < viewModel.totalPages) {
            loadInvestorsFromApi(viewModel.currentPage + 1, true)
        }
    }
    
    /**
     * 从API加载游资数据
     */
    private fun loadInvestorsFromApi(page: Int, isLoadMore: Boolean) {
        // 防止重复加载
        if (isLoading) return
        
        // 检查登录状态
        if (!checkLoginStatus("获取游资数据")) {
            // The login check shows a toast and opens the login screen before returning here, so
            // isLoading stays false.
            return
        }
        
        // The flag is set before the coroutine starts, so scroll events during the request are
        // ignored.
        isLoading = true
        
        // Only appended pages show the loading indicator. The load is then launched with the page,
        // this fragment and the load-more flag.
        if (isLoadMore) {
            // 显示加载更多状态
            showInvestorLoading(true)
        }
        
        // 取消之前的任务
        loadInvestorsJob?.cancel()
        
        // 在Fragment的协程作用域中处理API调用
        loadInvestorsJob = lifecycleScope.launch(block = InvestorFragmentLoadInvestorsFromApiClosure(page, this, isLoadMore))
    }

    /**
     * 生成短名称（取姓名第一个字符）
     */
    internal fun getShortName(name: String, index: Int): String {
        // Returns the first character of the name, or the 1-based position when the name is empty.
        // Example: an empty name at index 4 yields "5".
        return if (name.isNotEmpty()) {
            name.substring(0, 1)
        } else {
            (index + 1).toString()
        }
    }
    
    /**
     * 创建游资头像
     */
    internal fun createInvestorAvatars() {
        // Rebuilds the whole strip from the cached list starting at index 0. addInvestorAvatars
        // alone appends without clearing.
        investorAvatarContainer.removeAllViews()
        addInvestorAvatars(viewModel.investors, 0)
    }
    
    /**
     * 添加游资头像到容器（支持分页添加）
     */
    internal fun addInvestorAvatars(investorList: List<InvestorInfo>, startIndex: Int) {
        // startIndex keeps indices global across pages. Example: a second page appended at 20
        // gives its third avatar actualIndex 22, matching currentInvestorIndex and the click
        // target.
        for ((index, investor) in investorList.withIndex()) {
            val actualIndex = startIndex + index
            val avatarView = LayoutInflater.from(requireContext())
                .inflate(R.layout.item_investor_avatar, investorAvatarContainer, false)

            val unselectedRing: View = avatarView.findViewById(R.id.unselectedRing)
            val selectionRing: View = avatarView.findViewById(R.id.selectionRing)
            val avatarText: TextView = avatarView.findViewById(R.id.avatarText)
            val name: TextView = avatarView.findViewById(R.id.investorName)

            val followButton: TextView = avatarView.findViewById(R.id.followButton)
            
            // 设置头像文字
            avatarText.text = investor.shortName
            
            // 设置头像背景颜色
            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                // Color.parseColor throws IllegalArgumentException for a color string it cannot
                // parse.
                setColor(Color.parseColor(investor.avatarColor))
            }
            avatarText.background = drawable
            
            name.text = investor.name
            
            // 处理选中状态
            if (actualIndex == viewModel.currentInvestorIndex) {
                // 选中状态
                unselectedRing.visibility = View.GONE
                selectionRing.visibility = View.VISIBLE
                followButton.visibility = View.VISIBLE
                // The click reads viewModel.investors at click time by the captured global index,
                // not the loop's investor object. It therefore sees the current follow state.
                followButton.setOnClickListener { 
                    toggleFollowStatus(viewModel.investors[actualIndex], followButton)
                }
                // 直接设置关注状态
                followButton.text = if (investor.isFollowed) "✓" else "+"
            } else {
                // 未选中状态
                unselectedRing.visibility = View.VISIBLE
                selectionRing.visibility = View.GONE
                followButton.visibility = View.GONE
            }
        
            // 设置点击事件
            avatarView.setOnClickListener { selectInvestor(actualIndex) }
            
            // Children are added in list order, so child i of the container corresponds to
            // viewModel.investors[i]. selectInvestor and scrollToCenter rely on this.
            investorAvatarContainer.addView(avatarView)
        }
    }

    /**
     * 选择游资
     */
    private fun selectInvestor(index: Int) {
        // Tapping the avatar that is already selected does nothing and does not reload.
        if (viewModel.currentInvestorIndex == index) return
        
        // 检查VIP状态：索引大于0的游资需要VIP权限
        if (index > 0 && !userManager.isVipUser()) {
            // Index 0 is open to all logged-in users. Any other index shows the VIP dialog and
            // leaves the selection unchanged.
            showVipRequiredDialog()
            return
        }
        
        // 更新所有头像的选中状态
        for (i in 0 until investorAvatarContainer.childCount) {
            // Every avatar is restyled by container position, which is the same index used for
            // viewModel.investors.
            val avatarView = investorAvatarContainer.getChildAt(i)
            val unselectedRing = avatarView.findViewById<View>(R.id.unselectedRing)
            val selectionRing = avatarView.findViewById<View>(R.id.selectionRing)
            val followButton = avatarView.findViewById<TextView>(R.id.followButton)
            
            if (i == index) {
                // 选中状态
                unselectedRing.visibility = View.GONE
                selectionRing.visibility = View.VISIBLE
                followButton.visibility = View.VISIBLE
                val investor = viewModel.investors[index]
                followButton.setOnClickListener { 
                    toggleFollowStatus(viewModel.investors[index], followButton)
                }
                // 直接设置关注状态
                followButton.text = if (investor.isFollowed) "✓" else "+"
            } else {
                // 未选中状态
                unselectedRing.visibility = View.VISIBLE
                selectionRing.visibility = View.GONE
                followButton.visibility = View.GONE
            }
        }
        
        // The selection is stored after the rings are updated. The view model then holds it for
        // restoreData and for the VIP check in loadInvestorPositions.
        viewModel.currentInvestorIndex = index
        // Only the flag is reset here, so the next toggleDescription call expands.
        viewModel.isDescriptionExpanded = false // 重置展开状态

        // 滚动到中心
        scrollToCenter(index)

        // 加载新数据
        showInvestorInfo(index)

        // 加载持仓数据（第一次加载，重置状态）
        if (index >= 0 && index < viewModel.investors.size) {
            // showInvestorInfo above has usually already started this load. This call then returns
            // at the duplicate guard, because isLoadingPositions is true and currentInvestorId
            // equals this id.
            val investor = viewModel.investors[index]
            loadInvestorPositions(investor.id, investor.name, isFirstLoad = true)
        }
    }

    /**
     * 滚动到中心
     */
    private fun scrollToCenter(index: Int) {
        // Posted so the measured widths of the scroll view and the child are available.
        investorAvatarScrollView.post {
            if (index >= 0 && index < investorAvatarContainer.childCount) {
                val child = investorAvatarContainer.getChildAt(index)
                // Centers the child. Example: left 600, width 160, view width 720 gives 600 + 80 -
                // 360 = 320. smoothScrollTo clamps results outside the scroll range.
                val scrollX = child.left + child.width / 2 - investorAvatarScrollView.width / 2
                investorAvatarScrollView.smoothScrollTo(scrollX, 0)
            }
        }
    }

    /**
     * 显示游资信息（加载所选游资的持仓数据）
     */
    internal fun showInvestorInfo(index: Int) {
        // An index outside the list leaves the description and positions as they are.
        if (index >= 0 && index < viewModel.investors.size) {
            val investor = viewModel.investors[index]
            investorDescription.text = investor.description
            loadInvestorPositions(investor.id, investor.name, isFirstLoad = true)
        }
    }
    
    /**
     * 加载游资持仓数据
     * @param investorId 游资ID
     * @param investorName 游资名称
     * @param isFirstLoad 是否第一次加载（true=重置状态，false=追加数据）
     */
    private fun loadInvestorPositions(investorId: String, investorName: String, isFirstLoad: Boolean = false) {
        // 防止重复加载（选择了其他游资时取消之前的加载）
        if (isLoadingPositions && investorId == viewModel.currentInvestorId) return
        
        // 检查登录状态
        if (!checkLoginStatus("获取持仓数据")) {
            // The login check has already shown its toast and navigation. Returning before the
            // busy flag is set is what lets loadMorePositionData detect that no load started.
            return
        }
        
        // 检查VIP状态：如果当前选中的游资索引>0，需要VIP权限
        if (viewModel.currentInvestorIndex > 0 && !userManager.isVipUser()) {
            // 不显示Toast，避免在每次加载时重复提示
            return
        }
        
        // The guard above returns only when the same investor is already loading. Choosing another
        // investor continues here, and its old Job is cancelled below.
        isLoadingPositions = true
        
        // Appended pages show the footer indicator, while a first page does not.
        if (!isFirstLoad) {
            // 如果不是第一次加载，显示加载更多状态
            showPositionLoading(true)
        }
        
        // 取消之前的持仓加载任务
        loadPositionsJob?.cancel()
        
        // A first load resets paging to page 1 and records the investor id. Both the duplicate
        // guard and loadMorePositionData read that id.
        if (isFirstLoad) {
            // 第一次加载，重置分页状态
            viewModel.currentPositionPage = 1
            viewModel.currentInvestorId = investorId
        }
        
        // 在Fragment的协程作用域中处理API调用
        loadPositionsJob = lifecycleScope.launch(block = InvestorFragmentLoadInvestorPositionsClosure(investorId, this, isFirstLoad, investorName))
    }
    
    /**
     * 加载更多持仓数据
     */
    private fun loadMorePositionData() {
        // Logs the paging state before deciding whether to load.
        android.util.Log.d("InvestorFragment", "loadMorePositionData - currentPage=${viewModel.currentPositionPage}, totalPages=${viewModel.totalPositionPages}, investorId=${viewModel.currentInvestorId}")
        
        if (viewModel.currentPositionPage < viewModel.totalPositionPages && viewModel.currentInvestorId.isNotEmpty()) {
            // The page is advanced before the call. The load is then launched with the investor
            // id, this fragment, the first-load flag and the name.
            viewModel.currentPositionPage++
            android.util.Log.d("InvestorFragment", "开始加载第${viewModel.currentPositionPage}页数据")
            // The name is passed empty, since the investor id and paging state identify the
            // request.
            loadInvestorPositions(viewModel.currentInvestorId, "", isFirstLoad = false)
            // If the login or VIP check returned early, the busy flag is still false and the page
            // goes back. Example: page 2 of 5 becomes 3, the load is refused, and the page returns
            // to 2.
            if (!isLoadingPositions) viewModel.currentPositionPage-- // 未开始加载，回退页码
        } else {
            android.util.Log.d("InvestorFragment", "不满足加载条件，不加载")
        }
    }

    /**
     * 格式化日期显示
     */
    internal fun formatDate(dateString: String): String {
        // Splits on "-" and keeps the second and third parts, so "a-b-c-d" becomes "b/c". Input
        // with fewer than three parts is returned unchanged.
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

    // =============== 事件处理 ===============

    /**
     * 切换描述展开状态
     */
    private fun toggleDescription() {
        viewModel.isDescriptionExpanded = !viewModel.isDescriptionExpanded
        
        // Int.MAX_VALUE shows the full text, while the collapsed state caps it at 3 lines.
        investorDescription.maxLines = if (viewModel.isDescriptionExpanded) Int.MAX_VALUE else 3
        expandButton.text = if (viewModel.isDescriptionExpanded) "收起" else "展开"
    }
    
    /**
     * 切换关注状态
     */
    private fun toggleFollowStatus(investor: InvestorInfo, followButton: TextView) {
        // 检查登录状态
        if (!checkLoginStatus(if (investor.isFollowed) "取消关注" else "关注")) {
            return
        }
        
        // The button text is saved before it is replaced with "...". It is passed to the coroutine
        // together with the investor and the button.
        val originalText = followButton.text.toString()
        // 显示加载状态
        followButton.text = "..."
        // Disabled while the request runs, so repeated taps cannot start parallel follow requests.
        followButton.isEnabled = false
        
        lifecycleScope.launch(block = InvestorFragmentToggleFollowStatusClosure(investor, this, followButton, originalText))
    }
    
    /**
     * 恢复数据（从缓存恢复UI状态）
     */
    private fun restoreData() {
        // 恢复游资头像显示
        createInvestorAvatars()
        
        // 恢复持仓数据到适配器
        positionAdapter.setData(viewModel.currentPositions)
        
        // 恢复选中状态
        if (viewModel.investors.isNotEmpty()) {
            // The index is bounds-checked, because the cached index may not fit the cached list.
            if (viewModel.currentInvestorIndex < viewModel.investors.size) {
                val selectedInvestor = viewModel.investors[viewModel.currentInvestorIndex]
                investorDescription.text = selectedInvestor.description
                // After the cached rows are placed in the adapter, positions for the selected
                // investor are requested again from page 1.
                loadInvestorPositions(selectedInvestor.id, selectedInvestor.name, isFirstLoad = true)
                // The avatar is centered after the strip is rebuilt, using the same post-based
                // scroll as a manual selection.
                scrollToCenter(viewModel.currentInvestorIndex)
            }
        } else if (!viewModel.isDataInitialized) {
            // 如果没有数据且未初始化，重新加载
            loadInvestorsFromApi()
            viewModel.isDataInitialized = true
        }
    }
    
    /**
     * 持仓项点击事件
     */
    private fun onPositionItemClick(positionChange: PositionChange) {
        // lid is a string, and both empty and "0" mean no detail record.
        val lid = positionChange.lid
        
        // 检查是否有有效的lid
        if (lid.isEmpty() || lid == "0") {
            Toast.makeText(requireContext(), "该股票暂无详情数据", Toast.LENGTH_SHORT).show()
            return
        }
        
        // 跳转到股票详情页面
        val intent = Intent(requireContext(), StockDetailActivity::class.java)
        // A lid that is not numeric is sent as -1.
        intent.putExtra("lhbId", lid.toIntOrNull() ?: -1)
        intent.putExtra("stockName", positionChange.stockName)
        startActivity(intent)
        // Applies the same slide animation used when opening the VIP page.
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }
    
    /**
     * 显示/隐藏游资加载状态
     */
    internal fun showInvestorLoading(show: Boolean) {
        // GONE removes the indicator from layout, so it takes no space in the strip when hidden.
        investorLoadingIndicator.visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            // 显示加载时，滚动到头像容器的右侧，让用户看到加载指示器
            investorAvatarScrollView.post {
                // Scrolling to the container width goes past the range and is clamped, which lands
                // on the right end where the indicator sits.
                investorAvatarScrollView.smoothScrollTo(investorAvatarContainer.width, 0)
            }
        }
    }
    
    /**
     * 显示/隐藏持仓加载状态
     */
    internal fun showPositionLoading(show: Boolean) {
        positionLoadingIndicator.visibility = if (show) View.VISIBLE else View.GONE
    }
    
    /**
     * 检查登录状态
     * @param operationName 操作名称，用于日志记录和提示
     * @return true if 已登录，false if 未登录
     */
    private fun checkLoginStatus(operationName: String): Boolean {
        if (!userManager.isLoggedIn()) {
            // 检查Fragment是否已attach到Activity
            if (!isAdded) {
                // When detached, the method returns false silently, because requireContext would
                // throw.
                return false
            }
            Log.w("InvestorFragment", "用户未登录，操作：$operationName")
            // The operation name is built into the toast text, for example "请先登录后再关注".
            Toast.makeText(requireContext(), "请先登录后再${operationName}", Toast.LENGTH_SHORT).show()
            navigateToLogin()
            return false
        }
        return true
    }
    
    /**
     * 处理API响应，检查是否需要重新登录
     * @param response API响应
     * @param operationName 操作名称，用于日志记录
     * @return true if 正常响应，false if 需要重新登录
     */
    @Throws(IOException::class)
    internal fun <T> handleUnauthorizedResponse(response: retrofit2.Response<T>, operationName: String): Boolean {
        // A 401 logs the user out and opens login, so callers should drop the response when this
        // returns false.
        if (response.code() == 401) {
            Log.w("InvestorFragment", "收到401未授权响应，操作：$operationName")
            
            // 检查Fragment是否已attach到Activity
            if (!isAdded) {
                // Detached fragments skip logout and navigation, because requireContext would
                // throw.
                return false
            }
            
            // 自动登出并跳转到登录页面
            userManager.logout()
            Toast.makeText(requireContext(), "登录已过期，请重新登录", Toast.LENGTH_SHORT).show()
            navigateToLogin()
            return false
        }
        
        // 检查响应体中的错误信息
        if (!response.isSuccessful) {
            // errorBody().string() consumes the body and can throw IOException, which the @Throws
            // annotation declares. Callers cannot read the error body again afterwards.
            val errorBody = response.errorBody()?.string()
            // Only these three markers count as an expired login; any other failure body falls
            // through.
            if (errorBody != null && (errorBody.contains("未授权") || errorBody.contains("Unauthenticated") || errorBody.contains("unauthorized"))) {
                Log.w("InvestorFragment", "响应体中包含未授权标识，操作：$operationName")
                
                // 检查Fragment是否已attach到Activity
                if (!isAdded) {
                    return false
                }
                
                userManager.logout()
                Toast.makeText(requireContext(), "登录已过期，请重新登录", Toast.LENGTH_SHORT).show()
                navigateToLogin()
                return false
            }
        }
        
        // True means no authorization failure was detected, which also covers other unsuccessful
        // responses. Callers still have to check isSuccessful.
        return true
    }
    
    /**
     * 跳转到登录页面
     */
    private fun navigateToLogin() {
        // Navigation is skipped when detached, because requireContext would throw.
        if (isAdded && context != null) {
            try {
                val intent = Intent(requireContext(), LoginActivity::class.java)
                // FLAG_ACTIVITY_CLEAR_TOP reuses a LoginActivity already in the task and closes
                // the activities above it.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            } catch (e: Exception) {
                Log.e("InvestorFragment", "跳转登录页面失败", e)
            }
        } else {
            Log.w("InvestorFragment", "Fragment未attach或context为null，取消登录跳转")
        }
    }
    
    /**
     * 显示VIP权限不足提示弹窗
     */
    private fun showVipRequiredDialog() {
        // When detached, no dialog is shown and nothing is logged.
        if (isAdded && context != null) {
            AlertDialog.Builder(requireContext())
                .setTitle("VIP专属功能")
                .setMessage("开通VIP可查看完整游资数据")
                .setPositiveButton("立即开通") { dialog, _ ->
                    dialog.dismiss()
                    // 跳转到VIP订阅页面
                    navigateToVipSubscribe()
                }
                .setNegativeButton("稍后再说") { dialog, _ ->
                    dialog.dismiss()
                }
                .setCancelable(true)
                .show()
        }
    }
    
    /**
     * 跳转到VIP订阅页面
     */
    private fun navigateToVipSubscribe() {
        // The same attachment check as navigateToLogin. A failed start is logged and reported with
        // a toast.
        if (isAdded && context != null) {
            try {
                val intent = Intent(requireContext(), VipSubscribeActivity::class.java)
                startActivity(intent)
                requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            } catch (e: Exception) {
                Log.e("InvestorFragment", "跳转VIP订阅页面失败", e)
                Toast.makeText(requireContext(), "无法打开VIP订阅页面", Toast.LENGTH_SHORT).show()
            }
        } else {
            Log.w("InvestorFragment", "Fragment未attach或context为null，取消VIP订阅跳转")
        }
    }
}
