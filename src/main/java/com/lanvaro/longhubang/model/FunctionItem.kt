/*
 * Describes one entry by numeric id, title and an Int icon reference.
 */
package com.lanvaro.longhubang.model

data class FunctionItem(
    val id: Int,
    val title: String,
    val iconRes: Int
)
