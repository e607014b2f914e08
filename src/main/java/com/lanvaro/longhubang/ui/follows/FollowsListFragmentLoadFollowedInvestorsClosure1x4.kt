/*
 * Suspending lambda object for a thrown exception: it shows the exception message in a toast and
 * reports an empty list.
 */
package com.lanvaro.longhubang.ui.follows

import android.widget.Toast

import com.lanvaro.longhubang.data.InvestorData

import kotlinx.coroutines.CoroutineScope

// 处理网络异常，回调空列表
internal class FollowsListFragmentLoadFollowedInvestorsClosure1x4(
    private val fragment: FollowsListFragment,
    private val e: Exception,
    private val callback: (List<InvestorData>) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // requireContext throws IllegalStateException if the fragment is detached, so the callback
        // would then not run.
        Toast.makeText(fragment.requireContext(), "网络错误: ${e.message}", Toast.LENGTH_LONG).show()
        callback(emptyList())
    }
}
