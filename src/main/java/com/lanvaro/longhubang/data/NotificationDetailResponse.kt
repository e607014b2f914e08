/*
 * Wraps a single notification with a success flag; data may be null.
 */
package com.lanvaro.longhubang.data

import com.lanvaro.longhubang.model.Notification

data class NotificationDetailResponse(
    val success: Boolean,
    val data: Notification?
)
