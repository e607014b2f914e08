/*
 * Holds one stock row of an investor's position changes, shown by PositionChangeAdapter.
 */
package com.lanvaro.longhubang.ui.investor

data class PositionChange(
    val lid: String,
    val stockName: String,
    val stockCode: String,
    val tradeAmount: Double,  // 净买入额
    val tradeDate: String,    // 交易日期
    val holdChange: Any?      // 持仓变化
)
