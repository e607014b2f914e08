/*
 * Suspend function object that shows a short Toast saying the download failed, with the raw
 * integer reason appended; it uses its own Context rather than an UpdateManager.
 */
package com.lanvaro.longhubang.utils

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

/**
 * 显示下载失败的Toast消息
 */
internal class UpdateManagerDownloadReceiverOnReceiveClosure2(
    private val context: Context,
    private val reason: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(context, "下载失败，错误代码: $reason", Toast.LENGTH_SHORT).show()
    }
}
