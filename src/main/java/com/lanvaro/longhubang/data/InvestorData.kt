/*
 * Immutable investor record whose five fields are all required strings.
 */
package com.lanvaro.longhubang.data

data class InvestorData(
    val id: String,
    val name: String,
    val description: String,
    val avatar_color: String,
    val type: String
)
