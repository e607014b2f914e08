/*
 * Wraps the activity's bull-scatter search for one keyword in a suspend block that takes a scope,
 * the shape async expects, so the list can be awaited.
 */
package com.lanvaro.longhubang.ui.search

import com.lanvaro.longhubang.ui.bullscatter.BullScatterInfo

import kotlinx.coroutines.CoroutineScope

internal class UnifiedSearchActivityPerformSearchBullScatterDeferredClosure1x1(
    private val activity: UnifiedSearchActivity,
    private val keyword: String
) : suspend (CoroutineScope) -> List<BullScatterInfo> {

    override suspend fun invoke(scope: CoroutineScope): List<BullScatterInfo> {
        // Exceptions from searchBullScatters are not caught and reach whoever awaits the result.
        return activity.searchBullScatters(keyword)
    }
}
