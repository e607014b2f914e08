/*
 * Holds one trade record of a seat in a stock on a trade date, with buy, sell and net values, a bs
 * string, change percent, and nullable yzid, short name and reason.
 */
package com.lanvaro.longhubang.data

data class SeatTransactionHistoryData(
    val id: Int,
    val lid: Int,
    val yzid: String?,
    val stock_code: String,
    val stock_name: String,
    val seat_name: String,
    val short_name: String?,
    val buy_value: Double,
    val sell_value: Double,
    val net_value: Double,
    val bs: String,
    val trade_date: String,
    val change_percent: Double,
    val reason: String?
)
