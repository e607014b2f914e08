/*
 * Holds one Boolean field, sent, that reports whether a code was sent.
 */
package com.lanvaro.longhubang.data

data class SendCodeData(
    val sent: Boolean
)
