/*
 * Suspend function object that shows a short Toast, on the manager's context, telling the user the
 * app is already up to date.
 */
package com.lanvaro.longhubang.utils

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

internal class UpdateManagerCheckUpdateClosure1x2(
    private val manager: UpdateManager
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(manager.context, "当前已是最新版本", Toast.LENGTH_SHORT).show()
    }
}
