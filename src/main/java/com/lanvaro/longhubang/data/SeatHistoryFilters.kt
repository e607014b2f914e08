package com.lanvaro.longhubang.data

// 筛选条件信息
data class SeatHistoryFilters(
    val seat_name: String,
    val sort: String,
    val direction: String
)
