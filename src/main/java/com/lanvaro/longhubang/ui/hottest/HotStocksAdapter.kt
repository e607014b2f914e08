/*
 * Feeds a RecyclerView with StockInfo rows, each showing name, code and a chart image loaded by
 * Glide, and can add one loading footer after the last stock. The showLoadingFooter flag and the
 * size of stocks together decide itemCount and view types, so the footer can only sit at position
 * stocks.size. Callers append pages with addItems and switch the footer with setShowLoadingFooter,
 * which keep the notify calls in step with those two values.
 */
package com.lanvaro.longhubang.ui.hottest

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.model.StockInfo

import java.text.DecimalFormat

/**
 * addItems changes the stocks list in place, so the list object the caller passed in also gains
 * the appended rows.
 */
class HotStocksAdapter(
    private val stocks: MutableList<StockInfo>,
    private val onItemClick: (StockInfo) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val decimalFormat = DecimalFormat("#,##0.00")
    private val percentFormat = DecimalFormat("#0.00")

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_FOOTER = 1
    }

    inner class HotStockViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvStockName: TextView = itemView.findViewById(R.id.tv_stock_name)
        private val tvStockCode: TextView = itemView.findViewById(R.id.tv_stock_code)
        private val ivKChart: ImageView = itemView.findViewById(R.id.iv_k_chart)

        /**
         * Runs again each time a recycled holder is reused, so it replaces the text, the image
         * request and the click listener every time; the listener captures this bind's stock, and
         * the chart uses the same placeholder while loading and on failure, with a 10000 ms
         * timeout.
         */
        fun bind(stock: StockInfo) {
            tvStockName.text = stock.name
            tvStockCode.text = stock.code

            // 加载K线图
            Glide.with(itemView.context)
                .load(stock.kChartUrl)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .centerCrop()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .timeout(10000)
                .into(ivKChart)

            // 点击条目打开股票详情
            itemView.setOnClickListener {
                onItemClick(stock)
            }
        }
    }

    inner class LoadMoreFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvLoading: TextView = itemView.findViewById(R.id.tv_load_more)

        /**
         * The footer text is set once at creation because the footer shows no data that depends on
         * its position.
         */
        init {
            tvLoading.text = "加载中..."
        }
    }
    /**
     * When true, one extra row is counted after the stocks; change it only through
     * setShowLoadingFooter so the insert and remove notifications match the count.
     */
    private var showLoadingFooter = false

    fun setShowLoadingFooter(show: Boolean) {
        // Calls that repeat the current value notify nothing. The flag is set before notifying, so
        // when hiding, itemCount already equals stocks.size, the footer's old position: with 20
        // stocks it removes position 20.
        if (showLoadingFooter != show) {
            showLoadingFooter = show
            if (show) {
                notifyItemInserted(stocks.size)
            } else {
                notifyItemRemoved(itemCount)
            }
        }
    }

    /**
     * New rows are inserted starting at previousSize, which is ahead of a shown footer, so the
     * footer stays last; an empty list notifies a range of zero.
     */
    fun addItems(newItems: List<StockInfo>) {
        val previousSize = stocks.size
        stocks.addAll(newItems)
        notifyItemRangeInserted(previousSize, newItems.size)
    }


    override fun getItemCount(): Int {
        return if (showLoadingFooter) {
            stocks.size + 1
        } else {
            stocks.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With 20 stocks and the footer shown, positions 0 to 19 are items and 20 is the footer.
        return if (position == stocks.size && showLoadingFooter) {
            TYPE_FOOTER
        } else {
            TYPE_ITEM
        }
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_ITEM -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_hot_stock, parent, false)
                HotStockViewHolder(view)
            }
            TYPE_FOOTER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_load_more_footer, parent, false)
                LoadMoreFooterViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HotStockViewHolder -> {
                // If a stock holder is bound at a position past the end of the list, it is left
                // unbound instead of throwing.
                if (position < stocks.size) {
                    holder.bind(stocks[position])
                }
            }
            is LoadMoreFooterViewHolder -> {
                // 页脚不需要绑定数据
            }
        }
    }
}
