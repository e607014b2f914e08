/*
 * Loads one page of hot-money investors from the API inside a coroutine scope and merges the
 * result into the fragment's view model and avatar views. After each network call it stops if the
 * fragment is no longer added or the unauthorized handler returns false. A successful page updates
 * pagination and is checked against the followed-investor list to set isFollowed. It then either
 * replaces the investor list or is appended to it, and the finally block clears the loading flag
 * on every exit path.
 */
package com.lanvaro.longhubang.ui.investor

import android.widget.Toast
import com.lanvaro.longhubang.network.ApiClient
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException

// 从API加载游资数据（支持分页）
internal class InvestorFragmentLoadInvestorsFromApiClosure(
    private val page: Int,
    private val fragment: InvestorFragment,
    private val isLoadMore: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val response = ApiClient.apiService.getInvestors(type = "hotMoney", page = page, perPage = 10)

            // The request suspends, so the fragment may have been removed in the meantime;
            // returning here keeps later code from touching its context or views.
            if (!fragment.isAdded) return
            // A false result from the handler ends the load with no further UI changes.
            if (!fragment.handleUnauthorizedResponse(response, "加载游资数据")) {
                return
            }

            if (response.isSuccessful) {
                val apiResponse = response.body()

                if (apiResponse?.success == true) {
                    val investorDataList = apiResponse.data ?: emptyList()

                    // 更新分页信息
                    apiResponse.pagination?.let { pagination ->
                        fragment.viewModel.currentPage = pagination.current_page
                        fragment.viewModel.totalPages = pagination.last_page
                        // With current_page 2 and last_page 5 more data remains; at 5 of 5 it
                        // becomes false. A missing pagination block leaves the previous values in
                        // place.
                        fragment.viewModel.hasMoreData = fragment.viewModel.currentPage < fragment.viewModel.totalPages
                    }

                    val followedResponse = ApiClient.apiService.getFollowedInvestors("hotMoney")
                    if (!fragment.isAdded) return
                    if (!fragment.handleUnauthorizedResponse(followedResponse, "获取关注列表")) {
                        return
                    }
                    val followedIds =
                        if (followedResponse.isSuccessful && followedResponse.body()?.success == true) {
                            (followedResponse.body()?.data ?: emptyList()).map { it.id }.toSet()
                        } else {
                            // A failed followed-list request does not abort the load; every
                            // investor is then shown as not followed.
                            emptySet<String>()
                        }

                    // 转换为内部InvestorInfo格式
                    val investorInfoList =
                        investorDataList.map { data ->
                            InvestorInfo(
                                id = data.id,
                                name = data.name,
                                shortName = fragment.getShortName(data.name, fragment.viewModel.investors.size),
                                avatarColor = data.avatar_color,
                                description = data.description,
                                isFollowed = followedIds.contains(data.id)
                            )
                        }

                    if (isLoadMore) {
                        // 加载更多，追加数据
                        val startPosition = fragment.viewModel.investors.size
                        fragment.viewModel.investors.addAll(investorInfoList)
                        // startPosition is the list size before the append, so with 10 existing
                        // investors the new avatars start at index 10.
                        fragment.addInvestorAvatars(investorInfoList, startPosition)
                    } else {
                        // 首次加载，清空现有数据
                        fragment.viewModel.investors.clear()
                        fragment.viewModel.investors.addAll(investorInfoList)
                        fragment.createInvestorAvatars()

                        // 默认选中第一个游资
                        if (fragment.viewModel.investors.isNotEmpty()) {
                            fragment.showInvestorInfo(0)
                        }
                    }
                } else {
                    // Failures while loading more are silent; only the initial load shows a toast.
                    if (!isLoadMore && fragment.isAdded) {
                        Toast.makeText(fragment.requireContext(), "加载游资数据失败", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                if (!isLoadMore && fragment.isAdded) {
                    Toast.makeText(fragment.requireContext(), "加载游资数据失败", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: CancellationException) {
            // 协程取消时忽略异常
        } catch (e: Exception) {
            // Coroutine cancellation is caught by the previous clause, so it never reaches this
            // toast.
            e.printStackTrace()
            if (!isLoadMore && fragment.isAdded) {
                Toast.makeText(fragment.requireContext(), "网络错误: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        } finally {
            // This runs after the early returns and on cancellation too, so another load can
            // start; the loading indicator is hidden only for load-more calls.
            fragment.isLoading = false
            if (isLoadMore) {
                fragment.showInvestorLoading(false)
            }
        }
    }
}
