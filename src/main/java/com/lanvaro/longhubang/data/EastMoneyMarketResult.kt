/*
 * Wraps the row list found under the JSON key "data"; the list is null when that key is absent.
 */
package com.lanvaro.longhubang.data

import com.google.gson.annotations.SerializedName

data class EastMoneyMarketResult(
    @SerializedName("data")
    val data: List<EastMoneyMarketItem>?
)
