package com.lanvaro.longhubang.ui.bullscatter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lanvaro.longhubang.databinding.ItemBullScatterBinding

/**
 * 牛散列表适配器
 */
class BullScatterAdapter : LoadMoreAdapter<BullScatterInfo, ItemBullScatterBinding>() {

    override fun inflateItem(inflater: LayoutInflater, parent: ViewGroup) =
        ItemBullScatterBinding.inflate(inflater, parent, false)

    override fun bind(binding: ItemBullScatterBinding, item: BullScatterInfo) {
        binding.bullScatterName.text = item.name
        binding.tvHoldingCount.text = "持股 ${item.holdingCount} 只"
        binding.tvReportDate.text = item.reportDate
    }
}
