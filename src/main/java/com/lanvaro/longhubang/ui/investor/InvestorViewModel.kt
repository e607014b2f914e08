/*
 * Keeps the investor screen's list, paging and position-list state in a ViewModel so it outlives
 * view recreation; clear puts every field back to its starting value.
 */
package com.lanvaro.longhubang.ui.investor

import androidx.lifecycle.ViewModel

class InvestorViewModel : ViewModel() {
    var investors: MutableList<InvestorInfo> = mutableListOf()
    var currentInvestorIndex: Int = 0
    var isDataInitialized: Boolean = false
    var isDescriptionExpanded: Boolean = false
    var currentPage: Int = 1
    var totalPages: Int = 1
    var hasMoreData: Boolean = true

    // 保存持仓数据
    var currentPositions: MutableList<PositionChange> = mutableListOf()
    /**
     * Position paging uses the same pattern as the investor paging fields and starts at page 1 of
     * 1.
     */
    var currentPositionPage: Int = 1
    var totalPositionPages: Int = 1
    var hasMorePositions: Boolean = true
    var currentInvestorId: String = ""  // 记录当前查看的游资ID

    override fun onCleared() {
        super.onCleared()
    }

    fun clear() {
        investors.clear()
        currentPositions.clear()
        currentInvestorIndex = 0
        isDescriptionExpanded = false
        currentPage = 1
        totalPages = 1
        hasMoreData = true
        currentPositionPage = 1
        totalPositionPages = 1
        hasMorePositions = true
        currentInvestorId = ""
        isDataInitialized = false
    }
}
