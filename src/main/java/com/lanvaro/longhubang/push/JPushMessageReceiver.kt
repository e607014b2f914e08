/*
 * Receives JPush SDK service callbacks and forwards them to the JPushManager singleton. When a
 * notification or a custom message arrives, its JSON extras are read for notification_id (default
 * 0) and type (default "system") and passed to notifyNotificationUpdate. A registration callback
 * hands the new ID to uploadRegistrationId. Opened notifications and connection changes are only
 * logged. A null context or payload skips forwarding without any error.
 */
package com.lanvaro.longhubang.push

import android.content.Context
import android.util.Log
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageService
import org.json.JSONObject

/**
 * 极光推送消息接收服务
 * 继承JPushMessageService，可以接收更多推送事件
 */
class JPushMessageReceiver : JPushMessageService() {
    
    companion object {
        private const val TAG = "JPushMessageReceiver"
    }
    
    /**
     * The super implementation runs first in every override, before any logging or forwarding.
     */
    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageArrived(context, message)
        Log.d(TAG, "收到通知消息: ${message?.notificationContent}")
        
        // 通知消息到达，刷新通知列表
        context?.let {
            message?.let { msg ->
                try {
                    // Null extras produce no update event. Malformed JSON throws from the
                    // JSONObject constructor and is caught below. For example, {"type":"order"}
                    // yields id 0 and type "order".
                    val extras = msg.notificationExtras
                    if (extras != null) {
                        val json = JSONObject(extras)
                        val notificationId = json.optInt("notification_id", 0)
                        val type = json.optString("type", "system")
                        
                        val jPushManager = JPushManager.getInstance(it)
                        jPushManager.notifyNotificationUpdate(notificationId, type)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "处理通知消息失败", e)
                }
            }
        }
    }
    
    /**
     * Opening a notification only logs here; nothing is navigated to from this callback.
     */
    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageOpened(context, message)
        Log.d(TAG, "通知被打开: ${message?.notificationContent}")
    }
    
    override fun onMessage(context: Context?, message: CustomMessage?) {
        super.onMessage(context, message)
        Log.d(TAG, "收到自定义消息: ${message?.message}")
        
        // 自定义消息到达，也刷新通知列表
        context?.let {
            message?.let { msg ->
                try {
                    // Custom messages use the same extras keys and defaults as notifications, so
                    // both reach the UI as the same kind of event.
                    val extras = msg.extra
                    if (extras != null) {
                        val json = JSONObject(extras)
                        val notificationId = json.optInt("notification_id", 0)
                        val type = json.optString("type", "system")
                        
                        val jPushManager = JPushManager.getInstance(it)
                        jPushManager.notifyNotificationUpdate(notificationId, type)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "处理自定义消息失败", e)
                }
            }
        }
    }
    
    override fun onRegister(context: Context?, registrationId: String?) {
        super.onRegister(context, registrationId)
        Log.i(TAG, "JPush注册成功，RegistrationId: $registrationId")
        
        // 注册成功后，上传RegistrationId
        context?.let {
            // A null ID means nothing is cached or uploaded.
            registrationId?.let { regId ->
                val jPushManager = JPushManager.getInstance(it)
                jPushManager.uploadRegistrationId(regId)
            }
        }
    }
    
    override fun onConnected(context: Context?, isConnected: Boolean) {
        super.onConnected(context, isConnected)
        Log.d(TAG, "JPush连接状态: $isConnected")
    }
}
