package com.lanvaro.longhubang.data

/**
 * 大牛信息数据结构
 */
data class BullIncreaseData(
    val id: Int,
    val bull_id: String,
    val bull_name: String,
    val bull_introduction: String?,
    val repoter_date_name: String?,
    val end_date: String,
    val increase_rate: Float,
    val rise_ratio: Float,
    val stock_count: Int,
    val avatar_color: String
)
