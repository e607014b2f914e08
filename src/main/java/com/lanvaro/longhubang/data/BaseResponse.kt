package com.lanvaro.longhubang.data

// 通用接口响应：code == 0 表示成功
open class BaseResponse<T>(
    val code: Int,
    val message: String?,
    val data: T?
)
