/*
 * Shows the institution ranking list for the "机构榜" category. Every load requires a login, and
 * pages after the first require a VIP account. refreshData fetches on the IO dispatcher, converts
 * rows on the Default dispatcher, replaces stockDataList on the main thread and mirrors it into
 * FragmentDataCache. loadMoreData appends later pages with range inserts. Both paths share the
 * inherited flags isLoading, isLoadingMore, hasMoreData and currentPage, which stop overlapping
 * requests. A 401 code or an unauthorized marker in an error body logs the user out and opens
 * LoginActivity. onViewCreated must run first, because it sets userManager, which every login
 * check reads.
 */
package com.lanvaro.longhubang.ui.institution

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.cache.FragmentDataCache
import com.lanvaro.longhubang.data.toStockData
import com.lanvaro.longhubang.ui.auth.LoginActivity
import com.lanvaro.longhubang.ui.home.BaseRankingFragment
import com.lanvaro.longhubang.ui.my.VipSubscribeActivity
import com.lanvaro.longhubang.utils.UserManager
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

class InstitutionFragment : BaseRankingFragment() {

    override val category: String = "机构榜"

    /**
     * Minimum amount picked in the filter dialog, where null means no limit. Only 10_000_000,
     * 50_000_000 and 100_000_000 map back to a dialog choice, and any other value shows as "不限".
     */
    var currentAmountFilter: Long? = null
    
    // 用户管理器
    private lateinit var userManager: UserManager
    
    // VIP升级对话框引用，防止重复弹出
    private var vipUpgradeDialog: AlertDialog? = null

