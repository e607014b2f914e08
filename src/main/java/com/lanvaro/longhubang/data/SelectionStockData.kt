package com.lanvaro.longhubang.data

// 选股后的股票数据类
data class SelectionStockData(
    val id: Int,
    val code: String,
    val name: String,
    val price: Double,
    val changePercent: Double,
    val range_days: Int?,
    val netAmount: Double,
    val buyValue: Double,
    val sellValue: Double,
    val tradeDate: String?,
    val reason: String?,
    val transactionCount: Int,
    val seatName: String? = null,
    val shortName: String? = null
)
