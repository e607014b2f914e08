package com.lanvaro.longhubang.data

// 龙虎榜买卖席位明细
data class TransactionData(
    val seatName: String?,
    val buyValue: Double,
    val sellValue: Double,
    val netValue: Double
)
