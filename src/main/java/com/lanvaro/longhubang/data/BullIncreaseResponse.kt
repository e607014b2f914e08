package com.lanvaro.longhubang.data

/**
 * 大牛榜接口响应数据结构
 */
data class BullIncreaseResponse(
    val success: Boolean,
    val data: List<BullIncreaseData>,
    val pagination: BullIncreasePagination?
)
