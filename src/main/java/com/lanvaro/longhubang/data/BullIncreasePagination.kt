package com.lanvaro.longhubang.data

/**
 * 分页信息
 */
data class BullIncreasePagination(
    val current_page: Int,
    val last_page: Int,
    val per_page: Int,
    val total: Int,
    val from: Int?,
    val to: Int?
)
