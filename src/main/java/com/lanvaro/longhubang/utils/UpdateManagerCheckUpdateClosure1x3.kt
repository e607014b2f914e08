/*
 * Suspend function object that shows a short Toast saying the update check failed, followed by the
 * HTTP status message of the captured Retrofit Response; it does not read the response body.
 */
package com.lanvaro.longhubang.utils

import android.widget.Toast
import com.lanvaro.longhubang.data.AppUpdateResponse
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

internal class UpdateManagerCheckUpdateClosure1x3(
    private val manager: UpdateManager,
    private val response: Response<AppUpdateResponse>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(manager.context, "检查更新失败: ${response.message()}", Toast.LENGTH_SHORT).show()
    }
}
