package com.lanvaro.longhubang.model

// VIP套餐（界面使用）
data class VipPlan(
    val id: String,
    val name: String,
    val description: String,
    val price: String,
    val durationDays: Int,
    val originalPrice: String? = null
)
