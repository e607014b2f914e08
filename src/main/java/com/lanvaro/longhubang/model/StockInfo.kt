package com.lanvaro.longhubang.model

// 股票列表条目（自选股、大单排行、选股结果共用）
data class StockInfo(
    val lhbId: Int?,
    val code: String,
    val name: String,
    val price: Double,
    val changePercent: Double,
    val volume: String,
    val amount: String,
    val seatName: String?,
    val netAmount: Double,
    val tradeDate: String?,
    val shortName: String?,
    val rangeDays: Int
) {
    // 新浪日K线图
    val kChartUrl: String
        get() = "https://image.sinajs.cn/newchart/daily/n/${if (code.startsWith("6")) "sh" else "sz"}$code.gif"
}
