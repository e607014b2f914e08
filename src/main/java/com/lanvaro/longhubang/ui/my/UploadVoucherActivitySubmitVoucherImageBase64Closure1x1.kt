/*
 * Encodes a bitmap as JPEG and returns it as a Base64 string, for sending the voucher image as
 * text.
 */
package com.lanvaro.longhubang.ui.my

import android.graphics.Bitmap
import android.util.Base64

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.CoroutineScope

internal class UploadVoucherActivitySubmitVoucherImageBase64Closure1x1(
    private val bitmap: Bitmap
) : suspend (CoroutineScope) -> String {

    override suspend fun invoke(scope: CoroutineScope): String {
        val outputStream = ByteArrayOutputStream()
        // JPEG quality 85 of 100; the stream is held in memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream)
        // NO_WRAP keeps the encoded string on a single line.
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
    }
}
