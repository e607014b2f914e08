/*
 * Sends the feedback fields to the server through ApiClient.apiService.submitFeedback from inside
 * a coroutine, then reports the outcome to the user as a toast posted to the UI thread. A
 * submission counts as successful only when the HTTP response succeeds and its body has code 0; in
 * that case the form is reset. The activity's loading indicator is switched off on every path.
 */
package com.lanvaro.longhubang.ui.my

import android.widget.Toast
import com.lanvaro.longhubang.network.ApiClient
import kotlinx.coroutines.CoroutineScope

internal class HelpFeedbackActivitySubmitFeedbackClosure(
    private val type: String,
    private val content: String,
    private val contact: String,
    private val activity: HelpFeedbackActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val response = ApiClient.apiService.submitFeedback(type, content, contact)
            
            if (response.isSuccessful) {
                val feedbackResponse = response.body()
                // A null body or any nonzero code lands in the else branch, which shows the body's
                // message or a fallback text when the body is null.
                if (feedbackResponse != null && feedbackResponse.code == 0) {
                    activity.runOnUiThread {
                        Toast.makeText(activity, "反馈提交成功，感谢您的支持！", Toast.LENGTH_LONG).show()
                        
                        // 清空表单
                        activity.etFeedbackContent.text?.clear()
                        activity.etContactInfo.text?.clear()
                        // Reset the type chips to the bug option.
                        activity.chipBug.isChecked = true
                    }
                } else {
                    activity.runOnUiThread {
                        val errorMessage = feedbackResponse?.message ?: "未知错误"
                        Toast.makeText(activity, "反馈提交失败: $errorMessage", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                activity.runOnUiThread {
                    Toast.makeText(activity, "反馈提交失败: ${response.message()}", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            activity.runOnUiThread {
                Toast.makeText(activity, "网络错误: ${e.message}", Toast.LENGTH_SHORT).show()
            }
            // Any exception thrown by the call, such as a network failure, is caught here, so it
            // never leaves invoke.
            e.printStackTrace()
        } finally {
            // The finally block runs after success, failure and exception alike. It is called
            // directly rather than through runOnUiThread, so it runs on whatever thread the
            // coroutine is using.
            activity.showLoading(false)
        }
    }
}
