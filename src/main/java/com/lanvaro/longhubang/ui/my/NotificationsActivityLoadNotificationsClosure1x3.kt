/*
 * Error path for loading notifications, built around the caught exception so that its message can
 * be shown before the activity's fallback list takes over the screen.
 */
package com.lanvaro.longhubang.ui.my

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

internal class NotificationsActivityLoadNotificationsClosure1x3(
    private val activity: NotificationsActivity,
    private val e: Exception
) : suspend (CoroutineScope) -> Unit {

    // Shows the load error, then falls back to generated mock notifications
    override suspend fun invoke(scope: CoroutineScope) {
        // A null exception message appears as the text null in the toast.
        Toast.makeText(activity, "加载通知失败: ${e.message}", Toast.LENGTH_SHORT).show()
        val mockNotifications = activity.generateMockNotifications()
        if (mockNotifications.isEmpty()) {
            activity.showEmptyView(true)
        } else {
            activity.showEmptyView(false)
            activity.notificationAdapter.updateNotifications(mockNotifications)
        }
    }
}
