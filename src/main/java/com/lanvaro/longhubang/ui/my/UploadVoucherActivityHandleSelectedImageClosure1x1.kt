/*
 * Shows the compressed voucher image in the activity's preview, enables submitting and confirms
 * with a short toast; it touches views, so it must run on the main thread.
 */
package com.lanvaro.longhubang.ui.my

import android.graphics.Bitmap
import android.widget.Toast

import kotlinx.coroutines.CoroutineScope

internal class UploadVoucherActivityHandleSelectedImageClosure1x1(
    private val activity: UploadVoucherActivity,
    private val compressedBitmap: Bitmap
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.ivVoucherPreview.setImageBitmap(compressedBitmap)
        // Submitting stays disabled until an image has been set.
        activity.btnSubmit.isEnabled = true
        Toast.makeText(activity, "图片已选择", Toast.LENGTH_SHORT).show()
    }
}
