/*
 * Immutable filter settings; only min_trade_amount may be null.
 */
package com.lanvaro.longhubang.data

data class FilterData(
    val investor_type: String,
    val min_trade_amount: Double?,
    val time_range: String,
    val sort: String,
    val direction: String
)
