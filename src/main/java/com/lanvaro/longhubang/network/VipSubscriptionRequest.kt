package com.lanvaro.longhubang.network

// 创建VIP订阅订单请求
data class VipSubscriptionRequest(
    val planId: String,
    val planName: String,
    val amount: String,
    val currency: String,
    val paymentMethod: String?
)
