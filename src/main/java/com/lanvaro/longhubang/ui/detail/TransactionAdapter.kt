package com.lanvaro.longhubang.ui.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.data.TransactionData
import com.lanvaro.longhubang.databinding.ItemTransactionBinding
import com.lanvaro.longhubang.utils.Utils

/**
 * 买入/卖出席位列表适配器
 */
class TransactionAdapter(
    private val transactions: List<TransactionData>,
    private val isBuy: Boolean
) : RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder>() {

    class TransactionViewHolder(val binding: ItemTransactionBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder =
        TransactionViewHolder(ItemTransactionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        val item = transactions[position]
        val context = holder.itemView.context
        with(holder.binding) {
            rankNumber.text = (position + 1).toString()
            seatName.text = item.seatName ?: ""
            tvBuyValue.text = "买入 ${Utils.formatAmount(item.buyValue)}"
            tvSellValue.text = "卖出 ${Utils.formatAmount(item.sellValue)}"
            // 买入列表显示买入额，卖出列表显示卖出额
            transactionValue.text = Utils.formatAmount(if (isBuy) item.buyValue else item.sellValue)
            transactionValue.setTextColor(context.getColor(if (isBuy) R.color.priceUp else R.color.priceDown))
        }
    }

    override fun getItemCount(): Int = transactions.size
}
