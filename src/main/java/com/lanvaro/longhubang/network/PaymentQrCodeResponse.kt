package com.lanvaro.longhubang.network

// 支付二维码
data class PaymentQrCodeResponse(
    val qrCodeUrl: String?
)
