/*
 * Carries only the phone number for a verification code request.
 */
package com.lanvaro.longhubang.data

data class VerificationCodeRequest(
    val phone: String
)
