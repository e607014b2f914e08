package com.lanvaro.longhubang.network

// 创建订单响应：status 为 success / pending / 其他
data class VipSubscriptionResponse(
    val status: String,
    val orderId: String?,
    val message: String?
)
