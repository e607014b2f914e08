package com.lanvaro.longhubang.network

// VIP套餐
data class VipPlanResponse(
    val id: String,
    val name: String,
    val description: String,
    val price: String,
    val durationDays: Int,
    val originalPrice: String?
)
