/*
 * Pairs an integer id with a trade_date that is kept as a plain String.
 */
package com.lanvaro.longhubang.data

data class StockDateData(
    val id: Int,
    val trade_date: String
)
