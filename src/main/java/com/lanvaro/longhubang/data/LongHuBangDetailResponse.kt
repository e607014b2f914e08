package com.lanvaro.longhubang.data

// 单只股票详情响应数据
data class LongHuBangDetailResponse(
    val success: Boolean,
    val data: LongHuBangStockData
)
