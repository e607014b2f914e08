/*
 * Holds an account's profile, token and VIP state, non-VIP with no expiry by default.
 */
package com.lanvaro.longhubang.data

data class User(
    val id: String,
    val phone: String,
    val nickname: String?,
    val avatar: String?,
    val token: String,
    val isVip: Boolean = false,
    val vipExpireDate: String? = null
)
