package com.lanvaro.longhubang.data

/**
 * 直接手机号登录请求
 */
data class DirectPhoneLoginRequest(
    val phone: String
)
