/*
 * Gson model for one daily market row that maps uppercase JSON keys to nullable fields, so missing
 * values arrive as null.
 */
package com.lanvaro.longhubang.data

import com.google.gson.annotations.SerializedName

data class EastMoneyMarketItem(
    @SerializedName("TRADE_DATE")
    val tradeDate: String?,
    
    @SerializedName("ACCUM_AMOUNT")
    val accumAmount: Double?,  // 成交额字段
    
    @SerializedName("TOTAL_ORG_NETBUY")
    val totalOrgNetBuy: Double?,  // 机构净买字段
    
    @SerializedName("HOTMONEY_NETBUY")
    val hotMoneyNetBuy: Double?  // 游资净买字段
)
