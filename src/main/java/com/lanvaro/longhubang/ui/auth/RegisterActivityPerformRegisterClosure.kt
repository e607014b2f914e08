/*
 * Registers a user with the given phone, password, nickname and code, then handles the result on
 * the main thread. Every outcome first hides the loading state. On success it saves the session
 * and opens MainActivity as a fresh task; on other outcomes it shows a toast.
 */
package com.lanvaro.longhubang.ui.auth

import android.content.Intent
import android.widget.Toast
import com.lanvaro.longhubang.MainActivity
import com.lanvaro.longhubang.data.RegisterRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 执行注册（RegisterActivity）
 */
internal class RegisterActivityPerformRegisterClosure(
    private val phone: String,
    private val password: String,
    private val nickname: String,
    private val code: String,
    private val activity: RegisterActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val request = RegisterRequest(
                phone = phone,
                password = password,
                nickname = nickname.ifEmpty { null },
                verification_code = code
            )

            val response = activity.apiService.register(request)

            withContext(Dispatchers.Main) {
                activity.showLoading(false)

                // Both conditions must hold: a 200 response whose body has code 1 goes to the else
                // branch and shows the server message.
                if (response.isSuccessful && response.body()?.code == 0) {
                    // 注册成功
                    val authData = response.body()?.data
                    if (authData != null) {
                        // 保存用户信息和令牌
                        activity.userManager.saveUserSession(authData.user, authData.token)

                        Toast.makeText(activity, "注册成功", Toast.LENGTH_SHORT).show()

                        // 跳转到主界面
                        val intent = Intent(activity, MainActivity::class.java)
                        // Clearing the task removes this screen and any earlier ones, so Back from
                        // the main screen does not return to registration.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        activity.startActivity(intent)
                        activity.finish()
                    } else {
                        Toast.makeText(activity, "注册失败，请重试", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // Falls back to the default text when the body or its message is null.
                    val errorMessage = response.body()?.message ?: "注册失败"
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show()
                }
            }

        } catch (e: Exception) {
            // Exceptions thrown inside the main-thread block above also land here, so loading is
            // hidden again and the long error toast is shown.
            withContext(Dispatchers.Main) {
                activity.showLoading(false)
                Toast.makeText(activity, "网络错误，请稍后重试: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }
}
