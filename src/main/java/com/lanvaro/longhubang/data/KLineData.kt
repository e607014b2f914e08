package com.lanvaro.longhubang.data

/**
 * K线图数据模型
 */
data class KLineData(
    val date: String,
    val open: Float,
    val close: Float,
    val high: Float,
    val low: Float,
    val volume: Long
)
