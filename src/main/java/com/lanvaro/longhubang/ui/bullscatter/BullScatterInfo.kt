package com.lanvaro.longhubang.ui.bullscatter

/**
 * Data class for bull scatter info.
 */
data class BullScatterInfo(
    val id: String,
    val name: String,
    val holdingCount: Int,
    val reportDate: String
)
