package com.lanvaro.longhubang.data

// 未读通知数量响应
data class UnreadCountResponse(
    val success: Boolean,
    val data: Int?
)
