/*
 * Pushes a finished notification load into the activity, toggling the empty view against the
 * adapter's list by whether any notifications came back.
 */
package com.lanvaro.longhubang.ui.my

import com.lanvaro.longhubang.model.Notification
import kotlinx.coroutines.CoroutineScope

internal class NotificationsActivityLoadNotificationsClosure1x1(
    private val notifications: List<Notification>,
    private val activity: NotificationsActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // On empty, the adapter is left untouched.
        if (notifications.isEmpty()) {
            activity.showEmptyView(true)
        } else {
            activity.showEmptyView(false)
            activity.notificationAdapter.updateNotifications(notifications)
        }
    }
}
