/*
 * Shows the home screen: market overview totals for a chosen trading date, a horizontal strip of
 * date labels, and a tabbed pager of ranking pages. The first time the view is created, trading
 * dates are fetched from the API; if that fails, the last 20 calendar days are built locally. One
 * label is made per date and the first is selected. Selecting a label reloads the overview totals
 * and passes the formatted date to the loaded ranking child fragments. recentDates,
 * selectedDateLabelIndex and selectedDateRange live on the fragment rather than the view, so the
 * labels can be rebuilt when the view is recreated. Users who are not VIP can open only the first
 * date; any other choice opens a dialog that leads to login or subscription.
 */
package com.lanvaro.longhubang.ui.home

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.data.EastMoneyMarketDataResponse
import com.lanvaro.longhubang.data.MarketOverviewData
import com.lanvaro.longhubang.databinding.FragmentHomeBinding
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.ui.auth.LoginActivity
import com.lanvaro.longhubang.ui.my.VipSubscribeActivity
import com.lanvaro.longhubang.utils.UserManager
import com.lanvaro.longhubang.utils.Utils
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 首页Fragment - 显示市场概览和排行榜数据
 */
class HomeFragment : Fragment() {

    /**
     * Padding and margin values are raw pixels passed to setPadding and marginEnd, while the text
     * size goes through the TextView textSize setter, which takes sp. MAX_RECENT_DATES caps the
     * API list, the local fallback and custom date insertion.
     */
    private companion object {
        private const val DATE_LABEL_TEXT_SIZE = 12f
        private const val DATE_LABEL_PADDING_HORIZONTAL = 34
        private const val DATE_LABEL_PADDING_VERTICAL = 16
        private const val DATE_LABEL_MARGIN_END = 26
        private const val VIEWPAGER_OFFSCREEN_LIMIT = 4
        private const val MAX_RECENT_DATES = 20 // 最多显示20个日期
    }

    // ViewBinding
    private var _binding: FragmentHomeBinding? = null
    /**
     * Throws once onDestroyView has nulled _binding, which is why every method reachable from a
     * coroutine checks _binding first.
     */
    private val binding get() = _binding!!

    // 标记日期标签是否已初始化
    private var isDateLabelsInitialized = false

    // 日期相关变量
    private val dateFormat by lazy { Utils.createDateFormat() }
    private val displayDateFormat by lazy { Utils.createDisplayDateFormat() }
    /**
     * Used both as an index into recentDates and as a child index of dateLabelsContainer; these
     * match because createDateLabels adds exactly one child per date, in list order.
     */
    private var selectedDateLabelIndex = 0
    /**
     * Stays "今日" until a label is selected, then holds the dateFormat text of that date; this
     * string is what the ranking fragments receive.
     */
    private var selectedDateRange = "今日"

    // 缓存生成的最近日期
    private val recentDates = mutableListOf<Date>()
    
    // ViewPager适配器
    private lateinit var rankingPagerAdapter: RankingPagerAdapter

    // 防止点击事件堆积的协程Job
    private var loadTradingDatesJob: Job? = null
    /**
     * Each new launch cancels the previous job, so during rapid date taps only the latest request
     * updates the UI.
     */
    private var loadMarketDataJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The market load starts before any dates exist, so its first request uses today; when the
     * dates arrive, selectDateLabel(0) cancels that request and issues a new one.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // 初始化数据和UI组件
        initMarketOverviewData()
        initViewPagerAndTabLayout()
        initCalendarPickerButton()
        
        // 只在第一次创建时初始化日期相关功能
        if (!isDateLabelsInitialized) {
            initDateFeatures()
            // The flag is set while the trading-date fetch is still running. A view rebuilt later
            // takes the restore path with whatever recentDates holds at that moment.
            isDateLabelsInitialized = true
        } else {
            // 从缓存恢复时重新生成日期标签
            restoreDateLabelsState()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 取消所有协程任务，防止资源泄漏
        loadTradingDatesJob?.cancel()
        // Both jobs are cancelled before _binding is cleared, so a stale response does not try to
        // draw into the old view.
        loadMarketDataJob?.cancel()
        // 视图销毁时不清空日期数据，以便重建视图后恢复
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        
        // 确保日期标签正确显示
        binding.root.post {
            // Posting defers the relayout until the view has been attached and measured after
            // resuming.
            binding.root.requestLayout()
        }
    }

