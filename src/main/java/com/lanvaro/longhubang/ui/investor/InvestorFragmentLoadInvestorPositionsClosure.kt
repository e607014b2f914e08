/*
 * Fetches one page of the hot-money positions for an investor, 20 rows sorted by trade_date
 * descending, and merges it into the fragment's view model and adapter. The page requested is
 * whatever currentPositionPage holds. isFirstLoad chooses between replacing the list and appending
 * to it. A failed first load empties the list and shows a toast, while a failed later page steps
 * the page number back. The finally block clears the fragment's loading flag on every exit,
 * including early returns and cancellation.
 */
package com.lanvaro.longhubang.ui.investor

import android.widget.Toast
import com.lanvaro.longhubang.network.ApiClient
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException

// 加载选中游资的持仓数据（支持分页）
internal class InvestorFragmentLoadInvestorPositionsClosure(
    private val investorId: String,
    private val fragment: InvestorFragment,
    private val isFirstLoad: Boolean,
    private val investorName: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val response =
                ApiClient.apiService.getInvestorPositions(
                    investorId,
                    "hotMoney",
                    fragment.viewModel.currentPositionPage,
                    20,
                    "trade_date",
                    "desc"
                )

            // If the fragment was detached while the request ran, it stops before touching views
            // or context, though finally still resets the loading flag.
            if (!fragment.isAdded) return
            // A false result from handleUnauthorizedResponse ends processing here without any list
            // change or page rollback.
            if (!fragment.handleUnauthorizedResponse(response, "加载持仓数据")) {
                return
            }

            if (response.isSuccessful) {
                val apiResponse = response.body()
                if (apiResponse?.success == true) {
                    val positionDataList = apiResponse.data ?: emptyList()

                    // 更新分页信息
                    apiResponse.pagination?.let { pagination ->
                        fragment.viewModel.totalPositionPages = pagination.last_page
                        // For example, page 2 with last_page 5 gives true and page 5 gives false.
                        // Without pagination the previous values stay.
                        fragment.viewModel.hasMorePositions =
                            fragment.viewModel.currentPositionPage < fragment.viewModel.totalPositionPages
                    }

                    // 转换为PositionChange格式
                    val positionChanges =
                        positionDataList.map { data ->
                            val amountValue =
                                when (val amount = data.amount) {
                                    is Number -> amount.toDouble()
                                    is String ->
                                        try {
                                            // A non-numeric string becomes 0.0, so one bad amount
                                            // does not fail the whole page.
                                            amount.toDouble()
                                        } catch (e: NumberFormatException) {
                                            0.0
                                        }
                                    else -> 0.0
                                }

                            // A null lid becomes an empty string.
                            PositionChange(
                                lid = data.lid?.toString() ?: "",
                                stockName = data.stock_name,
                                stockCode = data.stock_code,
                                tradeAmount = amountValue,
                                tradeDate = fragment.formatDate(data.date),
                                holdChange = data.hold_change
                            )
                        }

                    if (isFirstLoad) {
                        // 首次加载，清空现有数据
                        fragment.viewModel.currentPositions.clear()
                        fragment.viewModel.currentPositions.addAll(positionChanges)
                        // The adapter receives the view model's own list, while the append branch
                        // passes only the new page, and both stay in step.
                        fragment.positionAdapter.setData(fragment.viewModel.currentPositions)
                    } else {
                        // 加载更多，追加数据
                        fragment.viewModel.currentPositions.addAll(positionChanges)
                        fragment.positionAdapter.addData(positionChanges)
                    }

                    // This return skips the empty-result fallback below.
                    return
                }
            }

            // It is reached when the HTTP call fails or the body's success flag is not true.
            if (isFirstLoad) {
                fragment.viewModel.currentPositions.clear()
                fragment.positionAdapter.setData(fragment.viewModel.currentPositions)
                if (fragment.isAdded) {
                    Toast.makeText(fragment.requireContext(), "暂无${investorName}的持仓数据", Toast.LENGTH_SHORT).show()
                }
            } else {
                // The next load-more then requests the same page again.
                fragment.viewModel.currentPositionPage-- // 加载更多失败，回退页码
            }
        } catch (e: CancellationException) {
            // 协程取消时忽略异常
        } catch (e: Exception) {
            // It handles failures like the non-success path, but the toast carries the exception
            // message.
            e.printStackTrace()
            if (isFirstLoad) {
                fragment.viewModel.currentPositions.clear()
                fragment.positionAdapter.setData(fragment.viewModel.currentPositions)
                if (fragment.isAdded) {
                    Toast.makeText(fragment.requireContext(), "加载持仓数据失败: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            } else {
                fragment.viewModel.currentPositionPage-- // 加载更多失败，回退页码
            }
        } finally {
            fragment.isLoadingPositions = false
            // Only load-more hides the spinner here.
            if (!isFirstLoad) {
                fragment.showPositionLoading(false)
            }
        }
    }
}
