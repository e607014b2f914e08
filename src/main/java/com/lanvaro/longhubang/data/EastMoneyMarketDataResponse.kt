/*
 * Gson root model for the market reply; result stays null when the JSON omits it.
 */
package com.lanvaro.longhubang.data

import com.google.gson.annotations.SerializedName

data class EastMoneyMarketDataResponse(
    @SerializedName("result")
    val result: EastMoneyMarketResult?
)
