/*
 * Asks the shared API client for the user's VIP status, so that failed or rejected requests end
 * quietly without affecting the caller.
 */
package com.lanvaro.longhubang.ui.my

import com.lanvaro.longhubang.network.ApiClient

import kotlinx.coroutines.CoroutineScope

/**
 * 获取用户VIP状态
 */
internal class VipSubscribeActivityLoadUserVipStatusClosure : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val response = ApiClient.apiService.getUserVipStatus()
            // Responses outside the 2xx range are skipped without raising an error.
            if (response.isSuccessful) {
                val vipStatusData = response.body()
                vipStatusData?.isVip
            }
        } catch (e: Exception) {
            // VIP状态获取失败，不影响其他功能
        }
    }
}
