/*
 * Holds the user and token; the BaseResponse base always gets 0, an empty string and null.
 */
package com.lanvaro.longhubang.data

data class LoginResponse(
    val user: User,
    val token: String
) : BaseResponse<LoginResponse.LoginData>(0, "", null) {
    data class LoginData(
        val user: User,
        val token: String
    )
}
