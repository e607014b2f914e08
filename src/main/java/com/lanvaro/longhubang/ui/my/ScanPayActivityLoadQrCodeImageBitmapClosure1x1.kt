/*
 * Downloads the image at qrCodeUrl and decodes it into a Bitmap, as a suspending function that
 * takes a CoroutineScope.
 */
package com.lanvaro.longhubang.ui.my

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.CoroutineScope
import java.net.URL

internal class ScanPayActivityLoadQrCodeImageBitmapClosure1x1(
    private val qrCodeUrl: String
) : suspend (CoroutineScope) -> Bitmap? {

    // Returns null when the image cannot be downloaded or decoded
    override suspend fun invoke(scope: CoroutineScope): Bitmap? {
        return try {
            // use closes the stream after decoding, even when decoding throws.
            URL(qrCodeUrl).openStream().use { connection ->
                BitmapFactory.decodeStream(connection)
            }
        } catch (e: Exception) {
            null
        }
    }
}
