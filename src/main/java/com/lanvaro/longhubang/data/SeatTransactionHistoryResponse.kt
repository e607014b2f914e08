package com.lanvaro.longhubang.data

// 完整的营业部交易历史响应
data class SeatTransactionHistoryResponse(
    val success: Boolean,
    val data: List<SeatTransactionHistoryData>,
    val pagination: Pagination?,  // 分页信息
    val filters: SeatHistoryFilters?  // 筛选条件信息
)
