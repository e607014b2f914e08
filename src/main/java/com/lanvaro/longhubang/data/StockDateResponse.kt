package com.lanvaro.longhubang.data

// 指定股票的上榜日期响应
data class StockDateResponse(
    val success: Boolean,
    val data: List<StockDateData>?
)
