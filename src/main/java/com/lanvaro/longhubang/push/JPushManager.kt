/*
 * Wraps the JPush SDK in one process-wide instance: init starts the SDK, caches the registration
 * ID and, for a logged-in user, binds the alias "user_<id>", which in turn uploads the ID to the
 * server. The push receivers call uploadRegistrationId when the SDK reports a new ID, and call
 * notifyNotificationUpdate when message extras arrive, which posts an event to a LiveData the UI
 * can observe. currentRegistrationId is shared state written by init, uploadRegistrationId and
 * getRegistrationId. setAlias uploads only if an ID is already cached, so the order in which login
 * and SDK registration finish decides which path does the upload.
 */
package com.lanvaro.longhubang.push

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.jpush.android.api.JPushInterface
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.utils.UserManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 极光推送管理器
 */
class JPushManager private constructor(
    private val context: Context
) {
    
    companion object {
        private const val TAG = "JPushManager"
        const val REQUEST_CODE_NOTIFICATION_PERMISSION = 1001
        
        /**
         * Double-checked locking: the first read skips the lock once the instance exists, and the
         * second read inside synchronized stops two threads from each building one.
         */
        @Volatile
        private var INSTANCE: JPushManager? = null
        
        fun getInstance(context: Context): JPushManager {
            return INSTANCE ?: synchronized(this) {
                // The application context is kept, so the singleton never holds an Activity passed
                // in by a caller.
                INSTANCE ?: JPushManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
    
    // 当前注册ID（用于后续上传）
    private var currentRegistrationId: String? = null
    
    // 通知更新事件LiveData（新通知到达时触发）
    data class NotificationUpdateEvent(
        val notificationId: Int,
        val type: String
    )
    
    /**
     * It is written only through postValue, so notifyNotificationUpdate can be called from
     * receiver or service threads; observers see the latest value, not a queue of every event.
     */
    private val _notificationUpdate = MutableLiveData<NotificationUpdateEvent>()
    val notificationUpdate: LiveData<NotificationUpdateEvent> = _notificationUpdate
    
    /**
     * 初始化极光推送
     */
    fun init() {
        try {
            JPushInterface.setDebugMode(true) // 开启调试模式
            JPushInterface.init(context)
            
            // 获取RegistrationId
            val registrationId = JPushInterface.getRegistrationID(context)
            Log.i(TAG, "JPush初始化完成")
            Log.i(TAG, "当前RegistrationId: $registrationId")
            Log.i(TAG, "RegistrationId长度: ${registrationId.length}")
            
            // An empty ID means the SDK has not finished registering yet; in that case the upload
            // happens later, when a receiver's registration callback calls uploadRegistrationId.
            if (registrationId.isNotEmpty()) {
                currentRegistrationId = registrationId
                Log.i(TAG, "RegistrationId已保存: $registrationId")
                
                // 检查用户是否已登录，如果已登录则立即设置别名（会同步RegistrationId到服务器）
                val userManager = UserManager.getInstance(context)
                if (userManager.isLoggedIn()) {
                    // If the user counts as logged in but has no current user object, neither the
                    // alias nor the upload happens here.
                    val userId = userManager.getCurrentUser()?.id
                    if (userId != null) {
                        Log.i(TAG, "用户已登录，准备设置别名: user_$userId")
                        setAlias(userId)
                        // setAlias内部会调用uploadRegistrationId，所以这里不需要单独调用
                    }
                } else {
                    Log.i(TAG, "用户未登录，跳过别名设置")
                }
            } else {
                Log.w(TAG, "RegistrationId为空，可能需要等待注册完成")
            }
        } catch (e: Exception) {
            Log.e(TAG, "JPush初始化失败", e)
        }
    }
    
    /**
     * 设置别名（用户ID）
     */
    fun setAlias(userId: String) {
        try {
            val alias = "user_$userId"
            Log.d(TAG, "设置JPush别名: $alias")
            // Sequence number 0 is passed on every alias, tag and delete call in this class.
            JPushInterface.setAlias(context, 0, alias)
            // 设置别名后，也上传RegistrationId
            currentRegistrationId?.let {
                uploadRegistrationId(it)
            }
        } catch (e: Exception) {
            Log.e(TAG, "设置别名失败", e)
        }
    }
    
    /**
     * 清除别名
     */
    fun clearAlias() {
        try {
            Log.d(TAG, "清除JPush别名")
            JPushInterface.deleteAlias(context, 0)
        } catch (e: Exception) {
            Log.e(TAG, "清除别名失败", e)
        }
    }
    
    /**
     * 上传RegistrationId到服务器
     */
    fun uploadRegistrationId(registrationId: String) {
        // The ID is cached before the login check, so a later setAlias after login can still
        // upload it.
        currentRegistrationId = registrationId
        // Each call launches a new coroutine on the IO dispatcher and returns at once; the outcome
        // is only logged, never returned to the caller.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // 检查是否已登录
                val userManager = UserManager.getInstance(context)
                if (!userManager.isLoggedIn()) {
                    Log.w(TAG, "用户未登录，跳过上传RegistrationId")
                    return@launch
                }
                
                Log.d(TAG, "开始上传RegistrationId: $registrationId")
                val response = ApiClient.apiService.uploadJPushRegistrationId(registrationId)
                
                // Success needs both an HTTP 2xx status and a body code of 0; for example, a 200
                // response whose body code is 1 takes the failure branch.
                if (response.isSuccessful && response.body()?.code == 0) {
                    Log.i(TAG, "RegistrationId上传成功: $registrationId")
                } else {
                    // The server's own message is preferred; if the body or its message is null,
                    // the HTTP reason phrase is used.
                    val errorMsg = response.body()?.message ?: response.message()
                    Log.e(TAG, "RegistrationId上传失败: $errorMsg, code: ${response.code()}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "上传RegistrationId失败", e)
            }
        }
    }
    
    /**
     * 设置标签
     */
    fun setTags(tags: Set<String>) {
        try {
            Log.d(TAG, "设置JPush标签: $tags")
            JPushInterface.setTags(context, 0, tags)
        } catch (e: Exception) {
            Log.e(TAG, "设置标签失败", e)
        }
    }
    
    /**
     * 清除标签
     */
    fun clearTags() {
        try {
            Log.d(TAG, "清除所有JPush标签")
            JPushInterface.cleanTags(context, 0)
        } catch (e: Exception) {
            Log.e(TAG, "清除标签失败", e)
        }
    }
    
    /**
     * 获取当前RegistrationId
     */
    fun getRegistrationId(): String {
        // The cached ID is returned first; otherwise the SDK is asked, and an empty answer is
        // returned but not cached, so the next call asks the SDK again.
        return currentRegistrationId ?: JPushInterface.getRegistrationID(context).also {
            if (it.isNotEmpty()) {
                currentRegistrationId = it
            }
        }
    }
    
    /**
     * 通知通知列表更新
     * 当收到推送消息时调用
     */
    fun notifyNotificationUpdate(notificationId: Int, type: String) {
        Log.d(TAG, "通知更新 - ID: $notificationId, 类型: $type")
        _notificationUpdate.postValue(
            NotificationUpdateEvent(notificationId, type)
        )
    }
    
    /**
     * 请求通知权限（Android 13+）
     * @param activity Activity实例，用于请求权限
     */
    fun requestNotificationPermission(activity: Activity) {
        // Below API 33 nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ 需要在运行时请求POST_NOTIFICATIONS权限
            try {
                val permissions = arrayOf(android.Manifest.permission.POST_NOTIFICATIONS)
                // The result arrives in the activity's onRequestPermissionsResult with request
                // code 1001.
                activity.requestPermissions(permissions, REQUEST_CODE_NOTIFICATION_PERMISSION)
            } catch (e: Exception) {
                Log.e(TAG, "请求通知权限失败", e)
            }
        }
    }
}
