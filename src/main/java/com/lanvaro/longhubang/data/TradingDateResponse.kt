package com.lanvaro.longhubang.data

// 可选择的交易日列表响应
data class TradingDateResponse(
    val code: Int,
    val message: String?,
    val data: List<String>?
)
