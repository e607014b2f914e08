/*
 * Shows a paged list of bull investors fetched from the API, which only logged-in users can open,
 * with pull-to-refresh and scroll-triggered loading of more pages that is blocked for non-VIP
 * users. The list, the page counters and the initialized flag live in BullScatterViewModel, so
 * they survive view recreation, while isLoading and the VIP dialog belong to the fragment.
 * onViewCreated wires the views and listeners, then either fetches page one or rebinds the cached
 * list. refreshData and loadMoreBullScatters set currentPage and then call
 * loadBullScattersFromApi, which runs the request in lifecycleScope and writes results to both the
 * view model and the adapter.
 */
package com.lanvaro.longhubang.ui.bullscatter

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.ui.auth.LoginActivity
import com.lanvaro.longhubang.ui.my.VipSubscribeActivity
import com.lanvaro.longhubang.utils.UserManager
import kotlinx.coroutines.launch

/**
 * 牛散数据列表 Fragment
 */
class BullScatterFragment : Fragment() {

    /**
     * Obtained through viewModels(), so the list, page numbers and isDataInitialized outlive this
     * fragment's view and can be rebound in onViewCreated without refetching.
     */
    private val viewModel: BullScatterViewModel by viewModels()
    /**
     * Assigned in onViewCreated, which the lifecycle runs before onResume reads it.
     */
    private lateinit var userManager: UserManager

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: BullScatterAdapter
    
    /**
     * Blocks overlapping requests and gates the scroll trigger; it is set before the coroutine
     * launches and cleared only in its finally block.
     */
    private var isLoading = false
    /**
     * Kept so showVipDialog does not stack a second dialog; the dismiss listener clears it, and
     * onDestroyView dismisses it together with the view.
     */
    private var vipDialog: androidx.appcompat.app.AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 设置标题
        val actionBar = (activity as? AppCompatActivity)?.supportActionBar
        actionBar?.title = getString(R.string.bull_scatter)
        
        return inflater.inflate(R.layout.fragment_bull_scatter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userManager = UserManager.getInstance(requireContext())
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        recyclerView = view.findViewById(R.id.bullScatterRecyclerView)

        // 初始化 Adapter
        adapter = BullScatterAdapter()
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        // 设置点击事件
        adapter.setOnItemClickListener { bullScatter ->
            onBullScatterItemClick(bullScatter)
        }

        // 设置下拉刷新
        swipeRefreshLayout.setOnRefreshListener {
            refreshData()
        }

        // 设置加载更多监听器
        setupLoadMoreListener()

        // 检查登录状态（所有用户都需要登录）
        if (!checkLoginStatus()) {
            // 未登录，已经在 checkLoginStatus 中处理了跳转和提示
            return
        }

        // 检查是否是首次加载
        if (!viewModel.isDataInitialized) {
            // The flag is set as soon as the request is launched, so onResume does not start a
            // second fetch for the same first load.
            loadBullScattersFromApi()
            viewModel.isDataInitialized = true
        } else {
            // A recreated view rebinds the cached list with no network call.
            adapter.setData(viewModel.bullScatters)
        }
    }
    
