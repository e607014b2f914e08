package com.lanvaro.longhubang.data

// 分页数据结构
data class PaginationData(
    val current_page: Int,
    val last_page: Int,
    val per_page: Int,
    val total: Int,
    val from: Int?,
    val to: Int?
)
