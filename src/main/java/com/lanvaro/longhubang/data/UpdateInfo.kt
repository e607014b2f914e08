package com.lanvaro.longhubang.data

// 版本更新响应模型
data class UpdateInfo(
    val has_update: Boolean,
    val latest_version: String,
    val current_version: String,
    val download_url: String,
    val force_update: Boolean,
    val message: String
)
