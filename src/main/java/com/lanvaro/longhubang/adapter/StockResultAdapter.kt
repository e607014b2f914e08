/*
 * Feeds a RecyclerView with a growable list of stock results, optionally followed by one loading
 * row shown while more results are fetched. Callers append pages through addItems and toggle the
 * footer through setShowLoadingFooter, and both send RecyclerView the matching insert or remove
 * notice. getItemCount and getItemViewType both read showLoadingFooter, so the footer exists only
 * while the flag is set and then always sits at index stocks.size. Binding fills the optional
 * labels or hides them, and colors the change percent and net amount by their sign.
 */
package com.lanvaro.longhubang.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.model.StockInfo
import com.lanvaro.longhubang.utils.Utils

/**
 * addItems writes into the stocks list in place, so a caller holding the same list sees the
 * appended rows; onItemClick defaults to a no-op.
 */
class StockResultAdapter(
    private val stocks: MutableList<StockInfo>,
    private val onItemClick: (StockInfo) -> Unit = {}
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    
    // Change this only through setShowLoadingFooter, so RecyclerView is told about the footer row
    // being added or removed.
    private var showLoadingFooter = false
    
    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_LOADING = 1
    }
    
    class StockViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val stockName: TextView = itemView.findViewById(R.id.stock_name)
        val stockCode: TextView = itemView.findViewById(R.id.stock_code)
        val seatName: TextView = itemView.findViewById(R.id.seat_name)
        val tradeDate: TextView = itemView.findViewById(R.id.trade_date)
        val changePercent: TextView = itemView.findViewById(R.id.change_percent)
        val netAmount: TextView = itemView.findViewById(R.id.net_amount)
        val shortNameLabel: TextView = itemView.findViewById(R.id.short_name_label)
        val rangeDaysLabel: TextView = itemView.findViewById(R.id.range_days_label)
    }
    
    class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val progressBar: ProgressBar = itemView.findViewById(R.id.loading_progress)
    }
    
    // Only the new range is announced; with 20 stocks and 10 new ones, positions 20 to 29 are
    // inserted, and a visible footer moves from 20 to 30. An empty list announces zero items.
    fun addItems(newItems: List<StockInfo>) {
        val startPosition = stocks.size
        stocks.addAll(newItems)
        notifyItemRangeInserted(startPosition, newItems.size)
    }
    
    fun setShowLoadingFooter(show: Boolean) {
        // Acts only on a real change, so repeated calls never announce a second insert or removal
        // of the same footer.
        if (showLoadingFooter != show) {
            showLoadingFooter = show
            if (show) {
                // The footer sits right after the last stock
                notifyItemInserted(stocks.size)
            } else {
                // The flag is already false here, so itemCount equals stocks.size, which is the
                // index the footer held; with 30 stocks the row at 30 is removed.
                notifyItemRemoved(itemCount)
            }
        }
    }
    
    override fun getItemViewType(position: Int): Int {
        // Every other position, and every position while the flag is off, is a stock row.
        return if (position == stocks.size && showLoadingFooter) {
            TYPE_LOADING
        } else {
            TYPE_ITEM
        }
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only the two constants returned by getItemViewType are expected; any other type throws.
        return when (viewType) {
            TYPE_ITEM -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_stock_result, parent, false)
                StockViewHolder(view)
            }
            TYPE_LOADING -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_loading_footer, parent, false)
                LoadingViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type check skips the footer, which has nothing to bind, and the bound check keeps
        // index stocks.size out of the list.
        if (holder is StockViewHolder && position < stocks.size) {
            val stock = stocks[position]
            holder.stockName.text = stock.name
            holder.stockCode.text = stock.code
            
            // Each optional label is either filled and made VISIBLE or set GONE, because a
            // recycled holder may still show the previous row's text.
            if (stock.shortName.isNullOrEmpty()) {
                holder.shortNameLabel.visibility = View.GONE
            } else {
                holder.shortNameLabel.text = stock.shortName
                holder.shortNameLabel.visibility = View.VISIBLE
            }
            
            if (stock.seatName.isNullOrEmpty()) {
                holder.seatName.visibility = View.GONE
            } else {
                holder.seatName.text = stock.seatName
                holder.seatName.visibility = View.VISIBLE
            }
            
            if (stock.tradeDate.isNullOrEmpty()) {
                holder.tradeDate.visibility = View.GONE
            } else {
                holder.tradeDate.text = stock.tradeDate
                holder.tradeDate.visibility = View.VISIBLE
            }
            
            // Two decimals and a literal percent sign, so 3.456 shows as "3.46%"; the default
            // locale decides the decimal mark.
            holder.changePercent.text = String.format("%.2f%%", stock.changePercent)
            // Zero falls through to the secondary text color rather than either sign color.
            if (stock.changePercent > 0) {
                holder.changePercent.setTextColor(holder.itemView.context.getColor(R.color.positive))
            } else if (stock.changePercent < 0) {
                holder.changePercent.setTextColor(holder.itemView.context.getColor(R.color.negative))
            } else {
                holder.changePercent.setTextColor(holder.itemView.context.getColor(R.color.textSecondary))
            }
            
            holder.netAmount.text = Utils.formatAmount(stock.netAmount)
            
            // Net amount uses the priceUp and priceDown colors, not the positive and negative
            // colors used for the change percent.
            if(stock.netAmount > 0) {
                holder.netAmount.setTextColor(holder.itemView.context.getColor(R.color.priceUp))
            } else if(stock.netAmount < 0) {
                holder.netAmount.setTextColor(holder.itemView.context.getColor(R.color.priceDown))
            } else {
                holder.netAmount.setTextColor(holder.itemView.context.getColor(R.color.textSecondary))
            }
            
            // Only ranges longer than one day get a label; rangeDays 5 is passed as the argument
            // of range_days_format.
            if (stock.rangeDays > 1) {
                holder.rangeDaysLabel.text = holder.itemView.context.getString(R.string.range_days_format, stock.rangeDays)
                holder.rangeDaysLabel.visibility = View.VISIBLE
            } else {
                holder.rangeDaysLabel.visibility = View.GONE
            }
            
            // The listener captures this bind's stock object and is replaced on every rebind.
            holder.itemView.setOnClickListener {
                onItemClick(stock)
            }
        }
    }
    
    override fun getItemCount(): Int {
        // One extra slot for the footer after the last stock.
        return if (showLoadingFooter) stocks.size + 1 else stocks.size
    }
}
