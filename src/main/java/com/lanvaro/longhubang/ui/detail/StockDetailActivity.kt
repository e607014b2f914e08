/*
 * Shows the detail screen for one ranking entry, identified by the integer "lhbId" passed in the
 * launching Intent. onCreate reads the extras and calls loadStockDetailData. That method fetches
 * the entry and stores it in stockData and the two transaction lists. It then fills the
 * statistics, transaction lists and reason text, and starts further loads: the realtime quote,
 * K-line data, follow status and the trade-date spinner. stockData is the shared state that every
 * later loader and the follow toggle read. loadStockDetailDataByDate repeats the same refresh for
 * another ID but leaves the spinner as it is. The flags isFollowing, isLoadingMore and hasMoreData
 * keep overlapping requests from running.
 */
package com.lanvaro.longhubang.ui.detail

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.data.KLineData
import com.lanvaro.longhubang.data.LongHuBangStockData
import com.lanvaro.longhubang.data.StockData
import com.lanvaro.longhubang.data.StockDateData
import com.lanvaro.longhubang.data.TencentStockData
import com.lanvaro.longhubang.data.TransactionData
import com.lanvaro.longhubang.data.toStockData
import com.lanvaro.longhubang.databinding.ActivityStockDetailBinding
import com.lanvaro.longhubang.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 股票详情Activity
 * 显示股票的详细信息，包括买入/卖出金额等
 */
class StockDetailActivity : AppCompatActivity() {

    // 使用ViewBinding
    internal lateinit var binding: ActivityStockDetailBinding

    // 从Intent接收的数据
    private var stockName: String? = null
    /**
     * -1 means the Intent carried no ID; onCreate then shows a toast and loads nothing.
     */
    private var lhbId: Int = -1 // 龙虎榜ID

    // 股票数据
    internal var stockData: StockData? = null
    /**
     * Nothing inside this class assigns this field. It is internal so other code can set it, and
     * updateStockDetailUI reads it only when it is non-null.
     */
    internal var realtimeData: TencentStockData? = null // 腾讯接口的实时数据

    /**
     * Older bars from loadMoreKLineData are inserted at index 0, so the first element is always
     * the earliest bar loaded so far.
     */
    internal var currentKLineData: MutableList<KLineData> = mutableListOf() // 当前K线数据列表
    /**
     * Set to false the first time a history page comes back empty; after that, every call to
     * loadMoreKLineData returns at its first check.
     */
    private var hasMoreData = true // 是否还有更多数据
    /**
     * Keeps a second page request from starting while one is running; the finally block of that
     * request clears it.
     */
    private var isLoadingMore = false // 是否正在加载更多
    /**
     * Passed to withTimeoutOrNull; a page that takes longer than 10,000 ms yields null and is
     * handled as a timeout.
     */
    private val loadTimeoutMs = 10000L // 10秒超时

    /**
     * Position in stockDateList and the spinner; it is only updated here when the entry's own
     * trading date is found in the list.
     */
    internal var selectedDateIndex: Int = 0                          // 当前选择的日期索引
    /**
     * Spinner position i shows stockDateList[i].trade_date, so an index chosen in the spinner can
     * be used directly on this list.
     */
    internal var stockDateList: List<StockDateData> = emptyList()            //日期列表
    private var stockCode: String? = null                        //股票代码

    // 关注状态
    private var isFollowed: Boolean = false
    /**
     * True while a follow or unfollow request is in flight, so that repeated taps are ignored.
     */
    private var isFollowing: Boolean = false // 正在关注操作中

    // 加载状态
    private var isLoading = false

    // 买入和卖出交易记录数据
    private var buyTransactions: List<TransactionData> = emptyList()
    /**
     * Both lists are replaced on every successful load, and a null list from the API becomes an
     * empty list.
     */
    private var sellTransactions: List<TransactionData> = emptyList()

