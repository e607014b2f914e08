/*
 * Pairs a success flag with one investor, which may be null.
 */
package com.lanvaro.longhubang.data

data class InvestorDetailResponse(
    val success: Boolean,
    val data: InvestorData?
)
