package com.lanvaro.longhubang.network

/**
 * VIP状态响应
 */
data class UserVipStatusResponse(
    val isVip: Boolean,
    val vipType: String? = null,
    val expireDate: String? = null,
    val remainingDays: Double? = null
)
