/*
 * Waits SEARCH_DELAY before searching, so cancelling the job during the wait drops that query.
 */
package com.lanvaro.longhubang.ui.search

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * 延迟 SEARCH_DELAY 后执行搜索
 */
internal class UnifiedSearchActivitySetupSearchBoxAfterTextChangedClosure2x1(
    private val activity: UnifiedSearchActivity,
    private val query: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // delay is cancellable: cancellation during the wait throws CancellationException,
            // which is caught here, so performSearch is skipped.
            delay(activity.SEARCH_DELAY)
            activity.performSearch(query)
        } catch (e: CancellationException) {
            // 协程被取消，正常情况，不需要处理
        }
    }
}
