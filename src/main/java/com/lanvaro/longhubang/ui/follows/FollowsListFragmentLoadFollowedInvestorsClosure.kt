/*
 * Fetches followed investors for one type and moves the outcome to the main thread. A successful
 * HTTP response whose body reports success passes its data on. Every other result goes to a
 * different block: the body, or the raw response, together with the type, fragment and callback. A
 * thrown exception goes to a fourth block.
 */
package com.lanvaro.longhubang.ui.follows

import com.lanvaro.longhubang.data.InvestorData
import com.lanvaro.longhubang.network.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 发起接口请求并分发结果：成功时切主线程回调，失败或异常时切主线程处理。
 */
internal class FollowsListFragmentLoadFollowedInvestorsClosure(
    private val type: String,
    private val callback: (List<InvestorData>) -> Unit,
    private val fragment: FollowsListFragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val response = ApiClient.apiService.getFollowedInvestors(type)
            if (response.isSuccessful) {
                val body = response.body()
                // A 2xx response can still have a null body or success set to false; both reach
                // the second branch, which receives the body even when it is null.
                if (body != null && body.success) {
                    withContext(Dispatchers.Main, FollowsListFragmentLoadFollowedInvestorsClosure1x1(callback, body.data))
                } else {
                    withContext(Dispatchers.Main, FollowsListFragmentLoadFollowedInvestorsClosure1x2(body, type, fragment, callback))
                }
            } else {
                withContext(Dispatchers.Main, FollowsListFragmentLoadFollowedInvestorsClosure1x3(response, fragment, type, callback))
            }
        } catch (e: Exception) {
            // Catches any Exception thrown in the try, from the request or from the main-thread
            // blocks, and prints its stack trace before the fourth block runs.
            e.printStackTrace()
            withContext(Dispatchers.Main, FollowsListFragmentLoadFollowedInvestorsClosure1x4(fragment, e, callback))
        }
    }
}
