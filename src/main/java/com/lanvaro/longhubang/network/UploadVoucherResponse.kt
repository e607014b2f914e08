package com.lanvaro.longhubang.network

/**
 * 上传凭证响应
 */
data class UploadVoucherResponse(
    val voucher_id: Int,
    val review_status: String, // 审核状态
    val image_url: String // 凭证图片URL
)
