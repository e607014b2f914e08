package com.lanvaro.longhubang.ui.auth

import android.widget.Toast
import com.lanvaro.longhubang.data.SendCodeResponse
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

/**
 * 处理验证码发送结果（RegisterActivity）
 */
internal class RegisterActivityGetVerificationCodeClosure1x1(
    private val response: Response<SendCodeResponse>,
    private val activity: RegisterActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val body = response.body()
        if (response.isSuccessful && body?.code == 0) {
            Toast.makeText(activity, "验证码已发送", Toast.LENGTH_SHORT).show()
            activity.startCountDown()
        } else {
            Toast.makeText(activity, body?.message ?: "验证码发送失败", Toast.LENGTH_SHORT).show()
            activity.btnGetCode.isEnabled = true
        }
    }
}
