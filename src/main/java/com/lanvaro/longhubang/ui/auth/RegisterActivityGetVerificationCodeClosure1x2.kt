package com.lanvaro.longhubang.ui.auth

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

/**
 * 验证码发送异常（RegisterActivity）
 */
internal class RegisterActivityGetVerificationCodeClosure1x2(
    private val activity: RegisterActivity,
    private val e: Exception
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(activity, "验证码发送失败: ${e.message}", Toast.LENGTH_SHORT).show()
        activity.btnGetCode.isEnabled = true
    }
}
