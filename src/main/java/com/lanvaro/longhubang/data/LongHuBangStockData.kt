/*
 * Holds one stock record with its trade figures, reason, seat name and optional buy and sell
 * transaction lists.
 */
package com.lanvaro.longhubang.data

/**
 * Price and volume are nullable strings while percentages and amounts are doubles, so any
 * arithmetic on price or volume needs parsing and a null check first.
 */
data class LongHuBangStockData(
    val id: Int,
    val lid: Int,
    val name: String?,
    val code: String?,
    val range_days: String?,
    val shortName: String?,
    val price: String?,
    val changePercent: Double,
    val volume: String?,
    val turnoverRate: Double,
    val netAmount: Double,
    val buyValue: Double,
    val sellValue: Double,
    val netValue: Double,
    val tradeDate: String?,
    val reason: String?,
    val rank: Int,
    val seatName: String?,
    val buyTransactions: List<TransactionData>?,
    val sellTransactions: List<TransactionData>?,
)
