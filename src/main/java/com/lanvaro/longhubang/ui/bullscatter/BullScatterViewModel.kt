package com.lanvaro.longhubang.ui.bullscatter

import androidx.lifecycle.ViewModel

/**
 * 牛散列表状态（切换页面时保留）
 */
class BullScatterViewModel : ViewModel() {
    var bullScatters: MutableList<BullScatterInfo> = mutableListOf()
    var isDataInitialized: Boolean = false
    var currentPage: Int = 1
    var totalPages: Int = 1
    var hasMoreData: Boolean = true
}
