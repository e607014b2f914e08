/*
 * Applies a supplied notification list to the activity: an empty list shows the empty view and
 * leaves the adapter alone, and any other list hides that view and is passed to the adapter.
 */
package com.lanvaro.longhubang.ui.my

import com.lanvaro.longhubang.model.Notification
import kotlinx.coroutines.CoroutineScope

internal class NotificationsActivityLoadNotificationsClosure1x2(
    private val mockNotifications: List<Notification>,
    private val activity: NotificationsActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (mockNotifications.isEmpty()) {
            activity.showEmptyView(true)
        } else {
            activity.showEmptyView(false)
            activity.notificationAdapter.updateNotifications(mockNotifications)
        }
    }
}
