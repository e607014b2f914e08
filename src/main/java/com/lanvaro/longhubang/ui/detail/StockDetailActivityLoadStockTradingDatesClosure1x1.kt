package com.lanvaro.longhubang.ui.detail

import android.view.View
import android.widget.AdapterView

/**
 * 日期下拉框选择监听：选中其他日期时加载该日期的龙虎榜数据
 */
internal class StockDetailActivityLoadStockTradingDatesClosure1x1(
    private val activity: StockDetailActivity
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position == activity.selectedDateIndex) return
        activity.selectedDateIndex = position
        activity.loadStockDetailDataByDate(activity.stockDateList[position].id)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
