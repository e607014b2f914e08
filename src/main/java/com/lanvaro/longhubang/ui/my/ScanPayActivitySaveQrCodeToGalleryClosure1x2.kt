/*
 * Reports a save that threw, showing the exception's message in a long toast so the text stays
 * visible longer.
 */
package com.lanvaro.longhubang.ui.my

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

internal class ScanPayActivitySaveQrCodeToGalleryClosure1x2(
    private val activity: ScanPayActivity,
    private val e: Exception
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(activity, "保存失败: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
