/*
 * Wraps the activity's investor search for one keyword in a suspend block that takes a scope, so
 * the list can be awaited.
 */
package com.lanvaro.longhubang.ui.search

import com.lanvaro.longhubang.ui.investor.InvestorInfo

import kotlinx.coroutines.CoroutineScope

internal class UnifiedSearchActivityPerformSearchInvestorDeferredClosure1x1(
    private val activity: UnifiedSearchActivity,
    private val keyword: String
) : suspend (CoroutineScope) -> List<InvestorInfo> {

    override suspend fun invoke(scope: CoroutineScope): List<InvestorInfo> {
        // Exceptions from searchInvestors are not caught and reach whoever awaits the result.
        return activity.searchInvestors(keyword)
    }
}
