package com.lanvaro.longhubang.data

/**
 * App更新检查响应数据结构
 */
data class AppUpdateResponse(
    val success: Boolean,
    val data: UpdateInfo? = null,
    val message: String? = null
)
