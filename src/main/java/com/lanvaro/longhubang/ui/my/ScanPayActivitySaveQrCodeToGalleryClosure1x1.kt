/*
 * Reports the outcome of saving a QR code to the gallery as a short toast, with the result already
 * decided and passed in as a flag.
 */
package com.lanvaro.longhubang.ui.my

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

internal class ScanPayActivitySaveQrCodeToGalleryClosure1x1(
    private val saved: Boolean,
    private val activity: ScanPayActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (saved) {
            Toast.makeText(activity, "二维码已保存到相册", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(activity, "保存失败，请重试", Toast.LENGTH_SHORT).show()
        }
    }
}
