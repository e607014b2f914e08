/*
 * Issues the institution-all request as a suspend call and returns the raw Retrofit Response
 * without checking its status.
 */
package com.lanvaro.longhubang.ui.institution

import android.util.Log

import com.lanvaro.longhubang.data.LongHuBangResponse
import com.lanvaro.longhubang.network.ApiClient

import kotlinx.coroutines.CoroutineScope

import retrofit2.Response

internal class InstitutionFragmentRefreshDataResponseClosure1x1(
    private val fragment: InstitutionFragment
) : suspend (CoroutineScope) -> Response<LongHuBangResponse> {

    override suspend fun invoke(scope: CoroutineScope): Response<LongHuBangResponse> {
        Log.d("InstitutionFragment", "发起API请求: /api/institution-all, minAmount: ${fragment.currentAmountFilter}")

        // Paging, sort, date range and minimum amount are read from the fragment when invoke runs,
        // not when this object is built, so any change made to the fragment before the call takes
        // effect.
        return ApiClient.apiService.getInstitutionAllData(
            page = fragment.currentPage,
            perPage = fragment.perPage,
            sort = fragment.currentSortField,
            direction = fragment.currentSortDirection,
            date = fragment.selectedDateRange,
            minAmount = fragment.currentAmountFilter // 传递最小金额参数
        )
    }
}
