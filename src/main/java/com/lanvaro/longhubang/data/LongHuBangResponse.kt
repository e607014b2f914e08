/*
 * Holds a paged list response of stock rows and maps each row into a StockData, replacing missing
 * text with empty strings and unparsable numbers with defaults.
 */
package com.lanvaro.longhubang.data

// 龙虎榜数据响应
data class LongHuBangResponse(
    val success: Boolean,
    val data: List<LongHuBangStockData>,
    val pagination: Pagination?,
    val filters: Filters?
)

// 扩展函数：将LongHuBangStockData转换为StockData
fun LongHuBangStockData.toStockData(): StockData {
    /**
     * changeAmount and netBuyPercent are always 0.0; rangeDays falls back to 1 when unparsable, so
     * "3" gives 3 and "abc" gives 1; isUp is true at zero change.
     */
    return StockData(
        id = this.id,
        stockName = this.name ?: "",
        stockCode = this.code ?: "",
        market = when {
            // Only codes starting with "6" become SH; every other code, even null, becomes SZ.
            this.code?.startsWith("6") == true -> "SH"
            else -> "SZ"
        },
        shortName = this.shortName,
        currentPrice = this.price?.toDoubleOrNull() ?: 0.0,
        changeAmount = 0.0,
        changePercent = this.changePercent,
        netBuyAmount = this.netAmount,
        netBuyPercent = 0.0,
        turnoverRate = this.turnoverRate,
        tradingVolume = this.volume?.toDoubleOrNull() ?: 0.0,
        netValue = this.netValue,
        sellValue = this.sellValue,
        rankingReason = this.reason ?: "",
        tradingDate = this.tradeDate ?: "",
        rangeDays = this.range_days?.toIntOrNull() ?: 1,
        seatName = this.seatName,
        isUp = this.changePercent >= 0
    )
}
