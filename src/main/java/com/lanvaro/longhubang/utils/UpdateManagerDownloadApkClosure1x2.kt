/*
 * Suspend function object that shows a short Toast, on the manager's context, telling the user the
 * download timed out.
 */
package com.lanvaro.longhubang.utils

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

internal class UpdateManagerDownloadApkClosure1x2(
    private val manager: UpdateManager
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(manager.context, "下载超时", Toast.LENGTH_SHORT).show()
    }
}
