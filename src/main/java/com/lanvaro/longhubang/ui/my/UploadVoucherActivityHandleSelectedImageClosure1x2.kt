/*
 * Shows a short toast reporting that the image failed to load.
 */
package com.lanvaro.longhubang.ui.my

import android.widget.Toast

import kotlinx.coroutines.CoroutineScope

internal class UploadVoucherActivityHandleSelectedImageClosure1x2(
    private val activity: UploadVoucherActivity,
    private val e: Exception
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // If the exception has no message, the toast text ends in "null".
        Toast.makeText(activity, "图片加载失败: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