    /**
     * 设置加载更多监听器
     */
    private fun setupLoadMoreListener() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                // Only downward scrolls count, so the first layout pass (where dy is 0) and upward
                // scrolls never trigger paging.
                if (layoutManager != null && dy > 0) {
                    val totalItemCount = layoutManager.itemCount
                    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                    
                    // 当滚动到距离底部 3 个 item 时触发加载更多
                    if (!isLoading && lastVisibleItemPosition >= totalItemCount - 3 && totalItemCount > 0) {
                        // Example: with 20 items loaded, a last visible position of 17 passes the
                        // threshold because 17 >= 20 - 3; isLoading keeps later scroll events from
                        // firing again while a page is in flight.
                        Log.d("BullScatterFragment", "触发加载更多检查")
                        
                        // 检查是否还有更多数据
                        if (viewModel.currentPage < viewModel.totalPages) {
                            // 检查VIP权限
                            if (!checkVipForLoadMore()) {
                                // A non-VIP user stops here and sees the dialog, and currentPage
                                // is left unchanged, so a later scroll near the bottom can show
                                // the dialog again once the first one is closed.
                                return
                            }
                            loadMoreBullScatters()
                        }
                    }
                }
            }
        })
    }

    /**
     * 检查登录状态
     */
    private fun checkLoginStatus(): Boolean {
        if (!userManager.isLoggedIn()) {
            Toast.makeText(requireContext(), "请先登录后查看牛散数据", Toast.LENGTH_LONG).show()
            navigateToLogin()
            // Also stops the spinner, because a pull-to-refresh may have started it before this
            // check fails.
            swipeRefreshLayout.isRefreshing = false
            return false
        }
        return true
    }
    
    /**
     * 跳转到登录页
     */
    private fun navigateToLogin() {
        val intent = Intent(requireContext(), LoginActivity::class.java)
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }
    
    /**
     * 检查VIP权限（用于加载更多）
     */
    private fun checkVipForLoadMore(): Boolean {
        if (!userManager.isVipUser()) {
            showVipDialog()
            return false
        }
        return true
    }
    
    /**
     * 显示VIP升级对话框
     */
    private fun showVipDialog() {
        // 如果对话框已经在显示，不再重复显示
        if (vipDialog?.isShowing == true) {
            return
        }
        
        vipDialog = androidx.appcompat.app.AlertDialog.Builder(requireContext())
            .setTitle("VIP专享功能")
            .setMessage("查看完整牛散数据是VIP专享功能。\n\n升级VIP可以：\n• 查看所有牛散数据\n• 获取更多投资建议\n• 享受更多专属权益")
            .setPositiveButton("立即开通") { dialog, _ ->
                dialog.dismiss()
                // 跳转到VIP订阅页
                startActivity(Intent(requireContext(), VipSubscribeActivity::class.java))
                activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
            .setNegativeButton("暂不开通") { dialog, _ ->
                dialog.dismiss()
            }
            .setCancelable(true)
            .setOnDismissListener {
                // Clearing the reference on every dismissal, whether by a button or by cancel,
                // lets the next showVipDialog build a fresh dialog.
                vipDialog = null  // 清除引用
            }
            .create()
        
        vipDialog?.show()
    }

    /**
     * 刷新数据
     */
    private fun refreshData() {
        if (!checkLoginStatus()) {
            return
        }
        
        // Resets to page one; totalPages keeps its old value until the response's pagination
        // overwrites it.
        viewModel.currentPage = 1
        viewModel.hasMoreData = true
        loadBullScattersFromApi(isLoadMore = false)
    }

    /**
     * 从 API 加载牛散数据（分页）
     */
    private fun loadBullScattersFromApi(isLoadMore: Boolean = false) {
        if (!checkLoginStatus()) {
            return
        }
        
        // 防止重复加载
        if (isLoading) {
            return
        }
        
        // Set before any async work, so a second call that arrives while this request is pending
        // returns at the check above.
        isLoading = true
        
        if (!isLoadMore) {
            swipeRefreshLayout.isRefreshing = true
        } else {
            adapter.setLoadingMore(true)
        }
        
        lifecycleScope.launch {
            var loaded = false
            try {
                // Asks for currentPage with a page size of 20; for load-more, loadMoreBullScatters
                // has already advanced currentPage to the wanted page.
                val response = ApiClient.apiService.getBullIncreases(viewModel.currentPage, 20)
                if (response.isSuccessful && response.body() != null) {
                    val apiResponse = response.body()!!
                    if (apiResponse.success) {
                        // A success with null data counts as an empty page, which still replaces
                        // the list on refresh; each item maps to BullScatterInfo, and reportDate
                        // falls back to end_date when repoter_date_name is null.
                        val bullData = apiResponse.data ?: emptyList()
                        
                        // 更新分页数据（分页数据在 pagination 字段中）
                        apiResponse.pagination?.let { pagination ->
                            viewModel.currentPage = pagination.current_page
                            // Server pagination overrides the local counters. For example,
                            // current_page 2 with last_page 5 leaves hasMoreData true, while 5 of
                            // 5 makes currentPage equal totalPages, and the scroll listener stops
                            // requesting.
                            viewModel.totalPages = pagination.last_page
                            viewModel.hasMoreData = viewModel.currentPage < viewModel.totalPages
                            Log.d("BullScatterFragment", "分页信息：当前页=${viewModel.currentPage}，总页数=${viewModel.totalPages}，还有更多=${viewModel.hasMoreData}")
                        }
                        
                        // 转换数据
                        val newBullScatters = bullData.map { bullIncreaseData ->
                            BullScatterInfo(
                                id = bullIncreaseData.bull_id,
                                name = bullIncreaseData.bull_name,
                                holdingCount = bullIncreaseData.stock_count,
                                reportDate = bullIncreaseData.repoter_date_name ?: bullIncreaseData.end_date
                            )
                        }
                        
                        // 更新数据
                        if (isLoadMore) {
                            // Load-more appends to both the view-model list and the adapter, which
                            // keeps them in step so a recreated view can rebind the full list.
                            viewModel.bullScatters.addAll(newBullScatters)
                            adapter.addData(newBullScatters)
                        } else {
                            // Refresh replaces the cached list in place, then hands that same list
                            // to the adapter.
                            viewModel.bullScatters.clear()
                            viewModel.bullScatters.addAll(newBullScatters)
                            adapter.setData(viewModel.bullScatters)
                        }
                        
                        Log.d("BullScatterFragment", "加载成功：${newBullScatters.size}条数据，page=${viewModel.currentPage}/${viewModel.totalPages}")
                        // Reached only on a fully successful response. The finally block uses this
                        // flag: if load-more had moved currentPage from 2 to 3 and page 3 fails,
                        // it drops back to 2, and the next scroll asks for page 3 again.
                        loaded = true
                    } else {
                        // Both failure branches report the HTTP status text from
                        // response.message().
                        Toast.makeText(
                            requireContext(),
                            "加载失败：${response.message()}",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        requireContext(),
                        "加载失败：${response.message()}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                // 协程被取消，不显示错误提示
                Log.d("BullScatterFragment", "网络请求被取消: ${e.message}")
            } catch (e: Exception) {
                // The cancellation catch comes first because CancellationException is an Exception
                // and would otherwise reach this toast, for example when lifecycleScope is
                // cancelled as the fragment is destroyed.
                e.printStackTrace()
                Toast.makeText(
                    requireContext(),
                    "网络错误：${e.message}",
                    Toast.LENGTH_SHORT
                ).show()
            } finally {
                // 加载更多失败时回退页码，下次重新请求这一页
                if (isLoadMore && !loaded) viewModel.currentPage--
                isLoading = false
                // Runs on success, failure and cancellation, so the spinner and the footer are
                // always reset and later pulls can trigger again.
                swipeRefreshLayout.isRefreshing = false
                adapter.setLoadingMore(false)
            }
        }
    }
    
    /**
     * 加载更多数据
     */
    private fun loadMoreBullScatters() {
        if (!checkLoginStatus()) {
            return
        }
        
        if (viewModel.currentPage < viewModel.totalPages) {
            // Advances the page before the request; loadBullScattersFromApi reads the new value
            // and undoes the increment if that page fails to load.
            viewModel.currentPage++
            loadBullScattersFromApi(isLoadMore = true)
        }
    }

    /**
     * 点击牛散项
     */
    private fun onBullScatterItemClick(bullScatter: BullScatterInfo) {
        if (!checkLoginStatus()) {
            return
        }
        
        // 跳转到牛散详情页
        val intent = Intent(requireContext(), BullScatterDetailActivity::class.java).apply {
            putExtra("bullId", bullScatter.id)
            putExtra("bullName", bullScatter.name)
        }
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    override fun onResume() {
        super.onResume()
        
        // 如果数据未初始化且用户已登录，加载数据
        if (!viewModel.isDataInitialized) {
            // Covers the return from LoginActivity: onViewCreated returned early while the user
            // was logged out, so the first fetch happens here once login succeeds.
            if (userManager.isLoggedIn()) {
                loadBullScattersFromApi()
                viewModel.isDataInitialized = true
            }
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // 清理Dialog引用
        vipDialog?.dismiss()
        vipDialog = null
    }
}
