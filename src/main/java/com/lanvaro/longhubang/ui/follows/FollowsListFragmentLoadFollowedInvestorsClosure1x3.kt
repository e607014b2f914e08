/*
 * Suspending lambda object for an unsuccessful HTTP reply: it builds a message from the status
 * code and reason, shows it in a toast with the investor-type label, then reports an empty list.
 */
package com.lanvaro.longhubang.ui.follows

import android.widget.Toast

import com.lanvaro.longhubang.data.InvestorData
import com.lanvaro.longhubang.data.InvestorResponse

import kotlinx.coroutines.CoroutineScope

import retrofit2.Response

// 处理 HTTP 请求失败，回调空列表
internal class FollowsListFragmentLoadFollowedInvestorsClosure1x3(
    private val response: Response<InvestorResponse>,
    private val fragment: FollowsListFragment,
    private val type: String,
    private val callback: (List<InvestorData>) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // For example, code 404 with message "Not Found" gives "网络请求失败: 404 - Not Found".
        val errorMsg = "网络请求失败: ${response.code()} - ${response.message()}"
        Toast.makeText(
            fragment.requireContext(),
            "获取${if (type == "hotMoney") "游资" else "牛散"}关注列表失败: $errorMsg",
            Toast.LENGTH_LONG
        ).show()
        callback(emptyList())
    }
}
