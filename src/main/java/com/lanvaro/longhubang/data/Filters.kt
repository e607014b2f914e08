/*
 * Immutable date, sort key and sort direction, all required strings.
 */
package com.lanvaro.longhubang.data

data class Filters(
    val date: String,
    val sort: String,
    val direction: String
)
