/*
 * Stand-in for the JPush push server and the SDK's delivery on the device: a registration or a notification
 * for a user reaches the app as JPush hands it on, as a broadcast to the app's declared JPush receiver and a
 * start of its declared JPushMessageService, with the JPush actions and extras. A notification pushed here
 * is first added to the user's notifications on the API stand-in.
 */
package com.lanvaro.longhubang.stubs

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Looper
import cn.jpush.android.api.JPushInterface
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

object PushStub {

    /** The SDK finished registering the device. */
    fun register(context: Context) {
        deliver(context, "cn.jpush.android.intent.REGISTRATION", "register",
            Intent().putExtra("cn.jpush.android.REGISTRATION_ID", JPushInterface.getRegistrationID(context)))
    }

    /** A notification for the user of this phone arrives; returns its id. */
    fun notify(context: Context, phone: String, title: String, content: String, type: String): Int {
        val user = StubServers.api.users.first { it.phone == phone }
        val id = StubServers.api.addNotification(user, mapOf("title" to title, "content" to content, "type" to type))["id"] as Int
        deliver(context, "cn.jpush.android.intent.NOTIFICATION_RECEIVED", "arrived", notification(title, content, id, type))
        return id
    }

    /** The user taps the notification in the status bar. */
    fun open(context: Context, title: String, content: String, id: Int, type: String) {
        deliver(context, "cn.jpush.android.intent.NOTIFICATION_OPENED", "opened", notification(title, content, id, type))
    }

    private fun notification(title: String, content: String, id: Int, type: String) = Intent()
        .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", title)
        .putExtra("cn.jpush.android.ALERT", content)
        .putExtra("cn.jpush.android.EXTRA", JSONObject(mapOf("notification_id" to id, "type" to type)).toString())

    private fun deliver(context: Context, action: String, event: String, extras: Intent) {
        context.sendBroadcast(Intent(action).setPackage(context.packageName).putExtras(extras))
        val services = context.packageManager.queryIntentServices(
            Intent("cn.jpush.android.intent.SERVICE_MESSAGE").setPackage(context.packageName), 0
        )
        for (info in services) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(info.serviceInfo.name) as Class<out Service>
            val start = Intent(extras).setClassName(context, info.serviceInfo.name).putExtra("event", event)
            Robolectric.buildService(type, start).create().startCommand(0, 1)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
