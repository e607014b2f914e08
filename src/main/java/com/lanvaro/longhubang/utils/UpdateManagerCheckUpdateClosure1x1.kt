/*
 * Suspend function object that shows the update dialog for the captured UpdateInfo through its
 * UpdateManager, ignoring the scope it receives.
 */
package com.lanvaro.longhubang.utils

import com.lanvaro.longhubang.data.UpdateInfo
import kotlinx.coroutines.CoroutineScope

/**
 * 显示更新对话框
 */
internal class UpdateManagerCheckUpdateClosure1x1(
    private val manager: UpdateManager,
    private val updateInfo: UpdateInfo
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        manager.showUpdateDialog(updateInfo)
    }
}