    /**
     * userManager is assigned before the first checkLoginStatus call, because reading the lateinit
     * field earlier would throw. Data then comes from the current list, the cache, or a deferred
     * refresh, in that order.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化用户管理器
        userManager = UserManager.getInstance(requireContext())

        (activity as? AppCompatActivity)?.supportActionBar?.title = getString(R.string.institution)

        setupMenu()
        
        // 检查登录状态
        if (!checkLoginStatus("查看机构龙虎榜")) {
            // Hides rows left over from a logged-in session. checkLoginStatus has already shown
            // the toast and started the login screen.
            stockDataList.clear()
            stockListAdapter.notifyDataSetChanged()
            return
        }
        
        // 从缓存恢复数据
        if (stockDataList.isEmpty() && FragmentDataCache.hasInstitutionData()) {
            // Restores only into an empty list, so rows kept by this instance are never duplicated
            // by the cached copy.
            android.util.Log.d("InstitutionFragment", "onViewCreated: 从缓存恢复数据")
            val cachedData = FragmentDataCache.getInstitutionData()
            stockDataList.addAll(cachedData)
            stockListAdapter.notifyDataSetChanged()
            android.util.Log.d("InstitutionFragment", "onViewCreated: 恢复了 ${cachedData.size} 条数据")
        }
        
        if (stockDataList.isEmpty()) {
            android.util.Log.d("InstitutionFragment", "onViewCreated: 数据列表为空，准备加载数据")
            // The refresh is deferred to the view's message queue. The check is repeated because
            // the fragment may be detached, or rows may arrive, before the posted block runs.
            view.post {
                if (isAdded && stockDataList.isEmpty()) {
                    refreshData()
                }
            }
        } else {
            android.util.Log.d("InstitutionFragment", "onViewCreated: 数据已加载（${stockDataList.size}条），跳过重复加载")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The identity hash tells apart fragment instances in the log, matching the one printed in
        // onDestroy.
        android.util.Log.d("InstitutionFragment", "onCreate: Fragment实例=${System.identityHashCode(this)}")
    }

    private fun setupMenu() {
        // Tied to viewLifecycleOwner with RESUMED, so the menu exists only while the view is
        // resumed. It is removed with the view, and a recreated view does not stack providers.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                // Clears the menu before inflating, so only the items from institution_menu remain
                // in it.
                menu.clear()
                menuInflater.inflate(R.menu.institution_menu, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                // Returning false for other items lets the activity or other providers handle
                // them.
                return when (menuItem.itemId) {
                    R.id.action_amount_filter -> {
                        showAmountFilterDialog()
                        true
                    }
                    else -> false
                }
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    private fun showAmountFilterDialog() {
        // 检查登录状态
        if (!checkLoginStatus("使用筛选功能")) {
            return
        }
        val amountOptions = arrayOf("不限", "大于1000万", "大于5000万", "大于1亿")
        // Maps the stored filter back to a list index, for example 50_000_000 gives 2. null or an
        // unknown value gives 0.
        val currentSelection = when (currentAmountFilter) {
            10000000L -> 1
            50000000L -> 2
            100000000L -> 3
            else -> 0
        }
        AlertDialog.Builder(requireContext())
            .setTitle("金额筛选")
            .setSingleChoiceItems(amountOptions, currentSelection) { dialog, which ->
                val filterValue: Long? = when (which) {
                    // Each value equals its label: 1000万 is 10_000_000, 5000万 is 50_000_000, 1亿 is
                    // 100_000_000.
                    1 -> 10_000_000L
                    2 -> 50_000_000L
                    3 -> 100_000_000L
                    else -> null
                }
                // Stored before refreshData, so the new request is made after the filter has
                // changed.
                currentAmountFilter = filterValue
                val message = when (filterValue) {
                    null -> "已显示全部数据"
                    10_000_000L -> "已筛选大于1000万数据"
                    50_000_000L -> "已筛选大于5000万数据"
                    100_000_000L -> "已筛选大于1亿数据"
                    else -> "筛选完成"
                }
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                // 筛选条件改变后清除缓存并重新加载
                FragmentDataCache.clearInstitutionData()
                // Runs even when the same option is picked again. The cache was cleared just
                // before, so a later onViewCreated cannot restore rows fetched under the old
                // filter.
                refreshData()
                // Picking an item closes the dialog at once; there is no confirm button.
                dialog.dismiss()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    override fun refreshData() {
        // 检查登录状态
        if (!checkLoginStatus("刷新数据")) {
            return
        }
        
        // 防止重复调用：如果正在加载中，跳过重复请求
        if (isLoading) {
            // Marks that a refresh was asked for during a running load. This class never reads
            // refreshPending itself.
            android.util.Log.d("InstitutionFragment", "刷新数据：正在加载中，完成后再刷新")
            refreshPending = true
            return
        }
        
        // 检查视图是否已创建
        if (view == null || !isAdded) {
            // view is null before onCreateView and after onDestroyView, and viewLifecycleOwner
            // below would throw in those states.
            android.util.Log.w("InstitutionFragment", "刷新数据：视图未创建或Fragment未添加")
            return
        }
        
        // Set synchronously before the coroutine starts, so a second call in the same frame takes
        // the pending branch instead of starting another request.
        isLoading = true
        val startTime = System.currentTimeMillis()
        // Pagination is reset before the request is launched, and before the log line, so the
        // logged page is the value after the reset.
        resetPagination()

        android.util.Log.d("InstitutionFragment", "开始刷新数据 - page: $currentPage, perPage: $perPage, sort: $currentSortField, direction: $currentSortDirection, date: $selectedDateRange")

        // The coroutine belongs to the view lifecycle. Destroying the view cancels it, which lands
        // in the CancellationException branch and then in finally.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // 在IO线程中执行网络请求，确保不阻塞UI
                val requestStartTime = System.currentTimeMillis()
                // The closure receives this fragment and runs on the IO dispatcher. Its Response
                // result is read back on the main thread.
                val response = withContext(
                    Dispatchers.IO,
                    InstitutionFragmentRefreshDataResponseClosure1x1(this@InstitutionFragment)
                )
                val requestTime = System.currentTimeMillis() - requestStartTime
                android.util.Log.d("InstitutionFragment", "网络请求耗时: ${requestTime}ms")
                
                // 检查Fragment是否还存活
                if (!isAdded) {
                    // The fragment can be detached while the request is suspended. Toasts and list
                    // updates are skipped in that case.
                    android.util.Log.w("InstitutionFragment", "请求返回时Fragment已移除")
                    return@launch
                }

                android.util.Log.d("InstitutionFragment", "API响应 - isSuccessful: ${response.isSuccessful}, code: ${response.code()}")
                
                // 检查401未授权响应
                if (!handleUnauthorizedResponse(response, "获取机构数据")) {
                    // Login handling has already happened in handleUnauthorizedResponse. finally
                    // still clears isLoading.
                    return@launch
                }
                
                if (response.isSuccessful) {
                    val apiResponse = response.body()
                    android.util.Log.d("InstitutionFragment", "响应Body - success: ${apiResponse?.success}, data size: ${apiResponse?.data?.size}")
                    if (apiResponse != null && apiResponse.success) {
                        val transformStartTime = System.currentTimeMillis()
                        // A null data field counts as an empty list, so an empty successful reply
                        // still clears the displayed list below.
                        val dataList = apiResponse.data ?: emptyList()
                        android.util.Log.d("InstitutionFragment", "获取到 ${dataList.size} 条机构数据")

                        // 详细数据验证
                        if (dataList.isEmpty()) {
                            android.util.Log.w("InstitutionFragment", "数据为空，可能是日期范围内无数据")
                            context?.let {
                                Toast.makeText(it, "暂无机构数据", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            // 验证第一条数据
                            dataList.firstOrNull()?.let { firstItem ->
                                android.util.Log.d("InstitutionFragment", "第一条数据: id=${firstItem.id}, name=${firstItem.name}, code=${firstItem.code}, netAmount=${firstItem.netAmount}")
                            }
                        }

                        // 在后台线程中转换数据
                        val transformedData = withContext(
                            Dispatchers.Default,
                            InstitutionFragmentRefreshDataNewDataClosure1x1(dataList)
                        )
                        // The interval also covers the empty-data toast and the first-row log, not
                        // only the conversion.
                        val transformTime = System.currentTimeMillis() - transformStartTime
                        android.util.Log.d("InstitutionFragment", "数据转换耗时: ${transformTime}ms, 转换后数据: ${transformedData.size} 条")

                        // UI更新在主线程执行
                        val uiUpdateStartTime = System.currentTimeMillis()
                        // The list's contents are replaced in place rather than the list being
                        // reassigned.
                        stockDataList.clear()
                        stockDataList.addAll(transformedData)

                        // 数据已变，立即通知适配器（不用post，免得列表在通知前按新数据排版）
                        stockListAdapter.notifyDataSetChanged()
                        val uiUpdateTime = System.currentTimeMillis() - uiUpdateStartTime
                        android.util.Log.d("InstitutionFragment", "UI更新耗时: ${uiUpdateTime}ms")
                        android.util.Log.d("InstitutionFragment", "stockDataList当前大小: ${stockDataList.size}")

                        // A full page suggests more rows may follow. With perPage 20, 20 rows
                        // gives true and 19 gives false.
                        hasMoreData = transformedData.size >= perPage
                        android.util.Log.d("InstitutionFragment", "是否有更多数据: $hasMoreData")
                        
                        // 同步数据到缓存
                        FragmentDataCache.saveInstitutionData(stockDataList)
                    } else {
                        // A successful HTTP status with a null body, or success false, ends up
                        // here. The list keeps its previous rows.
                        android.util.Log.e("InstitutionFragment", "API返回success=false")
                        context?.let {
                            Toast.makeText(it, "获取机构数据失败: API返回失败", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    // Read for the log only; the user sees just the status code.
                    val errorBody = response.errorBody()?.string()
                    android.util.Log.e("InstitutionFragment", "请求失败 - code: ${response.code()}, errorBody: $errorBody")
                    context?.let {
                        Toast.makeText(it, "获取机构数据失败: HTTP ${response.code()}", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                // Cancellation is only logged and never shown to the user.
                android.util.Log.d("InstitutionFragment", "网络请求被取消: ${e.message}")
            } catch (e: Exception) {
                android.util.Log.e("InstitutionFragment", "网络请求异常", e)
                e.printStackTrace()
                val message = "网络错误: ${e.message}"
                context?.let {
                    Toast.makeText(it, message, Toast.LENGTH_SHORT).show()
                }
            } finally {
                // finally runs after every outcome, including the early returns and cancellation,
                // so isLoading never stays true.
                isLoading = false
                // Called once per refresh, whether it succeeded or not.
                notifyDataLoadComplete()
                val totalTime = System.currentTimeMillis() - startTime
                android.util.Log.d("InstitutionFragment", "数据加载完成 - 总耗时: ${totalTime}ms")
            }
        }
    }

    /**
     * Each gate returns before any flag or page change, so a refused call leaves all pagination
     * state untouched.
     */
    override fun loadMoreData() {
        // 检查登录状态
        if (!checkLoginStatus("加载更多数据")) {
            return
        }

        // 检查VIP状态
        if (!userManager.isVipUser()) {
            // Non-VIP users are limited to the rows from refreshData. Each scroll to the end asks
            // again, but showVipUpgradeDialog shows at most one dialog at a time.
            showVipUpgradeDialog()
            return
        }

        if (isLoadingMore || !hasMoreData) {
            android.util.Log.d("InstitutionFragment", "加载更多：isLoadingMore=$isLoadingMore, hasMoreData=$hasMoreData")
            return
        }

        // 检查视图是否已创建
        if (view == null || !isAdded) {
            android.util.Log.w("InstitutionFragment", "加载更多：视图未创建或Fragment未添加")
            return
        }

        // Set before launching, so a second trigger before the coroutine runs is rejected by the
        // check above.
        isLoadingMore = true
        stockListAdapter.setLoadingMore(true)
        // The page is advanced before the request and captured in page, so a failure can undo
        // exactly this step.
        currentPage += 1
        val page = currentPage

        android.util.Log.d("InstitutionFragment", "加载更多 - page: $currentPage")

        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // 在IO线程中执行网络请求
                val response = withContext(
                    Dispatchers.IO,
                    InstitutionFragmentLoadMoreDataResponseClosure1x1(this@InstitutionFragment)
                )

                // 检查Fragment是否还存活
                if (!isAdded) {
                    android.util.Log.w("InstitutionFragment", "加载更多：请求返回时Fragment已移除")
                    return@launch
                }
                // If currentPage moved while this request was in flight, the result belongs to an
                // older list and is dropped. The page is not rolled back then, and finally still
                // clears isLoadingMore.
                if (page != currentPage) return@launch // 期间已刷新（如切换排序），丢弃旧的一页

                android.util.Log.d("InstitutionFragment", "加载更多响应 - isSuccessful: ${response.isSuccessful}")

                // 检查401未授权响应
                if (!handleUnauthorizedResponse(response, "加载更多数据")) {
                    // Rolling back means the next scroll asks for the same page again.
                    if (page == currentPage) currentPage--
                    return@launch
                }

                if (response.isSuccessful) {
                    val apiResponse = response.body()
                    if (apiResponse != null && apiResponse.success) {
                        val dataList = apiResponse.data ?: emptyList()
                        // Unlike refreshData, this conversion runs on the main thread.
                        val transformedData = dataList.map { it.toStockData() }
                        android.util.Log.d("InstitutionFragment", "加载更多获取到 ${transformedData.size} 条数据")

                        if (transformedData.isNotEmpty()) {
                            // Insert position is the size before appending. With 20 rows and 20
                            // new ones, the inserted range is 20 to 39.
                            val positionStart = stockDataList.size
                            stockDataList.addAll(transformedData)
                            
                            // 数据已变，立即通知适配器（不用post，免得列表在通知前按新数据排版）
                            stockListAdapter.notifyItemRangeInserted(positionStart, transformedData.size)
                            android.util.Log.d("InstitutionFragment", "已插入数据到位置 $positionStart，当前总数: ${stockDataList.size}")
                        }

                        // Updated even when no rows came back. An empty page sets it to false and
                        // shows "已加载全部数据".
                        hasMoreData = transformedData.size >= perPage
                        android.util.Log.d("InstitutionFragment", "是否有更多数据: $hasMoreData")

                        if (!hasMoreData) {
                            context?.let {
                                Toast.makeText(it, "已加载全部数据", Toast.LENGTH_SHORT).show()
                            }
                        }
                    } else {
                        // An empty or unsuccessful body undoes the page step, like an HTTP error.
                        if (page == currentPage) currentPage--
                        android.util.Log.e("InstitutionFragment", "加载更多失败 - code: ${response.code()}")
                        context?.let {
                            Toast.makeText(it, "加载更多数据失败", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    if (page == currentPage) currentPage--
                    android.util.Log.e("InstitutionFragment", "加载更多失败 - code: ${response.code()}")
                    context?.let {
                        Toast.makeText(it, "加载更多数据失败", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Any exception undoes the page step, but only if no other change to currentPage
                // happened meanwhile.
                if (page == currentPage) currentPage--
                android.util.Log.e("InstitutionFragment", "加载更多异常", e)
                e.printStackTrace()
                context?.let {
                    Toast.makeText(it, "网络异常: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            } finally {
                // Always clears the loading flag and the adapter's loading footer, on every path.
                isLoadingMore = false
                stockListAdapter.setLoadingMore(false)
                android.util.Log.d("InstitutionFragment", "加载更多完成")
            }
        }
    }
    
    /**
     * 检查登录状态
     * @param operationName 操作名称，用于提示信息
     * @return true表示已登录，false表示未登录
     */
    private fun checkLoginStatus(operationName: String): Boolean {
        // Returns false for a logged-out user in every case, but shows the toast and opens login
        // only while the fragment is added.
        if (!userManager.isLoggedIn()) {
            if (!isAdded) {
                return false
            }
            android.util.Log.w("InstitutionFragment", "用户未登录，操作：$operationName")
            // The prompt is "请先登录后再" followed by operationName, for example "请先登录后再刷新数据".
            Toast.makeText(requireContext(), "请先登录后再$operationName", Toast.LENGTH_SHORT).show()
            navigateToLogin()
            return false
        }
        return true
    }
    
    /**
     * 处理401未授权响应
     * @param response 网络响应
     * @param operationName 操作名称，用于提示信息
     * @return true表示响应可继续处理，false表示未授权（已跳转登录）或Fragment已移除
     */
    @Throws(IOException::class)
    private fun <T> handleUnauthorizedResponse(response: retrofit2.Response<T>, operationName: String): Boolean {
        // Two signals count as unauthorized: a 401 status, or a failed response whose error body
        // holds a marker.
        if (response.code() == 401) {
            android.util.Log.w("InstitutionFragment", "收到401未授权响应，操作：$operationName")
            if (!isAdded) {
                return false
            }
            // The user is logged out before navigation, so checks made after returning to this
            // screen see a logged-out state.
            userManager.logout()
            Toast.makeText(requireContext(), "登录已过期，请重新登录", Toast.LENGTH_SHORT).show()
            navigateToLogin()
            return false
        }
        // 检查失败响应的错误体中是否包含未授权相关标识
        if (!response.isSuccessful) {
            // Only failed responses are inspected, and OkHttp's string() consumes the body stream.
            val errorBody = response.errorBody()?.string()
            // Matching is case-sensitive, so only these three exact spellings trigger a logout.
            if (errorBody != null && (errorBody.contains("未授权") || errorBody.contains("Unauthenticated") || errorBody.contains("unauthorized"))) {
                android.util.Log.w("InstitutionFragment", "响应体中包含未授权标识，操作：$operationName")
                if (!isAdded) {
                    return false
                }
                userManager.logout()
                Toast.makeText(requireContext(), "登录已过期，请重新登录", Toast.LENGTH_SHORT).show()
                navigateToLogin()
                return false
            }
        }
        // True covers both successful responses and failures without a marker. Callers still check
        // isSuccessful themselves.
        return true
    }
    
    /**
     * 跳转到登录页面
     */
    private fun navigateToLogin() {
        // Starting an activity needs an attached fragment, and requireContext would throw without
        // one.
        if (!isAdded || context == null) {
            android.util.Log.w("InstitutionFragment", "Fragment未attach或context为null，取消登录跳转")
            return
        }
        try {
            val intent = Intent(requireContext(), LoginActivity::class.java)
            // If LoginActivity is already in the task, CLEAR_TOP finishes the activities above it
            // instead of stacking a new copy.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        } catch (e: Exception) {
            android.util.Log.e("InstitutionFragment", "跳转登录页面失败", e)
        }
    }
    
    /**
     * 显示VIP升级对话框
     */
    private fun showVipUpgradeDialog() {
        if (!isAdded || context == null) {
            android.util.Log.w("InstitutionFragment", "Fragment未attach或context为null，取消VIP升级对话框显示")
            return
        }
        
        // 如果已有对话框在显示，跳过重复弹出
        vipUpgradeDialog?.let { dialog ->
            if (dialog.isShowing) {
                // Repeated load-more triggers, such as scrolling to the end again, would otherwise
                // stack dialogs.
                android.util.Log.d("InstitutionFragment", "VIP升级对话框已显示，跳过重复弹出")
                return
            }
        }
        
        try {
            // The reference is kept so the isShowing check above and onDestroy can reach the
            // dialog.
            vipUpgradeDialog = AlertDialog.Builder(requireContext())
                .setTitle("VIP专属功能")
                .setMessage("开通VIP可查看完整数据\n\n当前您只能查看第一页数据，升级到VIP会员即可解锁全部机构龙虎榜数据，获得更全面的投资决策参考。")
                .setPositiveButton("立即开通") { dialog, _ ->
                    dialog.dismiss()
                    // Cleared before navigating, so a later call can show a new dialog even if
                    // dismissal callbacks have not run yet.
                    vipUpgradeDialog = null
                    navigateToVipSubscribe()
                }
                .setNegativeButton("暂不开通") { dialog, _ ->
                    dialog.dismiss()
                    vipUpgradeDialog = null
                }
                .setCancelable(true)
                .setOnDismissListener {
                    // Also covers closing by back press or an outside touch, which the buttons do
                    // not handle.
                    vipUpgradeDialog = null
                    android.util.Log.d("InstitutionFragment", "VIP升级对话框已关闭")
                }
                .show()
            android.util.Log.d("InstitutionFragment", "VIP升级对话框已显示")
        } catch (e: Exception) {
            android.util.Log.e("InstitutionFragment", "显示VIP升级对话框失败", e)
            // A failed show leaves no stale reference that could block later attempts.
            vipUpgradeDialog = null
        }
    }
    
    /**
     * 跳转到VIP订阅页面
     */
    private fun navigateToVipSubscribe() {
        if (!isAdded || context == null) {
            android.util.Log.w("InstitutionFragment", "Fragment未attach或context为null，取消VIP订阅页面跳转")
            return
        }
        try {
            // Starting the activity can throw, so errors are caught and logged instead of crashing
            // the fragment.
            val intent = Intent(requireContext(), VipSubscribeActivity::class.java)
            startActivity(intent)
        } catch (e: Exception) {
            android.util.Log.e("InstitutionFragment", "跳转VIP订阅页面失败", e)
        }
    }

    /**
     * The list is saved when the fragment is destroyed, so the next instance's onViewCreated can
     * restore it from FragmentDataCache.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 清理对话框
        vipUpgradeDialog?.dismiss()
        // Dismissing here means no dialog outlives the fragment; the dismiss listener would also
        // clear the reference.
        vipUpgradeDialog = null
        
        // Fragment销毁时保存数据到缓存
        if (stockDataList.isNotEmpty()) {
            android.util.Log.d("InstitutionFragment", "onDestroy: 保存数据到缓存, Fragment实例=${System.identityHashCode(this)}, stockDataList.size=${stockDataList.size}")
            // Saved only when the list has rows, so an empty list never overwrites a cached one.
            FragmentDataCache.saveInstitutionData(stockDataList)
        } else {
            android.util.Log.d("InstitutionFragment", "onDestroy: Fragment实例=${System.identityHashCode(this)}, stockDataList.size=${stockDataList.size}")
        }
    }

    companion object {
        private const val TAG = "InstitutionFragment"
    }
}
