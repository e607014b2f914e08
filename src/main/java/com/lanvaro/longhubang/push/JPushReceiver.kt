/*
 * Handles JPush broadcast intents by dispatching on the action string. Registration,
 * custom-message and notification-received actions mirror the service callbacks: they upload the
 * ID or post a notification update built from the JSON extras. A tapped notification starts
 * NotificationsActivity, passing id, type, title and content under the keys defined in the
 * companion object. Every path runs inside one try block in onReceive, so a failure is logged and
 * the broadcast is dropped.
 */
package com.lanvaro.longhubang.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.lanvaro.longhubang.ui.my.NotificationsActivity
import org.json.JSONObject

/**
 * 极光推送消息接收器
 * 用于接收推送消息并触发UI更新
 */
class JPushReceiver : BroadcastReceiver() {
    
    companion object {
        private const val TAG = "JPushReceiver"
        
        // 跳转通知页面时Intent附加数据的键
        const val EXTRA_NOTIFICATION_ID = "notification_id"
        /**
         * These public keys are the ones handleNotificationOpened uses when it stores values on
         * the launch intent; code that reads them must use the same constants.
         */
        const val EXTRA_NOTIFICATION_TYPE = "notification_type"
        const val EXTRA_NOTIFICATION_TITLE = "notification_title"
        const val EXTRA_NOTIFICATION_CONTENT = "notification_content"
    }
    
    override fun onReceive(context: Context, intent: Intent) {
        try {
            // An intent with no extras returns before the action is even logged, so unknown
            // actions without extras leave no trace.
            val bundle = intent.extras ?: return
            Log.d(TAG, "收到JPush广播: ${intent.action}")
            
            when (intent.action) {
                "cn.jpush.android.intent.REGISTRATION" -> {
                    // 注册ID回调
                    handleRegistration(context, bundle)
                }
                "cn.jpush.android.intent.MESSAGE_RECEIVED" -> {
                    // 收到自定义消息（透传消息）
                    handleCustomMessage(context, bundle)
                }
                "cn.jpush.android.intent.NOTIFICATION_RECEIVED" -> {
                    // 收到通知（通知栏消息）
                    handleNotificationReceived(context, bundle)
                }
                "cn.jpush.android.intent.NOTIFICATION_OPENED" -> {
                    // 用户点击通知
                    handleNotificationOpened(context, bundle)
                }
                else -> {
                    Log.d(TAG, "未处理的action: ${intent.action}")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "处理JPush消息异常", e)
        }
    }
    
    /**
     * 处理注册ID回调
     */
    private fun handleRegistration(context: Context, bundle: Bundle) {
        // A missing ID uploads nothing and leaves the manager's cache unchanged.
        val registrationId = bundle.getString("cn.jpush.android.REGISTRATION_ID")
        Log.i(TAG, "JPush注册成功，RegistrationId: $registrationId")
        
        // 注册成功后，上传RegistrationId
        registrationId?.let {
            val jPushManager = JPushManager.getInstance(context)
            jPushManager.uploadRegistrationId(it)
        }
    }
    
    /**
     * 处理自定义消息（透传消息）
     */
    private fun handleCustomMessage(context: Context, bundle: Bundle) {
        val message = bundle.getString("cn.jpush.android.MESSAGE")
        val extra = bundle.getString("cn.jpush.android.EXTRA")
        
        Log.d(TAG, "收到自定义消息: $message")
        Log.d(TAG, "附加数据: $extra")
        
        // 自定义消息不会显示在通知栏，直接通知UI刷新
        if (extra != null) {
            try {
                val json = JSONObject(extra)
                val notificationId = json.optInt("notification_id", 0)
                val type = json.optString("type", "system")
                
                // 通知JPushManager更新LiveData
                val jPushManager = JPushManager.getInstance(context)
                jPushManager.notifyNotificationUpdate(notificationId, type)
            } catch (e: Exception) {
                Log.e(TAG, "解析自定义消息失败", e)
            }
        }
    }
    
    /**
     * 处理收到的通知
     */
    private fun handleNotificationReceived(context: Context, bundle: Bundle) {
        val notificationTitle = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE")
        val notificationContent = bundle.getString("cn.jpush.android.ALERT")
        val extra = bundle.getString("cn.jpush.android.EXTRA")
        
        Log.d(TAG, "收到通知 - 标题: $notificationTitle, 内容: $notificationContent")
        Log.d(TAG, "附加数据: $extra")
        
        // 解析附加数据
        if (extra != null) {
            // optInt and optString never throw on missing keys; only the JSONObject constructor
            // can fail, so either a complete event is posted or none is.
            try {
                val json = JSONObject(extra)
                val notificationId = json.optInt("notification_id", 0)
                val type = json.optString("type", "system")
                
                // 通知JPushManager更新LiveData
                val jPushManager = JPushManager.getInstance(context)
                jPushManager.notifyNotificationUpdate(notificationId, type)
            } catch (e: Exception) {
                Log.e(TAG, "解析通知附加数据失败", e)
            }
        }
    }
    
    /**
     * 处理用户点击通知
     */
    private fun handleNotificationOpened(context: Context, bundle: Bundle) {
        val notificationTitle = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE")
        val notificationContent = bundle.getString("cn.jpush.android.ALERT")
        val extra = bundle.getString("cn.jpush.android.EXTRA")
        
        Log.d(TAG, "点击通知 - 标题: $notificationTitle, 内容: $notificationContent")
        Log.d(TAG, "附加数据: $extra")
        
        // 跳转到通知页面
        val intent = Intent(context, NotificationsActivity::class.java).apply {
            // NEW_TASK is needed because a receiver's context is not an Activity; CLEAR_TOP reuses
            // an existing NotificationsActivity in the task, clearing activities above it.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        
        // 传递通知ID（如果有）
        if (extra != null) {
            try {
                val json = JSONObject(extra)
                intent.putExtra(EXTRA_NOTIFICATION_ID, json.optInt("notification_id", 0))
                intent.putExtra(EXTRA_NOTIFICATION_TYPE, json.optString("type", "system"))
                intent.putExtra(EXTRA_NOTIFICATION_TITLE, notificationTitle)
                intent.putExtra(EXTRA_NOTIFICATION_CONTENT, notificationContent)
            } catch (e: Exception) {
                Log.e(TAG, "解析通知点击数据失败", e)
            }
        }
        
        // The activity is started in every case, even when no extras were attached.
        context.startActivity(intent)
    }
}
