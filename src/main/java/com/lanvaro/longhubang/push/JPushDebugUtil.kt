package com.lanvaro.longhubang.push

import android.content.Context
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import cn.jpush.android.api.JPushInterface
import com.lanvaro.longhubang.utils.UserManager

/**
 * 极光推送调试工具
 * 返回调试页面显示的文字
 */
object JPushDebugUtil {

    private const val TAG = "JPushDebugUtil"

    /**
     * 当前推送状态
     */
    fun printJPushStatus(context: Context): String {
        val registrationId = JPushManager.getInstance(context).getRegistrationId()
        val user = UserManager.getInstance(context).getCurrentUser()
        val status = buildString {
            appendLine("RegistrationId: ${registrationId.ifEmpty { "未获取" }}")
            appendLine("登录状态: ${if (user != null) "已登录" else "未登录"}")
            appendLine("别名: ${user?.let { "user_${it.id}" } ?: "未设置"}")
            append("通知权限: ${if (NotificationManagerCompat.from(context).areNotificationsEnabled()) "已开启" else "未开启"}")
        }
        Log.d(TAG, status)
        return status
    }

    /**
     * 手动为当前用户设置别名
     */
    fun manualSetAlias(context: Context): String {
        val user = UserManager.getInstance(context).getCurrentUser() ?: return "用户未登录，无法设置别名"
        JPushManager.getInstance(context).setAlias(user.id)
        return "已设置别名: user_${user.id}"
    }

    /**
     * 重新初始化推送
     */
    fun reinitJPush(context: Context): String {
        JPushManager.getInstance(context).init()
        val registrationId = JPushInterface.getRegistrationID(context)
        return if (registrationId.isNotEmpty()) "重新初始化成功，RegistrationId: $registrationId" else "重新初始化完成，RegistrationId为空"
    }
}
