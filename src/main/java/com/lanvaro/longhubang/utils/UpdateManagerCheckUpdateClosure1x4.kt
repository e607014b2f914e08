/*
 * Suspend function object that shows a short Toast reporting an error during the update check,
 * with the captured exception's message appended, which prints as null when absent.
 */
package com.lanvaro.longhubang.utils

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

internal class UpdateManagerCheckUpdateClosure1x4(
    private val manager: UpdateManager,
    private val e: Exception
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(manager.context, "检查更新时发生错误: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