    /**
     * Loading starts only after the binding exists, because every later step writes into binding
     * views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding must be assigned before any click listener or loader touches a view.
        binding = ActivityStockDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The screen draws its own title bar and back button, so the system action bar is hidden.
        supportActionBar?.hide()

        // 获取传递过来的数据
        lhbId = intent.getIntExtra("lhbId", -1)
        // The name from the Intent is the title until the API response replaces it with "name
        // (code)".
        stockName = intent.getStringExtra("stockName")

        // 设置标题
        binding.titleText.text = stockName ?: "股票详情"

        // 初始显示内容区域
        binding.contentView.visibility = View.VISIBLE

        // 设置返回按钮点击事件
        binding.backButton.setOnClickListener {
            // finish() comes first, and the exit animation set right after it applies to this
            // closing transition.
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }

        // 设置关注/取消关注按钮
        binding.refreshButton.setOnClickListener {
            // The button named refreshButton acts as the follow toggle; its icon is swapped in
            // updateFollowButtonUI.
            toggleFollowStock()
        }

        // Without a valid ID, the screen keeps the default title and empty content, and no request
        // is made.
        if (lhbId != -1) {
            // 调用接口获取详情数据
            loadStockDetailData(lhbId)
        } else {
            Toast.makeText(this, "龙虎榜ID不存在", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 切换关注状态
     */
    private fun toggleFollowStock() {
        // The follow APIs work with the stock id, so nothing can be toggled before a detail load
        // has filled stockData.
        if (stockData?.id == null) {
            Toast.makeText(this, "股票数据未加载", Toast.LENGTH_SHORT).show()
            return
        }

        // Re-entrancy guard: a second tap during a request is dropped silently.
        if (isFollowing) return

        // Set before launch and cleared in finally, so every exit path (success, failure, early
        // return, exception) releases the guard.
        isFollowing = true
        lifecycleScope.launch {
            try {
                // stockData is read again inside the coroutine because a date switch may have
                // replaced it. If it is null, the coroutine ends and finally still resets
                // isFollowing.
                val stockId = stockData?.id ?: return@launch
                // The current isFollowed value picks the direction: followed means unfollow,
                // otherwise follow.
                if (isFollowed) {
                    // 取消关注
                    val response = withContext(
                        Dispatchers.IO,
                        StockDetailActivityToggleFollowStockClosure1x1(stockId)
                    )
                    val responseBody = response.body()
                    // Success needs both an HTTP 2xx and a body code of 0. Any other result leaves
                    // isFollowed unchanged and shows the server message, which may print as "null"
                    // when the body is missing.
                    if (response.isSuccessful && responseBody?.code == 0) {
                        isFollowed = false
                        updateFollowButtonUI()
                        Toast.makeText(
                            this@StockDetailActivity,
                            "已取消关注",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    } else {
                        Toast.makeText(
                            this@StockDetailActivity,
                            "取消关注失败: ${responseBody?.message}",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    // 关注
                    val response = withContext(
                        Dispatchers.IO,
                        StockDetailActivityToggleFollowStockClosure1x2(stockId)
                    )

                    val responseBody = response.body()
                    if (response.isSuccessful && responseBody?.code == 0) {
                        // The state flips only after the server confirms, so the icon never runs
                        // ahead of the backend.
                        isFollowed = true
                        updateFollowButtonUI()
                        Toast.makeText(
                            this@StockDetailActivity,
                            "已关注",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            this@StockDetailActivity,
                            "关注失败: ${responseBody?.message}",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (e: Exception) {
                // Network or parsing exceptions end up here. isFollowed is not touched, so the
                // button keeps its old icon.
                e.printStackTrace()
                Toast.makeText(
                    this@StockDetailActivity,
                    "操作失败: ${e.message}",
                    Toast.LENGTH_SHORT
                ).show()
            } finally {
                // Runs for all outcomes so the button becomes usable again.
                isFollowing = false
            }
        }
    }

    /**
     * 更新关注按钮UI
     */
    private fun updateFollowButtonUI() {
        // Called after every confirmed state change and after checkFollowStatus, so the icon
        // matches isFollowed.
        if (isFollowed) {
            binding.refreshButton.setImageResource(R.mipmap.ic_minus_follow)
        } else {
            binding.refreshButton.setImageResource(R.mipmap.ic_add_follow)
        }
    }


    /**
     * 检查关注状态
     */
    private fun checkFollowStatus() {
        // 股票数据未加载时不检查
        stockData?.id ?: return

        // 查询关注列表
        lifecycleScope.launch {
            // The whole follow list is fetched and searched by id, rather than asking about this
            // one stock.
            try {
                val response = withContext(
                    Dispatchers.IO,
                    StockDetailActivityCheckFollowStatusResponseClosure1x1()
                )
                // This check uses the "success" flag, while the toggle calls check "code == 0";
                // each check follows its own response shape.
                if (response.isSuccessful && response.body()?.success == true) {
                    val followList = response.body()?.data ?: emptyList()
                    val currentStockId = stockData?.id
                    // Membership is decided by matching ids. With an empty or missing list, the
                    // stock counts as not followed.
                    isFollowed = followList.any { it.id == currentStockId }
                    updateFollowButtonUI()
                }
            } catch (e: Exception) {
                // Failures are only logged, so the button keeps whatever state it had.
                e.printStackTrace()
            }
        }
    }

    /**
     * 加载股票详情数据
     */
    private fun loadStockDetailData(lhbId: Int) {
        isLoading = true
        // 显示内容区域
        binding.contentView.visibility = View.VISIBLE

        // The coroutine runs on the main thread. Only the request block moves to Dispatchers.IO,
        // so the view updates below happen on the UI thread.
        lifecycleScope.launch {
            try {
                // 调用接口获取股票详情数据
                val response = withContext(
                    Dispatchers.IO,
                    StockDetailActivityLoadStockDetailDataResponseClosure1x1(lhbId)
                )

                // A failed HTTP status and a body with success != true both lead to the same
                // "获取数据失败" toast.
                if (response.isSuccessful && response.body()?.success == true) {
                    // 从接口获取到详细数据
                    val apiData = response.body()?.data
                    // A successful response with no data is handled as "not found" rather than as
                    // an error.
                    if (apiData != null) {
                        // 保存股票数据
                        stockData = apiData.toStockData()

                        // 保存买入和卖出交易记录
                        buyTransactions = apiData.buyTransactions ?: emptyList()
                        // Both lists must be stored before updateTransactionLists builds its
                        // adapters. updateStockDetailUI runs before loadRealtimeStockData starts,
                        // so on the first load it finds no realtime data and changes nothing.
                        sellTransactions = apiData.sellTransactions ?: emptyList()

                        // 更新标题
                        val name = stockData?.stockName ?: stockName ?: "股票详情"
                        // Name priority is API name, then the Intent name, then the default text.
                        val code = stockData?.stockCode ?: ""
                        // For example, name "ABC" with code "600000" gives "ABC (600000)". A
                        // missing code gives "ABC ()".
                        binding.titleText.text = "$name ($code)"

                        // 更新龙虎榜相关数据
                        updateLongHuBangStatsFromApi(apiData)

                        // 更新股票详情UI
                        updateStockDetailUI()

                        // 更新交易记录列表
                        updateTransactionLists()

                        // 更新上榜理由
                        updateRankingReasonUI()

                        // 加载实时行情数据
                        loadRealtimeStockData()

                        // 加载K线数据
                        loadKLineData()

                        // 检查关注状态
                        checkFollowStatus()

                        // 初始化交易日期Spinner
                        initDateSpinner()

                    } else {
                        // No data object in an otherwise successful response leaves the previous
                        // content on screen.
                        Toast.makeText(
                            this@StockDetailActivity,
                            "未找到龙虎榜数据",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        this@StockDetailActivity,
                        "获取数据失败",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                // Any exception from the request, such as a timeout or bad JSON, is shown with its
                // message, and the screen keeps its prior state.
                Toast.makeText(
                    this@StockDetailActivity,
                    "网络请求失败: ${e.message}",
                    Toast.LENGTH_SHORT
                ).show()
            } finally {
                // Cleared whatever the outcome.
                isLoading = false
            }

        }
    }

    /**
     * 更新股票详情UI
     */
    private fun updateStockDetailUI() {
        // Uses realtime data left from an earlier load. When it is null, the price area is left as
        // it was.
        if (realtimeData != null) {
            // 如果有实时数据，使用实时数据更新UI
            updateUIWithRealtimeData(realtimeData!!)
        }
    }


    /**
     * 更新交易记录列表
     */
    private fun updateTransactionLists() {
        // 买入交易列表
        binding.buyTransactionsList.layoutManager = LinearLayoutManager(this)
        // The adapters and layout managers are rebuilt on every load, so a date switch fully
        // replaces the old rows.
        binding.buyTransactionsList.adapter = TransactionAdapter(buyTransactions, isBuy = true)

        // 卖出交易列表
        binding.sellTransactionsList.layoutManager = LinearLayoutManager(this)
        // isBuy = false lets the same adapter class render sell rows differently.
        binding.sellTransactionsList.adapter = TransactionAdapter(sellTransactions, isBuy = false)
    }

    /**
     * 更新上榜理由UI
     */
    private fun updateRankingReasonUI() {
        val rankingReason = stockData?.rankingReason
        // Null and empty strings both fall back to the placeholder in the secondary text colour.
        if (rankingReason.isNullOrEmpty()) {
            binding.tvRankingReason.text = "暂无上榜理由"
            binding.tvRankingReason.setTextColor(
                resources.getColor(R.color.textSecondary, null)
            )
        } else {
            binding.tvRankingReason.text = rankingReason
            binding.tvRankingReason.setTextColor(
                resources.getColor(R.color.textPrimary, null)
            )
        }
    }

    /**
     * 使用API返回的数据更新龙虎榜统计数据
     */
    private fun updateLongHuBangStatsFromApi(apiData: LongHuBangStockData) {
        // 买入金额（万元）
        binding.tvBuyValue.text = Utils.formatAmount(apiData.buyValue)

        // 卖出金额（万元）
        binding.tvSellValue.text = Utils.formatAmount(apiData.sellValue)

        // 净额（万元）
        val netText = Utils.formatAmount(apiData.netAmount)
        // Utils.formatAmount turns the raw amount into display text for all three figures.
        binding.tvNetAmount.text = netText

        // 根据净额正负设置颜色
        val netColor = when {
            // The sign of netAmount picks the colour: for example, -1234.5 gives priceDown, 0
            // gives textPrimary and any positive value gives riseColor.
            apiData.netAmount > 0 -> resources.getColor(R.color.riseColor, null)
            apiData.netAmount < 0 -> resources.getColor(R.color.priceDown, null)
            else -> resources.getColor(R.color.textPrimary, null)
        }
        binding.tvNetAmount.setTextColor(netColor)
    }

    //腾讯股票API获取实时行情数据
    private fun loadRealtimeStockData() {
        // run {} returns from loadRealtimeStockData itself, so no coroutine is launched without
        // data.
        val currentStockData = stockData ?: run {
            Toast.makeText(this, "股票数据未加载，无法获取实时行情", Toast.LENGTH_SHORT).show()
            return
        }

        // The captured stockData and this activity are handed to the block object, so it keeps
        // working on the entry that was current at launch time.
        lifecycleScope.launch(
            block = StockDetailActivityLoadRealtimeStockDataClosure1x1(currentStockData, this)
        )
    }


    /**
     * 使用实时数据更新UI
     * @param data 腾讯股票实时数据
     */
    internal fun updateUIWithRealtimeData(data: TencentStockData) {
        // Any exception while formatting or colouring is caught here, logged and shown as a toast
        // instead of crashing the screen.
        try {
            // 更新价格和涨跌幅
            binding.tvPrice.text = "%.2f".format(data.currentPrice)

            // 更新涨跌幅
            val publicChange = data.changeText
            binding.tvPercent.text = publicChange

            //设置对应颜色
            val textColor = when {
                // isRising is tested first, so if both flags were true the rise colour would win.
                data.isRising -> resources.getColor(R.color.riseColor, null)
                data.isFalling -> resources.getColor(R.color.priceDown, null)
                else -> resources.getColor(R.color.textPrimary, null)
            }
            binding.tvPrice.setTextColor(textColor)
            binding.tvPercent.setTextColor(textColor)

            // 更新最高价
            binding.tvHighPrice.text = "最高 %.2f".format(data.highPrice)
            // The high, low and open prices are each coloured against yesterdayClose. For example,
            // with yesterdayClose 10.00, a high of 10.50 gives riseColor, 9.80 gives priceDown and
            // exactly 10.00 gives textPrimary.
            val highPriceColor = when {
                data.highPrice > data.yesterdayClose -> resources.getColor(R.color.riseColor, null)
                data.highPrice < data.yesterdayClose -> resources.getColor(R.color.priceDown, null)
                else -> resources.getColor(R.color.textPrimary, null)
            }
            binding.tvHighPrice.setTextColor(highPriceColor)

            // 更新最低价
            binding.tvLowPrice.text = "最低 %.2f".format(data.lowPrice)
            val lowPriceColor = when {
                data.lowPrice > data.yesterdayClose -> resources.getColor(R.color.riseColor, null)
                data.lowPrice < data.yesterdayClose -> resources.getColor(R.color.priceDown, null)
                else -> resources.getColor(R.color.textPrimary, null)
            }
            binding.tvLowPrice.setTextColor(lowPriceColor)

            // 更新昨日收盘价
            binding.tvYesterdayClose.text = "昨收 %.2f".format(data.yesterdayClose)
            // Yesterday's close is the reference price itself, so it always uses the neutral
            // colour.
            val yesterdayCloseColor = resources.getColor(R.color.textPrimary, null)
            binding.tvYesterdayClose.setTextColor(yesterdayCloseColor)

            // 更新开盘价
            binding.tvTodayOpen.text = "开盘 %.2f".format(data.todayOpen)
            // Same rule as the high and low prices: the opening price is compared with yesterday's
            // close.
            val todayOpenColor = when {
                data.todayOpen > data.yesterdayClose -> resources.getColor(R.color.riseColor, null)
                data.todayOpen < data.yesterdayClose -> resources.getColor(R.color.priceDown, null)
                else -> resources.getColor(R.color.textPrimary, null)
            }
            binding.tvTodayOpen.setTextColor(todayOpenColor)


        } catch (e: Exception) {
            // The error is both logged and shown as a toast, so UI problems are visible while
            // testing.
            Log.e("StockDetailActivity", "========== UI更新异常 ==========")
            Log.e("StockDetailActivity", "异常信息: ${e.message}")
            e.printStackTrace()
            Toast.makeText(this, "UI更新失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 加载K线数据
     */
    private fun loadKLineData() {
        // A local copy is taken so the launched block gets a fixed, non-null value even if
        // stockData changes later.
        val currentStockData = stockData
        if (currentStockData == null) {
            Log.e("StockDetailActivity", "stockData为空，无法加载K线数据")
            return
        }

        // 显示加载中
        binding.klineLoading.visibility = View.VISIBLE
        // The chart is hidden and a loading label shown here; the block launched below handles the
        // state after loading.
        binding.klineLoading.text = "加载中K线数据..."
        binding.klineVolumeView.visibility = View.GONE

        // The block receives the activity, so it can write into currentKLineData and the chart
        // binding.
        lifecycleScope.launch(
            block = StockDetailActivityLoadKLineDataClosure1x1(currentStockData, this)
        )
    }

    // 加载更多历史K线数据
    internal fun loadMoreKLineData() {
        // Skips when a page is already loading or when an earlier empty page ended the history.
        if (isLoadingMore || !hasMoreData) {
            Log.d("StockDetailActivity", "已在加载中或没有更多数据，跳过")
            return
        }
        val currentStockData = stockData
        if (currentStockData == null) {
            Log.e("StockDetailActivity", "stockData为空，无法加载更多数据")
            return
        }

        // Set before launch, so a second call arriving before the coroutine starts is still
        // rejected.
        isLoadingMore = true
        Log.d("StockDetailActivity", "开始加载更多历史K线数据")

        lifecycleScope.launch {
            try {
                // 添加超时机制
                val newData = withTimeoutOrNull(
                    loadTimeoutMs,
                    StockDetailActivityLoadMoreKLineDataResultClosure1x1x1(currentStockData)
                )

                // withTimeoutOrNull returns null only on timeout. hasMoreData stays true and
                // loadMoreComplete is called, so the user can trigger another attempt.
                if (newData == null) {
                    Log.w("StockDetailActivity", "加载更多数据超时")
                    Toast.makeText(
                        this@StockDetailActivity,
                        "加载超时，请稍后重试",
                        Toast.LENGTH_SHORT
                    ).show()
                    binding.klineVolumeView.loadMoreComplete()
                } else if (newData.isEmpty()) {
                    Log.d("StockDetailActivity", "没有更多历史数据")
                    // An empty page marks the end of history for the rest of this screen's life.
                    hasMoreData = false
                    binding.klineVolumeView.loadMoreEnd()
                } else {
                    // The new bars go in front of the existing ones, and the whole list is passed
                    // to the chart again, so the chart always gets the complete series.
                    Log.d("StockDetailActivity", "加载到${newData.size}条新数据")
                    // 将新数据添加到当前数据列表的前面
                    currentKLineData.addAll(0, newData)
                    binding.klineVolumeView.setKLineData(currentKLineData)
                    binding.klineVolumeView.loadMoreComplete()
                    Toast.makeText(
                        this@StockDetailActivity,
                        "加载了${newData.size}条历史数据",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                // loadMoreComplete is also called on exceptions, so the chart leaves its loading
                // state and can ask again.
                Log.e("StockDetailActivity", "加载更多数据失败", e)
                Toast.makeText(
                    this@StockDetailActivity,
                    "加载失败: ${e.message}",
                    Toast.LENGTH_SHORT
                ).show()
                binding.klineVolumeView.loadMoreComplete()
            } finally {
                // Released on every path, including timeout and exceptions.
                isLoadingMore = false
            }
        }
    }

    // 重写系统返回键
    override fun onBackPressed() {
        // The animation is set after super.onBackPressed finishes the activity, matching the back
        // button's slide.
        super.onBackPressed()
        overridePendingTransition(
            R.anim.slide_in_left,
            R.anim.slide_out_right
        )
    }

    //初始化下拉列表
    private fun initDateSpinner() {
        // Returns silently if no detail has been loaded yet.
        val currentStockData = stockData ?: return

        // 保存股票代码
        stockCode = currentStockData.stockCode

        // 请求龙虎榜相关日期
        loadStockTradingDates(currentStockData.stockCode)
    }

    /**
     * Dates are requested by stock code, so the list covers every listed date of this stock, not
     * just the current entry.
     */
    private fun loadStockTradingDates(stockCode: String) {
        lifecycleScope.launch {
            try {
                val response = withContext(
                    Dispatchers.IO,
                    StockDetailActivityLoadStockTradingDatesResponseClosure1x1(stockCode)
                )

                if (response.isSuccessful && response.body()?.success == true) {
                    // A missing data field becomes an empty list, which hides the spinner below.
                    stockDateList = response.body()?.data ?: emptyList()

                    if (stockDateList.isNotEmpty()) {
                        // The dates become the spinner labels in the same order as stockDateList,
                        // which keeps positions aligned.
                        val tradeDates = stockDateList.map { it.trade_date }

                        // 创建ArrayAdapter
                        val adapter = ArrayAdapter(
                            this@StockDetailActivity,
                            R.layout.spinner_item_date,
                            tradeDates
                        )
                        // The same layout is used for the closed spinner and its drop-down rows.
                        adapter.setDropDownViewResource(R.layout.spinner_item_date)

                        // The adapter is set before the listener and the selection, so the
                        // selection applies to the new items.
                        binding.dateSpinner.adapter = adapter

                        // 监听日期选择
                        binding.dateSpinner.onItemSelectedListener =
                            StockDetailActivityLoadStockTradingDatesClosure1x1(this@StockDetailActivity)

                        // 设置当前选中项
                        val initialDate = stockData?.tradingDate
                        // Only an exact string match with the entry's trading date moves the
                        // selection. For example, if it equals the third item, index 2 is
                        // selected. With no match, selectedDateIndex keeps its old value.
                        if (initialDate != null) {
                            val initialIndex = stockDateList.indexOfFirst {
                                it.trade_date == initialDate
                            }
                            if (initialIndex != -1) {
                                binding.dateSpinner.setSelection(initialIndex)
                                selectedDateIndex = initialIndex
                            }
                        }
                    } else {
                        // With no dates the spinner is removed from the layout instead of showing
                        // an empty list.
                        binding.dateSpinner.visibility = View.GONE
                    }
                } else {
                    // A failed date request is only logged, so the spinner keeps any earlier
                    // adapter.
                    Log.e("StockDetailActivity", "获取股票交易日期失败: ${response.message()}")
                }

            } catch (e: Exception) {
                // Exceptions here get a toast, unlike the HTTP failure branch above, which only
                // logs.
                Log.e("StockDetailActivity", "加载股票交易日期异常", e)
                Toast.makeText(
                    this@StockDetailActivity,
                    "加载交易日期失败: ${e.message}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * 根据日期加载股票异动数据
     * @param lhbId 龙虎榜ID
     */
    internal fun loadStockDetailDataByDate(lhbId: Int) {
        // The content is hidden while the new date loads, and the finally block always shows it
        // again.
        isLoading = true
        binding.contentView.visibility = View.GONE

        lifecycleScope.launch {
            try {
                val response = withContext(
                    Dispatchers.IO,
                    StockDetailActivityLoadStockDetailDataByDateResponseClosure1x1(lhbId)
                )

                if (response.isSuccessful && response.body()?.success == true) {
                    val apiData = response.body()?.data
                    // The same steps as loadStockDetailData, except that initDateSpinner is not
                    // called, so the date list and the current selection stay as they are.
                    if (apiData != null) {
                        stockData = apiData.toStockData()
                        buyTransactions = apiData.buyTransactions ?: emptyList()
                        sellTransactions = apiData.sellTransactions ?: emptyList()

                        val name = stockData?.stockName ?: stockName ?: "股票详情"
                        val code = stockData?.stockCode ?: ""
                        binding.titleText.text = "$name ($code)"


                        updateLongHuBangStatsFromApi(apiData)
                        updateStockDetailUI()
                        updateTransactionLists()
                        updateRankingReasonUI()
                        loadRealtimeStockData()
                        loadKLineData()
                        checkFollowStatus()

                        // Shown again once filled; the finally block below does the same for
                        // failure paths.
                        binding.contentView.visibility = View.VISIBLE
                    } else {
                        Toast.makeText(
                            this@StockDetailActivity,
                            "未找到龙虎榜数据",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        this@StockDetailActivity,
                        "获取数据失败",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                Toast.makeText(
                    this@StockDetailActivity,
                    "网络请求失败: ${e.message}",
                    Toast.LENGTH_SHORT
                ).show()
            } finally {
                // Cleared together with re-showing the content, so a failed switch still leaves
                // the previous data visible instead of a blank page.
                isLoading = false
                // 失败时仍显示内容，不留空白页面
                binding.contentView.visibility = View.VISIBLE
            }
        }
    }
}
