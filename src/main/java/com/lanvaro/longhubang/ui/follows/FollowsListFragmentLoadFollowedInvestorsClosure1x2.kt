/*
 * Suspending lambda object for a business-level failure: it shows a long toast naming the investor
 * type and the response body, then reports an empty list to the callback.
 */
package com.lanvaro.longhubang.ui.follows

import android.widget.Toast

import com.lanvaro.longhubang.data.InvestorData
import com.lanvaro.longhubang.data.InvestorResponse

import kotlinx.coroutines.CoroutineScope

// 处理业务失败，回调空列表
internal class FollowsListFragmentLoadFollowedInvestorsClosure1x2(
    private val responseBody: InvestorResponse?,
    private val type: String,
    private val fragment: FollowsListFragment,
    private val callback: (List<InvestorData>) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any type other than "hotMoney" gets the 牛散 label; a null body gets the empty-body text
        // instead of the body's string form.
        val errorMsg = if (responseBody != null) {
            "获取${if (type == "hotMoney") "游资" else "牛散"}关注列表失败: $responseBody"
        } else {
            "获取${if (type == "hotMoney") "游资" else "牛散"}关注列表失败: 响应体为空"
        }
        Toast.makeText(fragment.requireContext(), errorMsg, Toast.LENGTH_LONG).show()
        // The empty list still completes the callback when the load fails.
        callback(emptyList())
    }
}
