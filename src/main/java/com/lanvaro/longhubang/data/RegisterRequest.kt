/*
 * Carries a phone, password, verification code and nullable nickname for registration.
 */
package com.lanvaro.longhubang.data

data class RegisterRequest(
    val phone: String,
    val password: String,
    val nickname: String?,
    val verification_code: String
)
