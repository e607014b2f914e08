package com.lanvaro.longhubang.data

data class LoginRequest(
    val phone: String,
    val password: String
)
