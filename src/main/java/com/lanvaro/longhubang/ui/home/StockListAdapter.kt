/*
 * Shows stock entries as cards in a RecyclerView, with a loading footer row after the last stock
 * while more data is being fetched. updateData swaps in a new list through a DiffUtil pass keyed
 * by stockCode, and setLoadingMore inserts or removes the footer. Changing selectedCategory alters
 * which fields a card shows and forces a full rebind. getItemCount, getItemViewType and
 * setLoadingMore all derive the footer from isLoadingMore plus a non-empty list, and all place it
 * at index stockList.size, so a change to one must match the others.
 */
package com.lanvaro.longhubang.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.data.StockData

/**
 * stockList is replaced only through updateData; context supplies both the layout inflater and the
 * colors.
 */
class StockListAdapter(private val context: Context, private var stockList: List<StockData>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemClickListener: ((StockData) -> Unit)? = null
    /**
     * Resolved once at construction: priceUp is used for non-negative values and priceDown for
     * negative ones.
     */
    private val priceUpColor = context.resources.getColor(R.color.priceUp)
    private val priceDownColor = context.resources.getColor(R.color.priceDown)
    @Volatile
    private var isLoadingMore = false
    
    // 当前选择的榜单类别
    var selectedCategory: String = "龙虎榜"
        set(value) {
            // Assigning the current category does nothing. Any other value rebinds every row,
            // because whether the seat line shows depends on the category.
            if (field != value) {
                field = value
                notifyDataSetChanged() // 当类别变化时刷新整个列表
            }
        }

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_FOOTER = 1
    }

    fun setOnItemClickListener(listener: (StockData) -> Unit) {
        this.onItemClickListener = listener
    }

    // 格式化买入金额，以亿或万为单位
    fun formatBuyAmount(buyAmount: Double): String {
        // Worked values: 250000000 gives "2.50亿"; 56000 is 5.6万, under 10, so it gives "5.60万";
        // 1234567 is 123.4567万, so it gives "123.5万". Math.abs makes negative amounts take the
        // same unit.
        return if (Math.abs(buyAmount) >= 100000000) { // 大于等于1亿，使用亿为单位
            String.format("%.2f亿", buyAmount / 100000000)
        } else {
            val amountInW = buyAmount / 10000
            val format = if (Math.abs(amountInW) < 10) "%.2f万" else "%.1f万"
            String.format(format, amountInW)
        }
    }

    fun setLoadingMore(loading: Boolean) {
        // Returns early when the state is unchanged, so repeated calls never notify a second
        // footer insert or remove.
        if (isLoadingMore == loading) return
        val wasLoading = isLoadingMore
        isLoadingMore = loading
        // With an empty list, getItemCount never counts a footer, so only the flag is updated and
        // nothing is notified.
        if (stockList.isEmpty()) return
        if (loading && !wasLoading) {
            // The footer sits right after the last stock; with 20 stocks it is position 20.
            notifyItemInserted(stockList.size)
        } else if (!loading && wasLoading) {
            notifyItemRemoved(stockList.size)
        }
    }

    fun updateData(newStockList: List<StockData>) {
        // The diff is computed against the old list. stockList is replaced before dispatch so that
        // rebinds triggered by the dispatch read the new data.
        val diffCallback = StockDiffCallback(stockList, newStockList)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        stockList = newStockList
        diffResult.dispatchUpdatesTo(this)
    }

    class StockDiffCallback(
        private val oldList: List<StockData>,
        private val newList: List<StockData>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size
        override fun getNewListSize(): Int = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Rows with the same stockCode count as the same item, so changed fields are
            // dispatched as a change rather than a remove plus insert.
            return oldList[oldItemPosition].stockCode == newList[newItemPosition].stockCode
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Relies on StockData's equals to decide whether a matched row must be rebound.
            return oldList[oldItemPosition] == newList[newItemPosition]
        }
    }

    /**
     * getItemViewType returns only these two types; any other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_ITEM -> {
                val view = LayoutInflater.from(context).inflate(R.layout.stock_item_card, parent, false)
                StockViewHolder(view)
            }
            TYPE_FOOTER -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_loading_footer, parent, false)
                LoadingFooterViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val size = stockList.size
        when (getItemViewType(position)) {
            TYPE_ITEM -> {
                val stockHolder = holder as StockViewHolder
                // Positions outside the stock range leave the holder unbound.
                if (position in 0 until size) {
                    val stockData = stockList[position]
                    stockHolder.stockName.text = stockData.stockName
                    stockHolder.stockCode.text = stockData.stockCode

                    // 连续上榜日：>1 显示
                    if (stockData.rangeDays > 1) {
                        // For example, rangeDays 3 shows "3日"; a value of 1 or less hides the
                        // label.
                        stockHolder.stockRangeDaysLabel.text = "${stockData.rangeDays}日"
                        stockHolder.stockRangeDaysLabel.visibility = View.VISIBLE
                    } else {
                        stockHolder.stockRangeDaysLabel.visibility = View.GONE
                    }
                    
                    // 设置交易日期
                    stockHolder.tradingDate.text = stockData.tradingDate

                    // 设置营业部名称，只在特定榜单类别下显示
                    if (selectedCategory == "全部席位" || selectedCategory == "游资榜" || selectedCategory == "机构榜") {
                        // 优先显示 shortName，如果为空则显示 seatName
                        val displayText = stockData.shortName?.takeIf { it.isNotEmpty() } ?: stockData.seatName
                        // shortName is used when it is non-empty, otherwise seatName is used; the
                        // row is hidden when both are empty or null. Every branch sets visibility
                        // explicitly because recycled holders keep the previous row's state.
                        if (!displayText.isNullOrEmpty()) {
                            stockHolder.stockSeat.text = displayText
                            stockHolder.stockSeat.visibility = View.VISIBLE
                        } else {
                            stockHolder.stockSeat.visibility = View.GONE
                        }
                    } else {
                        // 其他榜单类型隐藏营业部信息
                        stockHolder.stockSeat.visibility = View.GONE
                    }
                    
                    // 隐藏市场信息
                    stockHolder.stockMarket.visibility = View.GONE

                    // Zero counts as a rise: 0.0 shows "+0.00%" and 1.234 shows "+1.23%", while
                    // -3.456 shows "-3.46%" with the sign coming from the format.
                    stockHolder.stockChangePercent.text =
                        (if (stockData.changePercent >= 0) "+" else "") + String.format("%.2f%%", stockData.changePercent)
                    stockHolder.stockChangePercent.setTextColor(if (stockData.changePercent >= 0) priceUpColor else priceDownColor)

                    stockHolder.netBuyAmount.text = formatBuyAmount(stockData.netBuyAmount)
                    stockHolder.netBuyAmount.setTextColor(if (stockData.netBuyAmount >= 0) priceUpColor else priceDownColor)

                    // The listener field is read at click time, so a listener set after binding
                    // still fires, with this bind's stockData.
                    stockHolder.itemView.setOnClickListener {
                        onItemClickListener?.invoke(stockData)
                    }
                }
            }
            TYPE_FOOTER -> {
                val footerHolder = holder as LoadingFooterViewHolder
                // A footer row exists only while isLoadingMore is true, so it is normally bound in
                // the loading state.
                footerHolder.loadingProgress.visibility = if (isLoadingMore) View.VISIBLE else View.GONE
                footerHolder.loadingText.text = if (isLoadingMore) "正在加载更多数据..." else "没有更多数据了"
            }
        }
    }

    override fun getItemCount(): Int = try {
        val size = stockList.size
        // One extra row for the footer, and only when the list is non-empty; 20 stocks while
        // loading gives 21.
        if (isLoadingMore && size > 0) size + 1 else size
    } catch (e: Exception) {
        0
    }

    override fun getItemViewType(position: Int): Int {
        return try {
            val size = stockList.size
            // Only index size can be the footer; every other position is a stock card.
            if (isLoadingMore && size > 0 && position == size) TYPE_FOOTER else TYPE_ITEM
        } catch (e: Exception) {
            TYPE_ITEM
        }
    }

    /**
     * Each card's views are looked up once per holder rather than on every bind.
     */
    inner class StockViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val stockName: TextView = itemView.findViewById(R.id.stock_name)
        val stockCode: TextView = itemView.findViewById(R.id.stock_code)
        val tradingDate: TextView = itemView.findViewById(R.id.trading_date)
        val stockSeat: TextView = itemView.findViewById(R.id.stock_seat)
        val stockMarket: TextView = itemView.findViewById(R.id.stock_market)
        val stockChangePercent: TextView = itemView.findViewById(R.id.stock_change_percent)
        val netBuyAmount: TextView = itemView.findViewById(R.id.net_buy_amount)
        val stockRangeDaysLabel: TextView = itemView.findViewById(R.id.stock_range_days_label)
    }

    inner class LoadingFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val loadingProgress: ProgressBar = itemView.findViewById(R.id.loading_progress)
        val loadingText: TextView = itemView.findViewById(R.id.loading_text)
    }
}
