/*
 * Suspend function object that, when run, asks the captured UpdateManager to install the
 * downloaded APK.
 */
package com.lanvaro.longhubang.utils

import kotlinx.coroutines.CoroutineScope

/**
 * 下载完成后安装APK
 */
internal class UpdateManagerDownloadReceiverOnReceiveClosure(
    private val manager: UpdateManager
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        manager.installApk()
    }
}
