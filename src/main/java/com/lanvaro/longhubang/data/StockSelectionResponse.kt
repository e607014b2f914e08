package com.lanvaro.longhubang.data

// 选股接口响应
data class StockSelectionResponse(
    val success: Boolean,
    val data: List<SelectionStockData>?,
    val pagination: PaginationData?,
    val filters: FilterData?
)
