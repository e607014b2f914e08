/*
 * Links an investor and a stock to an amount, date and hold change; lid and hold_change may be
 * null, and amount's runtime type must be checked before numeric use.
 */
package com.lanvaro.longhubang.data

data class InvestorPositionData(
    val lid: Int?,
    val investor_id: String,
    val investor_type: String,
    val stock_code: String,
    val stock_name: String,
    val amount: Any,  // 可能是字符串或数字，使用Any类型来接收
    val date: String,
    val hold_change: Any?  // 可能是字符串或数字，使用Any类型来接收，允许null
)
