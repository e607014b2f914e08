package com.lanvaro.longhubang.data

// 股票数据类
data class StockData(
    val id: Int? = null,
    val stockName: String,
    val stockCode: String,
    val market: String,
    val shortName: String? = null,
    val currentPrice: Double,
    val changeAmount: Double,
    val changePercent: Double,
    val netBuyAmount: Double,
    val netBuyPercent: Double,
    val turnoverRate: Double,
    val tradingVolume: Double,
    val netValue: Double,
    val sellValue: Double,
    val rankingReason: String,
    val tradingDate: String,
    val rangeDays: Int = 1,
    val seatName: String? = null,
    val isUp: Boolean = true
)
