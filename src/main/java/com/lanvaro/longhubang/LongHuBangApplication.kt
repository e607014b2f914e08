/*
 * Runs process-wide setup when the app process starts. It makes the app follow the system
 * day/night theme and installs StrictMode policies that only write violations to the log. It then
 * initializes the shared API client with the application context and starts push messaging, and
 * finally registers itself with the process lifecycle owner.
 */
package com.lanvaro.longhubang

import android.app.Application
import android.os.StrictMode
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.push.JPushManager

/**
 * Application类
 * 负责应用启动时的全局初始化工作
 * 包括：主题配置、StrictMode配置、网络客户端初始化、JPush初始化
 */
class LongHuBangApplication : Application(), LifecycleObserver {
    
    /**
     * initConfig installs StrictMode before the network client and push setup, so main-thread disk
     * or network use during those calls is logged.
     */
    override fun onCreate() {
        super.onCreate()
        
        // 初始化应用配置
        initConfig()
        
        // 注册应用生命周期观察者
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }
    
    
    /**
     * 应用初始化配置
     */
    private fun initConfig() {
        // 设置应用主题，跟随系统主题
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        
        // 线程策略配置（开发模式）
        enableStrictModeForDevelopment()
        
        // 初始化网络客户端
        initNetworkClient()
        
        // 初始化极光推送
        initJPush()
    }
    
    /**
     * 初始化网络客户端
     */
    private fun initNetworkClient() {
        // Receives the Application itself as context, which lives as long as the process.
        ApiClient.initialize(this)
    }
    
    /**
     * 初始化极光推送
     */
    private fun initJPush() {
        // Any exception from getting or starting the push manager is logged and swallowed, so a
        // push failure does not stop app startup.
        try {
            val jpushManager = JPushManager.getInstance(this)
            jpushManager.init()
            Log.i("LongHuBangApp", "JPush初始化成功")
        } catch (e: Exception) {
            Log.e("LongHuBangApp", "JPush初始化失败", e)
        }
    }
    
    /**
     * 开发模式下启用StrictMode
     */
    private fun enableStrictModeForDevelopment() {
        // 启用StrictMode检测潜在问题
        StrictMode.setThreadPolicy(
            StrictMode.ThreadPolicy.Builder()
                .detectNetwork() // 检测网络操作在主线程上执行
                .detectDiskWrites() // 检测磁盘写入在主线程上执行
                .detectCustomSlowCalls() // 检测自定义慢调用
                .penaltyLog() // 记录日志
                .build()
        )
        
        // The VM policy flags SQLite and closeable objects that are garbage-collected without
        // being closed; like the thread policy, it only logs.
        StrictMode.setVmPolicy(
            StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects() // 检测SQLite对象泄漏
                .detectLeakedClosableObjects() // 检测可关闭对象泄漏
                .penaltyLog() // 记录日志
                .build()
        )
    }
}
