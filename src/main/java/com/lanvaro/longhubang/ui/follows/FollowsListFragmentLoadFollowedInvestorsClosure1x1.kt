/*
 * Suspending lambda object that hands an already-fetched investor list to the stored callback.
 */
package com.lanvaro.longhubang.ui.follows

import com.lanvaro.longhubang.data.InvestorData

import kotlinx.coroutines.CoroutineScope

// 将结果列表传递给回调函数
internal class FollowsListFragmentLoadFollowedInvestorsClosure1x1(
    private val callback: (List<InvestorData>) -> Unit,
    private val investors: List<InvestorData>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused, and the list is passed on as received.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        callback(investors)
    }
}
