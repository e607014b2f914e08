package com.lanvaro.longhubang.data

// 腾讯实时行情数据
data class TencentStockData(
    val stockCode: String,
    val stockName: String,
    val currentPrice: Float,
    val preClose: Float,
    val openPrice: Float,
    val highPrice: Float,
    val lowPrice: Float,
    val change: Float,
    val changePercent: Float,
    val volume: Long,
    val amount: Long
) {
    val yesterdayClose: Float get() = preClose
    val todayOpen: Float get() = openPrice
    val isRising: Boolean get() = change > 0
    val isFalling: Boolean get() = change < 0

    // 涨跌额与涨跌幅，如 "+0.05 +0.53%"
    val changeText: String get() = "%+.2f %+.2f%%".format(change, changePercent)
}
