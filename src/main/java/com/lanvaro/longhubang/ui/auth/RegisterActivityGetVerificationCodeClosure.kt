/*
 * Requests a verification code for the given phone through the activity's apiService, and runs as
 * a suspend function over a coroutine scope. It then switches to the main thread and passes either
 * the response or the caught exception to a follow-up block.
 */
package com.lanvaro.longhubang.ui.auth

import com.lanvaro.longhubang.data.VerificationCodeRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取验证码（RegisterActivity）
 */
internal class RegisterActivityGetVerificationCodeClosure(
    private val phone: String,
    private val activity: RegisterActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val request = VerificationCodeRequest(phone)
            // A failure here, or inside the main-thread block on success, goes to the catch.
            val response = activity.apiService.sendVerificationCode(request)

            withContext(Dispatchers.Main, RegisterActivityGetVerificationCodeClosure1x1(response, activity))

        } catch (e: Exception) {
            withContext(Dispatchers.Main, RegisterActivityGetVerificationCodeClosure1x2(activity, e))
        }
    }
}
