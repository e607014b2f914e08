package com.lanvaro.longhubang.network

// 订单支付状态
data class PaymentStatusResponse(
    val orderId: String?,
    val status: String?
)
