/*
 * Pairs a success flag with a non-null investor list and optional InvestorPagination.
 */
package com.lanvaro.longhubang.data

data class InvestorResponse(
    val success: Boolean,
    val data: List<InvestorData>,
    val pagination: InvestorPagination?
)
