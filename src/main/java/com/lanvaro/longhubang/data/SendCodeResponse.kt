/*
 * Pairs an integer code and a message with a SendCodeData payload that may be null.
 */
package com.lanvaro.longhubang.data

data class SendCodeResponse(
    val code: Int,
    val message: String,
    val data: SendCodeData?
)