    /**
     * 市场概览数据
     */
    private val marketOverviewData = MarketOverviewData(0.0, 0.0, "", 0.0, "")

    /**
     * 初始化市场概览数据
     */
    private fun initMarketOverviewData() {
        // 加载市场数据
        loadMarketOverviewData()
    }
    
    /**
     * 加载市场概览数据
     */
    private fun loadMarketOverviewData() {
        // 取消之前的请求，防止堆积
        loadMarketDataJob?.cancel()

        // The filter puts the date into a TRADE_DATE expression, giving a string of the form
        // (TRADE_DATE='<dateFormat text>').
        loadMarketDataJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Falls back to today when no dates have loaded yet or the index is out of range,
                // as on the first call from onViewCreated.
                val tradeDate = if (recentDates.isNotEmpty() && selectedDateLabelIndex < recentDates.size) {
                    "(TRADE_DATE='${dateFormat.format(recentDates[selectedDateLabelIndex])}')"
                } else {
                    "(TRADE_DATE='${dateFormat.format(Date())}')"
                }

                // The request runs on the IO dispatcher, and the coroutine returns to the
                // lifecycle scope's thread for the UI work.
                val response = withContext(kotlinx.coroutines.Dispatchers.IO) {
                    ApiClient.apiService.getEastMoneyMarketData(filter = tradeDate)
                }

                // A non-success response leaves marketOverviewData untouched and simply redraws
                // it, so the figures from the previously loaded date stay on screen.
                if (response.isSuccessful) {
                    handleMarketDataResponse(response.body())
                } else {
                    updateMarketOverviewUI()
                }
            } catch (e: Exception) {
                // Cancellation by a newer request also reaches this catch; the redraw then shows
                // whatever values are currently held.
                updateMarketOverviewUI()
            }
        }
    }
    
    /**
     * 处理市场数据响应
     */
    private fun handleMarketDataResponse(marketData: EastMoneyMarketDataResponse?) {
        // Only the first record is used. A null at any level of the response, or an empty list,
        // takes the zeroing branch.
        val firstRecord = marketData?.result?.data?.firstOrNull()
        
        if (firstRecord != null) {
            // Null fields become 0.0, which is then drawn in the priceUp color because the color
            // test is >= 0.
            marketOverviewData.totalTransaction = firstRecord.accumAmount ?: 0.0
            marketOverviewData.institutionTransaction = firstRecord.totalOrgNetBuy ?: 0.0
            marketOverviewData.speculativeTransaction = firstRecord.hotMoneyNetBuy ?: 0.0
        } else {
            // 该日没有数据：不沿用上一个日期的数字
            marketOverviewData.totalTransaction = 0.0
            marketOverviewData.institutionTransaction = 0.0
            marketOverviewData.speculativeTransaction = 0.0
        }
        
        updateMarketOverviewUI()
    }
    
    /**
     * 更新市场概览UI
     */
    private fun updateMarketOverviewUI() {
        // 视图已销毁（如请求被取消）时不更新
        if (_binding == null) {
            return
        }
        // The views are looked up by id rather than through binding fields, and are used with ?.
        // so a layout without one of these ids simply skips it.
        val totalTransactionView = binding.root.findViewById<TextView>(R.id.total_transaction)
        val institutionTransactionView = binding.root.findViewById<TextView>(R.id.institution_transaction)
        val speculativeTransactionView = binding.root.findViewById<TextView>(R.id.speculative_transaction)
        
        // Zero and positive values get priceUp, negative values get priceDown; for example -1.5 is
        // drawn in priceDown.
        totalTransactionView?.text = Utils.formatAmount(marketOverviewData.totalTransaction)
        totalTransactionView?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (marketOverviewData.totalTransaction >= 0) R.color.priceUp else R.color.priceDown
            )
        )
        
        // The amount text is followed directly by the direction text held in marketOverviewData,
        // with no separator.
        institutionTransactionView?.text =
            "${Utils.formatAmount(marketOverviewData.institutionTransaction)}${marketOverviewData.institutionNetDirection}"
        institutionTransactionView?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (marketOverviewData.institutionTransaction >= 0) R.color.priceUp else R.color.priceDown
            )
        )
        
        speculativeTransactionView?.text =
            "${Utils.formatAmount(marketOverviewData.speculativeTransaction)}${marketOverviewData.speculativeNetDirection}"
        speculativeTransactionView?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (marketOverviewData.speculativeTransaction >= 0) R.color.priceUp else R.color.priceDown
            )
        )
    }

    /**
     * 初始化ViewPager和TabLayout
     */
    private fun initViewPagerAndTabLayout() {
        // The pages are owned by childFragmentManager, and that is the manager
        // updateAllFragmentsDate searches when it looks them up by tag.
        rankingPagerAdapter = RankingPagerAdapter(childFragmentManager)

        binding.rankingViewPager.apply {
            adapter = rankingPagerAdapter
            // With a limit of 4, up to four pages on each side of the current page stay created,
            // so more of them can be found and updated when the date changes.
            offscreenPageLimit = VIEWPAGER_OFFSCREEN_LIMIT // 预加载4个页面
            addOnPageChangeListener(createPageChangeListener())
        }

        // Tabs are created from the pager adapter's page titles and stay in sync with swipes.
        binding.tabLayout.setupWithViewPager(binding.rankingViewPager)
    }

    /**
     * 创建页面变化监听器
     */
    private fun createPageChangeListener() = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    /**
     * 初始化日期功能 - 只在第一次调用
     */
    private fun initDateFeatures() {
        // 设置默认选中日期为"今日"
        selectedDateRange = "今日"
        initHorizontalDateLabels()
    }

    /**
     * 初始化日历选择按钮
     */
    private fun initCalendarPickerButton() {
        binding.btnCalendarPicker.setOnClickListener {
            showCalendarPickerDialog()
        }
    }

    /**
     * 显示日历选择对话框
     */
    private fun showCalendarPickerDialog() {
        // 获取当前选中的日期
        val selectedDate = if (selectedDateLabelIndex >= 0 && selectedDateLabelIndex <= recentDates.lastIndex) {
            // Opens the picker on the date of the selected label; if the index is out of range, it
            // opens on today.
            recentDates[selectedDateLabelIndex]
        } else {
            Date() // 默认今天
        }

        // 创建日历对象
        val calendar = Calendar.getInstance().apply {
            time = selectedDate
        }

        // 创建DatePickerDialog
        val datePickerDialog = DatePickerDialog(
            requireContext(),
            { _, _, _, _ ->
                // 注意：这个回调在用户确认时才会调用
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )

        // 监听日期选择变化
        datePickerDialog.datePicker.setOnDateChangedListener { _, year, monthOfYear, dayOfMonth ->
            val calendarSelected = Calendar.getInstance().apply {
                set(year, monthOfYear, dayOfMonth)
            }
            // The picker month is 0-based, just as Calendar.set expects. The time of day comes
            // from the current moment. Handling the date and dismissing inside this change
            // listener means a single tap commits the choice; the dialog's own callback does
            // nothing.
            val date = calendarSelected.time

            // 处理选中的日期
            handleSelectedDate(date)

            // 关闭对话框
            datePickerDialog.dismiss()
        }

        // 设置最大日期
        datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
        // 显示对话框
        datePickerDialog.show()
    }

    /**
     * 处理用户选择的日期
     * @param selectedDate 用户选择的日期
     */
    private fun handleSelectedDate(selectedDate: Date) {
        // 检查日期访问权限
        if (!checkDateAccessPermission(selectedDate)) {
            // Access is checked before the list search, so a user who is not VIP is stopped for
            // any date that is not the same day as recentDates[0].
            showVipRequiredDialog()
            return
        }

        // 查找选中的日期是否在recentDates中
        var selectedIndex = -1
        // A linear search that compares calendar days, so a different time of day still matches.
        for (i in recentDates.indices) {
            if (isSameDay(recentDates[i], selectedDate)) {
                selectedIndex = i
                break
            }
        }

        // 如果找到，选择对应的日期标签
        if (selectedIndex >= 0) {
            selectDateLabel(selectedIndex)
        } else {
            // 如果没找到，添加到列表并选择
            addAndSelectCustomDate(selectedDate)
        }
    }

    /**
     * 检查两个日期是否是同一天
     * @param date1 日期1
     * @param date2 日期2
     * @return 是否是同一天
     */
    private fun isSameDay(date1: Date, date2: Date): Boolean {
        // Both calendars use the default time zone, so the day boundary is the device's local
        // midnight.
        val calendar1 = Calendar.getInstance().apply { time = date1 }
        val calendar2 = Calendar.getInstance().apply { time = date2 }

        // For example, 09:00 and 15:00 on day-of-year 32 of the same year count as the same day,
        // while day 32 of two different years does not.
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
               calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * 添加自定义日期并选择
     * @param customDate 自定义日期
     */
    private fun addAndSelectCustomDate(customDate: Date) {
        // 添加到日期列表的开头（作为当前日期）
        recentDates.add(0, customDate)

        // 如果超过最大数量，删除最后一个
        if (recentDates.size > MAX_RECENT_DATES) {
            // Inserting at 0 shifts every later index by one. A full list of 20 grows to 21, and
            // its oldest entry, now at index 20, is dropped.
            recentDates.removeAt(recentDates.size - 1)
        }

        // 重新创建日期标签
        createDateLabels()

        // 选择第一个标签（新添加的自定义日期标签）
        selectDateLabel(0)
    }

    /**
     * 初始化水平日期标签
     */
    private fun initHorizontalDateLabels() {
        // 使用交易日API获取最近的交易日
        generateRecentDates()
    }
    
    /**
     * Rebuilds the labels from the cached dates but only restyles the saved selection, instead of
     * calling selectDateLabel; the VIP check and the market reload are skipped, while the child
     * pages still get the date.
     */
    private fun restoreDateLabelsState() {
        if (recentDates.isNotEmpty()) {
            createDateLabels()
            // 恢复选中状态
            if (selectedDateLabelIndex >= 0 && selectedDateLabelIndex < recentDates.size) {
                // Only done when the saved index is still inside the list; otherwise no label is
                // highlighted.
                updateNewSelectedLabel(selectedDateLabelIndex)
                // 恢复时需要更新所有Fragment的日期
                updateAllFragmentsDate()
            }
        }
    }
    
    /**
     * 更新所有已加载Fragment的日期
     */
    private fun updateAllFragmentsDate() {
        if (_binding == null) {
            return
        }

        val rankingViewPager = binding.rankingViewPager
        if (rankingViewPager == null) {
            return
        }

        val rankingViewPagerId = rankingViewPager.id
        val currentPosition = rankingViewPager.currentItem

        Log.d("HomeFragment", "开始更新所有Fragment日期，当前位置: $currentPosition")

        // 遍历所有页面，更新已加载的Fragment
        for (position in 0 until rankingPagerAdapter.count) {
            // A page is found by the tag pattern "android:switcher:<pager id>:<position>". Pages
            // that have not been created yet, or that are not BaseRankingFragment, come back null
            // and are skipped.
            val fragment = childFragmentManager.findFragmentByTag(
                "android:switcher:$rankingViewPagerId:$position"
            ) as? BaseRankingFragment

            fragment?.let {
                it.selectedDateRange = selectedDateRange

                // 当前显示的是当前页面，需要刷新；其他页面标记需要刷新（切换回来时会刷新）
                if (position == currentPosition) {
                    Log.d("HomeFragment", "刷新当前Fragment: position=$position, category=${it.category}")
                    it.refreshData()
                } else {
                    Log.d("HomeFragment", "清空Fragment缓存: position=$position, category=${it.category}")
                    it.clearDataAndMarkNeedsRefresh()
                }
            }
        }
        
    }

    /**
     * 生成最近的交易日
     */
    private fun generateRecentDates() {
        // 取消之前的请求，防止堆积
        loadTradingDatesJob?.cancel()

        loadTradingDatesJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                val response = withContext(kotlinx.coroutines.Dispatchers.IO) {
                    ApiClient.apiService.getTradingDates()
                }

                if (response.isSuccessful) {
                    val tradingDatesResponse = response.body()

                    // Only code 0 counts as success; a null body fails the ?.code test and falls
                    // back to the local dates.
                    if (tradingDatesResponse?.code == 0) {
                        // A null data list becomes an empty one, which leaves no labels and no
                        // selection.
                        handleTradingDatesSuccess(tradingDatesResponse.data ?: emptyList())
                    } else {
                        handleTradingDatesFailure("获取交易日期失败，使用本地数据")
                    }
                } else {
                    handleTradingDatesFailure("获取交易日期失败，使用本地数据")
                }
            } catch (e: Exception) {
                handleTradingDatesFailure("网络请求异常，使用本地数据: ${e.message}")
            }
        }
    }

    /**
     * 处理交易日期成功响应
     */
    private fun handleTradingDatesSuccess(tradingDates: List<String>) {
        // take runs before parsing, so strings that fail to parse are dropped afterward. For
        // example, 20 strings with 2 unparseable entries give 18 labels. The first parsed date
        // becomes the default selection and the only one open to users who are not VIP.
        recentDates.clear()

        // 转换交易日期格式并添加到recentDates
        tradingDates
            .take(MAX_RECENT_DATES)
            .mapNotNull { dateStr ->
                runCatching {
                    dateFormat.parse(dateStr)
                }.getOrNull()
            }
            .let { dateList ->
                recentDates.addAll(dateList)
            }

        updateDateLabelsUI()
    }

    /**
     * 处理交易日期失败响应
     */
    private fun handleTradingDatesFailure(message: String) {
        // 检查 binding 是否还存在，防止 Fragment 已销毁时访问
        if (_binding == null) {
            return
        }
        // The fallback uses plain calendar days, weekends included, with today at index 0.
        generateLocalRecentDates()
        showToast(message)
    }

    /**
     * 更新日期标签UI
     */
    private fun updateDateLabelsUI() {
        // 再次检查，防止异步操作完成时 Fragment 已销毁
        if (_binding == null) {
            return
        }
        // Selecting index 0 always passes the access check, because it is compared with itself. It
        // also starts the market load and updates the ranking pages.
        createDateLabels()
        if (recentDates.isNotEmpty()) {
            selectDateLabel(0)
        }
    }

    /**
     * 显示 Toast 消息
     */
    private fun showToast(message: String) {
        // requireContext throws if the fragment is detached; callers reach this only after
        // checking _binding.
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * 本地生成最近的日期（作为备用方案）
     */
    private fun generateLocalRecentDates() {
        recentDates.clear()
        val calendar = Calendar.getInstance()

        // 生成最近20天的日期
        for (i in 0 until MAX_RECENT_DATES) {
            // The calendar is reset to now on every pass before subtracting i days: i=0 gives
            // today, i=1 yesterday, and so on down to i=19.
            calendar.time = Date()
            calendar.add(Calendar.DAY_OF_YEAR, -i)
            recentDates.add(calendar.time)
        }

        // 如果 Fragment 已销毁，不调用 UI 更新
        if (_binding == null) {
            return
        }
        updateDateLabelsUI()
    }

    /**
     * 创建日期标签
     */
    private fun createDateLabels() {
        // 再次检查，防止异步操作完成时 Fragment 已销毁
        if (_binding == null) {
            return
        }
        // Clearing first keeps labels from piling up on repeated rebuilds, such as after a custom
        // date is inserted.
        binding.dateLabelsContainer.removeAllViews()

        for (i in recentDates.indices) {
            createDateLabel(i, recentDates[i])
        }
    }

    /**
     * 创建单个日期标签
     */
    private fun createDateLabel(index: Int, date: Date) {
        val displayText = displayDateFormat.format(date)
        
        val textView = TextView(requireContext()).apply {
            text = displayText
            setPadding(
                DATE_LABEL_PADDING_HORIZONTAL,
                DATE_LABEL_PADDING_VERTICAL,
                DATE_LABEL_PADDING_HORIZONTAL,
                DATE_LABEL_PADDING_VERTICAL
            )
            textSize = DATE_LABEL_TEXT_SIZE
            setBackgroundResource(R.drawable.date_label_unselected)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.textPrimary))
            
            // The index is captured when the label is created. Any change to the date list
            // rebuilds all labels, so these captured indices keep matching recentDates.
            setOnClickListener {
                selectDateLabel(index)
            }
        }
        
        binding.dateLabelsContainer.addView(textView)
        
        // Every label except the last gets an end margin. The layout params exist only after
        // addView, which is why this step comes second; a container whose params are not
        // MarginLayoutParams gets no margin.
        if (index < recentDates.size - 1) {
            val layoutParams = textView.layoutParams as? ViewGroup.MarginLayoutParams
            layoutParams?.apply {
                marginEnd = DATE_LABEL_MARGIN_END
            }
        }
    }

    /**
     * 选择指定索引的日期标签
     */
    private fun selectDateLabel(index: Int) {
        // The bounds are checked against the child count. The later index < recentDates.size check
        // guards the list read separately.
        if (index < 0 || index >= binding.dateLabelsContainer.childCount) return

        // 检查日期访问权限
        if (index < recentDates.size) {
            val selectedDate = recentDates[index]
            if (!checkDateAccessPermission(selectedDate)) {
                showVipRequiredDialog()
                return
            }
        }

        // Must run before selectedDateLabelIndex is overwritten, because it reads the old index to
        // find the label to unstyle.
        updatePreviousSelectedLabel()
        // 更新新选中的标签样式
        updateNewSelectedLabel(index)

        selectedDateLabelIndex = index
        // This formatted date goes to the ranking pages through updateAllFragmentsDate.
        selectedDateRange = dateFormat.format(recentDates[index])

        Log.d("HomeFragment", "日期已更改为: $selectedDateRange")

        // Reloads the overview for the new date, then updates the ranking pages to it.
        loadMarketOverviewData()
        updateAllFragmentsDate() // 更新所有已加载的Fragment
    }

    /**
     * 更新之前选中的标签样式
     */
    private fun updatePreviousSelectedLabel() {
        // 更新之前选中的标签样式
        val previousSelectedView = binding.dateLabelsContainer.getChildAt(selectedDateLabelIndex) as? TextView
        previousSelectedView?.apply {
            setBackgroundResource(R.drawable.date_label_unselected)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.textPrimary))
        }
    }

    /**
     * 更新新选中的标签样式
     */
    private fun updateNewSelectedLabel(index: Int) {
        // 更新新选中的标签样式
        val selectedView = binding.dateLabelsContainer.getChildAt(index) as? TextView
        selectedView?.apply {
            setBackgroundResource(R.drawable.date_label_selected)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            
            // 滚动到选中的日期标签位置
            scrollToCenter(this)
        }
    }
    
    /**
     * 滚动到中心位置
     */
    private fun scrollToCenter(selectedView: View) {
        selectedView.post {
            // Scrolls so the label's center lines up with the scroll view's center. For example,
            // left 400, width 100 and scroll width 300 give 400 + 50 - 150 = 300. Posting waits
            // for layout, so left and width are measured.
            val scrollX = selectedView.left + selectedView.width / 2 - binding.dateLabelsScrollView.width / 2
            binding.dateLabelsScrollView.smoothScrollTo(scrollX, 0)
        }
    }

    /**
     * 检查日期访问权限
     * @param date 要检查的日期
     * @return 是否有权限访问该日期
     */
    private fun checkDateAccessPermission(date: Date): Boolean {
        val context = requireContext()
        val userManager = UserManager.getInstance(context)

        // VIP用户可以访问所有历史数据
        if (userManager.isVipUser()) {
            return true
        }

        // 非VIP用户只能访问最新的日期（recentDates列表的第一个）
        if (recentDates.isEmpty()) {
            // An empty list denies access, since there is no latest date to compare against.
            return false
        }

        val latestTradingDate = recentDates.firstOrNull() ?: return false
        return isSameDay(date, latestTradingDate)
    }

    /**
     * 显示VIP专属功能对话框
     */
    private fun showVipRequiredDialog() {
        // Returns early when the view is gone or the fragment is detached, so a late callback
        // cannot build a dialog without a context.
        if (_binding == null || !isAdded) return
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle("VIP专属功能")
            .setMessage("开通VIP可查看更多历史数据")
            .setPositiveButton("稍后再说") { dialog, _ ->
                dialog.dismiss()
            }
            .setNegativeButton("立即开通") { dialog, _ ->
                dialog.dismiss()
                // 跳转到VIP开通页面
                handleVipSubscription()
            }
            .setCancelable(true)
            .create()

        // The "立即开通" button closes the dialog and then routes the user through
        // handleVipSubscription.
        dialog.show()
    }

    /**
     * 处理VIP开通/查看
     * 检查用户登录状态和VIP状态，并导航到相应页面
     */
    private fun handleVipSubscription() {
        val context = requireContext()
        val userManager = UserManager.getInstance(context)

        // Login is checked before VIP status, so a logged-out user is sent to LoginActivity even
        // if the VIP flag is set.
        when {
            // 未登录则跳转到登录页面
            !userManager.isLoggedIn() -> {
                Toast.makeText(requireContext(), "请先登录", Toast.LENGTH_SHORT).show()
                startActivity(Intent(requireContext(), LoginActivity::class.java))
            }
            // 未开通VIP则跳转到开通页面
            !userManager.isVipUser() -> {
                Toast.makeText(requireContext(), "即将跳转到VIP开通页面", Toast.LENGTH_SHORT).show()
                startActivity(Intent(requireContext(), VipSubscribeActivity::class.java))
            }
            // 已经是VIP用户则显示提示
            else -> {
                Toast.makeText(requireContext(), "您已是VIP用户", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
