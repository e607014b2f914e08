package com.lanvaro.longhubang.ui.bullscatter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.data.InvestorPositionData
import com.lanvaro.longhubang.databinding.ItemPositionChangeBinding
import com.lanvaro.longhubang.ui.investor.PositionChange
import com.lanvaro.longhubang.utils.Utils

/**
 * 牛散持仓变动列表适配器
 */
class BullPositionAdapter : LoadMoreAdapter<PositionChange, ItemPositionChangeBinding>() {

    override fun inflateItem(inflater: LayoutInflater, parent: ViewGroup) =
        ItemPositionChangeBinding.inflate(inflater, parent, false)

    override fun bind(binding: ItemPositionChangeBinding, item: PositionChange) {
        binding.stockName.text = item.stockName
        binding.stockCode.text = item.stockCode
        binding.tradeDate.text = item.tradeDate
        // 持仓变化（新进/增持/减持）与持股市值
        binding.holdChange.text = listOfNotNull(item.holdChange?.toString(), Utils.formatAmount(item.tradeAmount)).joinToString(" ")
        binding.holdChange.setTextColor(
            binding.root.context.getColor(if (item.holdChange == "减持") R.color.priceDown else R.color.priceUp)
        )
    }
}

/**
 * 接口持仓数据转为界面显示的持仓变动（与游资详情相同的转换）
 */
fun InvestorPositionData.toPositionChange(): PositionChange {
    val amountValue = when (val amount = amount) {
        is Number -> amount.toDouble()
        is String -> amount.toDoubleOrNull() ?: 0.0
        else -> 0.0
    }
    val parts = date.split("-")
    return PositionChange(
        lid = lid?.toString() ?: "",
        stockName = stock_name,
        stockCode = stock_code,
        tradeAmount = amountValue,
        tradeDate = if (parts.size >= 3) "${parts[1]}/${parts[2]}" else date,
        holdChange = hold_change
    )
}
