@file:JvmName("LongHuBangResponseKt")

package com.lanvaro.longhubang.data

// 扩展函数：将LongHuBangStockData转换为StockData
fun LongHuBangStockData.toStockData(): StockData {
    return StockData(
        id = this.id,
        name = this.name ?: "",
        symbol = this.code ?: "",
        market = when {
            this.code?.startsWith("6") == true -> "SH"
            else -> "SZ"
        },
        industry = this.shortName,
        netAmount = this.price?.toDoubleOrNull() ?: 0.0,
        mainInflow = 0.0,
        mainOutflow = this.changePercent,
        superLargeInflow = this.netAmount,
        superLargeOutflow = 0.0,
        largeInflow = this.turnoverRate,
        largeOutflow = this.volume?.toDoubleOrNull() ?: 0.0,
        orderRatio = this.netValue,
        broker = this.sellValue,
        date = this.reason ?: "",
        tradeDate = this.tradeDate ?: "",
        daysRange = this.range_days?.toIntOrNull() ?: 1,
        broker2 = this.seatName,
        isPositive = this.changePercent >= 0
    )
}
