/*
 * Notification record, unread and of type "system" by default; @Parcelize generates its Parcelable
 * code.
 */
package com.lanvaro.longhubang.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Notification(
    val id: Int,
    val title: String,
    val content: String,
    val time: String,
    val isRead: Boolean = false,
    val type: String = "system"
) : Parcelable
