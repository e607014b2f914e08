/*
 * Shows a paged, sortable stock ranking list. Subclasses supply the category and do the actual
 * loading through refreshData() and loadMoreData(). The base class creates the RecyclerView and
 * its adapter around stockDataList, which both share, and asks for more data when a downward
 * scroll gets near the end of the list. Tapping a header changes the sort field or direction and
 * then calls refreshData(). Subclasses are expected to update the paging flags and call
 * notifyDataLoadComplete() when a load ends, so that any stored callback and any pending refresh
 * can run.
 */
package com.lanvaro.longhubang.ui.home

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.data.StockData
import com.lanvaro.longhubang.databinding.FragmentBaseRankingBinding
import com.lanvaro.longhubang.ui.detail.StockDetailActivity

/**
 * 排行Fragment的基类
 * 抽取公共逻辑：页面结构、适配器管理、滚动监听、排序处理等
 * 子类只需要实现：category属性、loadMoreData()、refreshData()方法
 */
abstract class BaseRankingFragment : Fragment() {

    /**
     * Set only between onCreateView and onDestroyView, so reading binding outside that window
     * throws a NullPointerException.
     */
    protected var _binding: FragmentBaseRankingBinding? = null
    protected val binding get() = _binding!!
    
    protected lateinit var stockListAdapter: StockListAdapter
    protected lateinit var stockRecyclerView: RecyclerView
    /**
     * The adapter is given this same list instance, so subclasses change it in place and must
     * notify stockListAdapter after every change.
     */
    protected val stockDataList = mutableListOf<StockData>()
    
    // 分页与刷新状态（可访问）
    var currentPage = 1
        protected set
    protected var isLoading = false
    protected var isLoadingMore = false
    /**
     * The base class only reads and clears this flag, in notifyDataLoadComplete, so a subclass
     * must set it when a refresh request arrives during a load.
     */
    protected var refreshPending = false // 刷新中又要求刷新（如切换排序）
    /**
     * The scroll listener triggers loadMoreData only while this is true, and the reset methods set
     * it back to true.
     */
    protected var hasMoreData = true
    
    // 分页设置（可访问）
    val perPage = 20
    
    // 排序相关（可访问）
    var currentSortField = "netAmount" // 默认按净买入排序
        protected set
    var currentSortDirection = "desc" // desc=降序, asc=升序
        protected set
    
    // 表头相关
    protected lateinit var headerChangePercent: TextView
    protected lateinit var headerNetBuy: TextView
    
    // 日期相关
    var selectedDateRange = "今日"
    
    // 标记：是否需要在onResume时刷新
    private var needsRefresh = false
    
    // 抽象属性：子类需要实现
    abstract val category: String
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentBaseRankingBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        initStockList()
        initHeaderClickEvents()
        
