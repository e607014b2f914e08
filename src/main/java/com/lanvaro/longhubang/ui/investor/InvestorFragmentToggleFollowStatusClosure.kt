/*
 * Sends one follow or unfollow request for an investor inside a coroutine, then updates the
 * button, the view model's investor list and shows a toast. On failure the button text goes back
 * to originalText. The finally block re-enables the button on every exit, including the
 * unauthorized return and cancellation.
 */
package com.lanvaro.longhubang.ui.investor

import android.widget.TextView
import android.widget.Toast
import com.lanvaro.longhubang.network.ApiClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/** 关注/取消关注的核心逻辑 */
internal class InvestorFragmentToggleFollowStatusClosure(
    private val investor: InvestorInfo,
    private val fragment: InvestorFragment,
    private val followButton: TextView,
    private val originalText: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val apiService = ApiClient.apiService
            // The current isFollowed state picks the action: a followed investor is unfollowed.
            val response = if (investor.isFollowed) {
                apiService.unfollowInvestor("hotMoney", investor.id)
            } else {
                apiService.followInvestor("hotMoney", investor.id)
            }

            // A false result means the request was unauthorized and was already handled, so only
            // the button is reset; the label names the attempted action.
            if (!fragment.handleUnauthorizedResponse(response, if (investor.isFollowed) "取消关注" else "关注")) {
                followButton.text = originalText
                followButton.isEnabled = true
                return
            }

            // Success needs both an HTTP success and body code 0; a missing body goes to the
            // failure branch.
            if (response.isSuccessful && response.body()?.code == 0) {
                val investors = fragment.viewModel.investors
                // If the investor is no longer in the list, index is -1 and neither the button nor
                // a toast is updated.
                val index = investors.indexOfFirst { it.id == investor.id }
                if (index != -1) {
                    // The data class is immutable, so a copy with the flag flipped replaces the
                    // old entry.
                    val updatedInvestor = investor.copy(
                        isFollowed = !investor.isFollowed
                    )
                    investors[index] = updatedInvestor
                    // Shows "✓" when the investor is now followed and "+" when not.
                    followButton.text = if (updatedInvestor.isFollowed) "✓" else "+"

                    val message = if (updatedInvestor.isFollowed) {
                        "已关注 ${investor.name}"
                    } else {
                        "已取消关注 ${investor.name}"
                    }
                    Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
                }
            } else {
                followButton.text = originalText
                Toast.makeText(
                    fragment.requireContext(),
                    "操作失败: ${response.body()?.message}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation is not reported as a network error.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            followButton.text = originalText
            Toast.makeText(
                fragment.requireContext(),
                "网络错误: ${e.message}",
                Toast.LENGTH_SHORT
            ).show()
        } finally {
            followButton.isEnabled = true
        }
    }
}
