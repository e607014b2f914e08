/*
 * Shows an investor's position changes as a RecyclerView list with an optional loading row at the
 * end. setData replaces all rows and redraws everything, addData appends a page and notifies just
 * the new range, and setShowLoadingFooter adds or drops one extra position after the data.
 * getItemCount and getItemViewType both treat the footer as the last position, index items.size,
 * so item positions match indices in items.
 */
package com.lanvaro.longhubang.ui.investor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanvaro.longhubang.R

class PositionChangeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = mutableListOf<PositionChange>()
    private var onItemClickListener: ((PositionChange) -> Unit)? = null
    private var showLoadingFooter = false

    fun setOnItemClickListener(listener: (PositionChange) -> Unit) {
        onItemClickListener = listener
    }

    fun setData(data: List<PositionChange>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun addData(data: List<PositionChange>) {
        val startPosition = items.size
        items.addAll(data)
        notifyItemRangeInserted(startPosition, data.size)
    }

    fun setShowLoadingFooter(show: Boolean) {
        // Returning early on an unchanged flag keeps insert and remove notifications paired, so
        // RecyclerView never hears of a footer it already has or one it already lost.
        if (showLoadingFooter == show) return
        showLoadingFooter = show
        if (show) {
            // The flag is set first, so with 10 items itemCount is 11 and the footer is inserted
            // at index 10.
            notifyItemInserted(itemCount - 1)
        } else {
            // Here itemCount is already back to 10, which is exactly the index the footer
            // occupied.
            notifyItemRemoved(itemCount)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only index items.size can be the footer, and only while the flag is on.
        return if (position == items.size && showLoadingFooter) {
            TYPE_FOOTER
        } else {
            TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_ITEM -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_investor_position_change, parent, false)
                ItemViewHolder(view)
            }
            TYPE_FOOTER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_loading_footer, parent, false)
                FooterViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders match no branch and are left unbound.
        when (holder) {
            is ItemViewHolder -> {
                val item = items[position]
                holder.bind(item)
                // The listener is read at click time, so one set after binding still takes effect.
                holder.itemView.setOnClickListener {
                    onItemClickListener?.invoke(item)
                }
            }
        }
    }

    override fun getItemCount(): Int = items.size + if (showLoadingFooter) 1 else 0

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val stockName: TextView = view.findViewById(R.id.stockName)
        private val stockCode: TextView = view.findViewById(R.id.stockCode)
        private val tradeDate: TextView = view.findViewById(R.id.tradeDate)
        private val holdChange: TextView = view.findViewById(R.id.holdChange)

        fun bind(item: PositionChange) {
            stockName.text = item.stockName
            stockCode.text = item.stockCode
            tradeDate.text = item.tradeDate
            // 将净买入额转换为更易读的格式
            val formattedAmount = formatTradeAmount(item.tradeAmount)
            // The holdChange view shows the formatted tradeAmount, not the holdChange field.
            holdChange.text = formattedAmount
            // 根据净买入额的正负设置文字颜色
            holdChange.setTextColor(
                when {
                    item.tradeAmount > 0 -> itemView.context.getColor(R.color.priceUp)
                    item.tradeAmount < 0 -> itemView.context.getColor(R.color.priceDown)
                    else -> itemView.context.getColor(R.color.textSecondary)
                }
            )
        }

        private fun formatTradeAmount(amount: Double): String {
            return when {
                // Thresholds test the absolute value so negative amounts scale too: 123456789
                // gives "1.23亿", -25000 gives "-2.50万", 5000 gives "5000.00".
                Math.abs(amount) >= 100000000 -> // 亿
                    String.format("%.2f亿", amount / 100000000)
                Math.abs(amount) >= 10000 -> // 万
                    String.format("%.2f万", amount / 10000)
                else ->
                    String.format("%.2f", amount)
            }
        }
    }

    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val progressBar: ProgressBar = view.findViewById(R.id.loading_progress)

        init {
            // 设置footer的高度
            val layoutParams = view.layoutParams
            // The height is in raw pixels, not dp, so the footer's physical size varies with
            // screen density.
            layoutParams.height = 120 // 设置为120像素
            view.layoutParams = layoutParams
        }
    }

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_FOOTER = 1
    }
}