        // 只有在数据为空时才首次加载
        if (stockDataList.isEmpty()) {
            // Posting waits until the view is attached and laid out. The checks are repeated
            // because the fragment may be detached, or data may have arrived, before the runnable
            // runs.
            view.post {
                if (isAdded && stockDataList.isEmpty()) {
                    refreshData()
                }
            }
        }
    }
    
    override fun onResume() {
        super.onResume()
        
        // 如果需要刷新且数据为空，执行刷新
        if (needsRefresh && stockDataList.isEmpty()) {
            Log.d("BaseRankingFragment", "$category - onResume检测到需要刷新，开始加载数据")
            // Clearing the flag before refreshData() means a second onResume cannot start a
            // duplicate load.
            needsRefresh = false
            refreshData()
        }
    }
    
    /**
     * 初始化RecyclerView
     */
    private fun initStockList() {
        stockRecyclerView = binding.stockList
        stockRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        
        // 创建适配器
        stockListAdapter = StockListAdapter(requireContext(), stockDataList)
        // category is read here, so a subclass's value must already be available when the view is
        // created.
        stockListAdapter.selectedCategory = category // 设置当前选中的类别
        stockRecyclerView.adapter = stockListAdapter
        
        // 设置非固定大小与缓存数量
        stockRecyclerView.setHasFixedSize(false)
        stockRecyclerView.setItemViewCacheSize(20)
        
        // 设置点击回调
        stockListAdapter.setOnItemClickListener { stockData ->
            navigateToStockDetail(stockData)
        }
        
        // 添加分割线
        stockRecyclerView.addItemDecoration(
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        )
        
        // 添加滚动监听，实现无限滚动
        stockRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                
                // 只在向下滚动时才检查是否需要加载更多
                if (dy <= 0) return
                
                // This cast holds because initStockList installs a LinearLayoutManager.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                
                // 检查是否需要加载更多
                if (!isLoading && !isLoadingMore && hasMoreData) {
                    // 距离末尾还剩3条时提前触发加载
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - 3) {
                        // For example, with first visible item 10, 8 visible and 20 total, 10 + 8
                        // = 18 is at least 20 - 3 = 17, so the next page is requested.
                        loadMoreData()
                    }
                }
            }
        })
    }
    
    /**
     * 初始化表头点击事件
     */
    private fun initHeaderClickEvents() {
        val headerBinding = binding.stockListHeader
        headerChangePercent = headerBinding.headerChangePercent
        headerNetBuy = headerBinding.headerNetBuy
        
        // 涨跌幅点击
        headerChangePercent.setOnClickListener {
            // Tapping the active column flips the direction. Switching to this column starts
            // ascending, so the first tap on change percent gives asc and a second tap gives desc.
            if (currentSortField == "changePercent") {
                // 切换排序方向
                currentSortDirection = if (currentSortDirection == "asc") "desc" else "asc"
            } else {
                currentSortField = "changePercent"
                currentSortDirection = "asc" // 涨跌幅默认升序
            }
            updateHeaderIndicators()
            // Always refreshes, even during a load, so any overlap has to be handled by the
            // subclass's refreshData, for example through refreshPending.
            refreshData()
        }
        
        // 净买入点击
        headerNetBuy.setOnClickListener {
            if (currentSortField == "netAmount") {
                // 切换排序方向
                currentSortDirection = if (currentSortDirection == "asc") "desc" else "asc"
            } else {
                currentSortField = "netAmount"
                currentSortDirection = "desc" // 净买入默认降序
            }
            updateHeaderIndicators()
            refreshData()
        }
    }
    
    /**
     * 更新表头指示器（箭头）
     */
    private fun updateHeaderIndicators() {
        // 清除所有箭头
        headerChangePercent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        headerNetBuy.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        
        // 根据排序方向设置箭头
        val arrowRes = if (currentSortDirection == "asc") R.drawable.ic_arrow_up else R.drawable.ic_arrow_down
        
        // With no else branch, any other sort field leaves both headers without an arrow.
        when (currentSortField) {
            "changePercent" -> {
                headerChangePercent.setCompoundDrawablesWithIntrinsicBounds(0, 0, arrowRes, 0)
            }
            "netAmount" -> {
                headerNetBuy.setCompoundDrawablesWithIntrinsicBounds(0, 0, arrowRes, 0)
            }
        }
    }
    
    /**
     * 重置分页状态
     */
    protected fun resetPagination() {
        // Unlike clearDataAndMarkNeedsRefresh, this does not schedule a refresh, and it leaves
        // isLoading and isLoadingMore unchanged.
        currentPage = 1
        hasMoreData = true
        stockDataList.clear()
        // The guard allows this to run before onViewCreated has created the adapter.
        if (::stockListAdapter.isInitialized) {
            stockListAdapter.notifyDataSetChanged()
        }
    }
    
    /**
     * 清空数据并标记需要刷新
     */
    fun clearDataAndMarkNeedsRefresh() {
        Log.d("BaseRankingFragment", "$category - 清空数据并标记需要刷新")
        currentPage = 1
        hasMoreData = true
        stockDataList.clear()
        if (::stockListAdapter.isInitialized) {
            stockListAdapter.notifyDataSetChanged()
        }
        // This flag only takes effect in onResume, and only if the list is still empty then.
        needsRefresh = true
    }
    
    // 数据加载完成回调
    private var onDataLoadCompleteCallback: (() -> Unit)? = null
    
    /**
     * 刷新数据并在完成时执行回调
     */
    fun refreshDataWithCallback(onComplete: (() -> Unit)? = null) {
        // Each call overwrites any earlier callback that has not fired yet, so that callback is
        // dropped and never runs.
        onDataLoadCompleteCallback = onComplete
        refreshData()
    }
    
    /**
     * 通知数据加载完成（子类在数据加载完成后调用）
     */
    protected fun notifyDataLoadComplete() {
        // The callback is cleared before any pending refresh starts, so it runs once, and the
        // follow-up refresh finishes without one.
        onDataLoadCompleteCallback?.invoke()
        onDataLoadCompleteCallback = null
        // 加载中又要求了刷新（如切换排序、日期或筛选）：按新的条件再刷新
        if (refreshPending) {
            refreshPending = false
            refreshData()
        }
    }
    
    /**
     * 跳转到股票详情页
     */
    private fun navigateToStockDetail(stockData: StockData) {
        val intent = Intent(requireContext(), StockDetailActivity::class.java)
        // A missing id is sent as -1.
        val lhbId = stockData.id ?: -1
        intent.putExtra("lhbId", lhbId)
        intent.putExtra("stockName", stockData.stockName)
        Log.d("BaseRankingFragment", "传递参数 - lhbId: $lhbId, stockName: ${stockData.stockName}")
        startActivity(intent)
        // 设置页面切换动画：从右向左滑动
        requireActivity().overridePendingTransition(
            R.anim.slide_in_right,
            R.anim.slide_out_left
        )
    }
    
    // 抽象方法：子类需要实现
    /**
     * 加载更多数据
     */
    abstract fun loadMoreData()
    
    /**
     * 刷新数据
     */
    abstract fun refreshData()
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view tree. The fragment object and stockDataList may outlive it, which is
        // why onViewCreated only loads when the list is empty.
        _binding = null
    }
}
