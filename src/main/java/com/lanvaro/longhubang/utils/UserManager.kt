/*
 * Keeps the signed-in user's profile and auth token in the private "user_prefs" SharedPreferences
 * file, behind one process-wide instance built from the application context. saveUserSession
 * writes every field plus a logged-in flag, and the getters rebuild values from those keys. The
 * getters return null or false unless isLoggedIn sees both the flag and a stored token. logout
 * first clears the push alias, then wipes the whole file, so any other key stored there is lost
 * too. Writes use apply, so they take effect in memory at once and reach disk asynchronously.
 */
package com.lanvaro.longhubang.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.lanvaro.longhubang.data.User
import com.lanvaro.longhubang.push.JPushManager

/**
 * 用户状态管理类
 * 使用单例模式确保全局只有一份实例
 */
class UserManager private constructor(private val context: Context) {

    // SharedPreferences存储用户信息
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)

    /**
     * 保存用户会话信息
     * @param user 用户基本信息
     * @param token 访问令牌
     */
    fun saveUserSession(user: User, token: String) {
        sharedPreferences.edit()
            .putString("user_id", user.id)
            .putString("user_phone", user.phone)
            .putString("user_nickname", user.nickname)
            .putString("user_avatar", user.avatar)
            .putString("auth_token", token)
            .putBoolean("is_vip", user.isVip)
            .putString("vip_expire_date", user.vipExpireDate)
            .putBoolean("is_logged_in", true)
            .apply()
    }

    /**
     * 获取当前用户对象
     * @return 当前用户信息，如果未登录则为null
     */
    fun getCurrentUser(): User? {
        if (!isLoggedIn()) return null

        // Missing keys fall back to empty strings for the required id, phone and token, and to
        // null for the optional fields.
        return User(
            id = sharedPreferences.getString("user_id", "") ?: "",
            phone = sharedPreferences.getString("user_phone", "") ?: "",
            nickname = sharedPreferences.getString("user_nickname", null),
            avatar = sharedPreferences.getString("user_avatar", null),
            token = sharedPreferences.getString("auth_token", "") ?: "",
            isVip = sharedPreferences.getBoolean("is_vip", false),
            vipExpireDate = sharedPreferences.getString("vip_expire_date", null)
        )
    }

    /**
     * 检查用户是否已登录
     * @return 是否已登录
     */
    fun isLoggedIn(): Boolean {
        val loggedIn = sharedPreferences.getBoolean("is_logged_in", false)
        val hasToken = sharedPreferences.contains("auth_token")

        // The flag alone is not enough; the auth_token key must also exist, so a file holding only
        // is_logged_in counts as logged out.
        return loggedIn && hasToken
    }

    /**
     * 退出登录（清除所有用户相关数据）
     */
    fun logout() {
        // If clearing the alias throws, the failure is logged and swallowed so the local session
        // is still wiped below.
        try {
            // 清除JPush别名
            JPushManager.getInstance(context.applicationContext).clearAlias()
        } catch (e: Exception) {
            Log.e("UserManager", "清除JPush别名失败", e)
        }
        
        sharedPreferences.edit()
            .clear()
            .apply()
    }

    /**
     * 获取认证令牌
     * @return 认证令牌，未登录时为null
     */
    fun getAuthToken(): String? {
        return if (isLoggedIn()) {
            sharedPreferences.getString("auth_token", null)
        } else {
            null
        }
    }

    /**
     * 检查当前用户是否为VIP用户
     * @return 是否是VIP用户
     */
    fun isVipUser(): Boolean {
        return isLoggedIn() && getCurrentUser()?.isVip == true
    }

    /**
     * 获取VIP到期日期
     * @return VIP到期日期，未登录时为null
     */
    fun getVipExpireDate(): String? {
        return if (isLoggedIn()) {
            getCurrentUser()?.vipExpireDate
        } else {
            null
        }
    }

    companion object {
        @Volatile
        private var instance: UserManager? = null

        /**
         * 获取UserManager单例实例
         * @param context 应用上下文
         * @return UserManager实例
         */
        fun getInstance(context: Context): UserManager {
            // Double-checked locking: the volatile field lets the fast path skip the lock, and the
            // second check inside synchronized stops two racing threads from building two
            // instances; applicationContext avoids keeping an Activity alive.
            return instance ?: synchronized(this) {
                instance ?: UserManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }
}
