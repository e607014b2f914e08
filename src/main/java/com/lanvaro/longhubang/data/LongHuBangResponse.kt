package com.lanvaro.longhubang.data

// 龙虎榜数据响应
data class LongHuBangResponse(
    val success: Boolean,
    val data: List<LongHuBangStockData>,
    val pagination: Pagination?,
    val filters: Filters?
)
