/*
 * Pairs a success flag with a non-null position list and optional InvestorPagination.
 */
package com.lanvaro.longhubang.data

data class InvestorPositionResponse(
    val success: Boolean,
    val data: List<InvestorPositionData>,
    val pagination: InvestorPagination?
)
