/*
 * Wraps a list of notifications with a success flag and optional paging details.
 */
package com.lanvaro.longhubang.data

import com.lanvaro.longhubang.model.Notification

data class NotificationResponse(
    val success: Boolean,
    val data: List<Notification>, // data是直接的数组
    val pagination: Pagination? // 分页信息
)
