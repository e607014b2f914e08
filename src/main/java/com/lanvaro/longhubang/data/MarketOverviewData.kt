/*
 * Carries a mutable market summary of transaction totals, net directions and stock counts.
 */
package com.lanvaro.longhubang.data

/**
 * As a plain class rather than a data class, it compares by identity; the last seven fields
 * default to zero or empty.
 */
class MarketOverviewData(
    var totalTransaction: Double,
    var institutionTransaction: Double,
    var institutionNetDirection: String,
    var speculativeTransaction: Double,
    var speculativeNetDirection: String,
    var risingStocksCount: Int = 0,
    var fallingStocksCount: Int = 0,
    var totalVolume: Double = 0.0,
    var turnoverRate: Double = 0.0,
    var ratio: String = "",
    var limitUpStocks: Int = 0,
    var limitDownStocks: Int = 0
)
