package com.lanvaro.longhubang.ui.investor

// 数据类
data class InvestorInfo(
    val id: String,
    val name: String,
    val shortName: String,
    val avatarColor: String,
    val description: String,
    val isFollowed: Boolean = false
)
