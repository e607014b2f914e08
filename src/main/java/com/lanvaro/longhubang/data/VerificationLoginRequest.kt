/*
 * Pairs a phone number with a verification code for a login request.
 */
package com.lanvaro.longhubang.data

data class VerificationLoginRequest(
    val phone: String,
    val verification_code: String
)
