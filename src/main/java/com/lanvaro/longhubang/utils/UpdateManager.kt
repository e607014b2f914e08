package com.lanvaro.longhubang.utils

import android.app.AlertDialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.lanvaro.longhubang.data.UpdateInfo
import com.lanvaro.longhubang.network.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * 应用版本更新管理器
 * 检查新版本、显示更新对话框、下载并安装APK
 */
class UpdateManager private constructor(internal val context: Context) {

    private var downloadId = -1L
    private var apkFile: File? = null

    /**
     * 检查更新
     * @param currentVersion 当前版本号
     * @param showResultToast 是否提示“已是最新版本”及失败信息
     */
    fun checkUpdate(currentVersion: String, showResultToast: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = ApiClient.apiService.checkUpdate(currentVersion)
                val updateInfo = response.body()?.data
                if (response.isSuccessful) {
                    if (updateInfo != null && updateInfo.has_update) {
                        withContext(Dispatchers.Main, UpdateManagerCheckUpdateClosure1x1(this@UpdateManager, updateInfo))
                    } else if (showResultToast) {
                        withContext(Dispatchers.Main, UpdateManagerCheckUpdateClosure1x2(this@UpdateManager))
                    }
                } else if (showResultToast) {
                    withContext(Dispatchers.Main, UpdateManagerCheckUpdateClosure1x3(this@UpdateManager, response))
                }
            } catch (e: Exception) {
                Log.e(TAG, "检查更新失败", e)
                if (showResultToast) {
                    withContext(Dispatchers.Main, UpdateManagerCheckUpdateClosure1x4(this@UpdateManager, e))
                }
            }
        }
    }

    /**
     * 显示更新对话框，强制更新时不可取消
     */
    internal fun showUpdateDialog(updateInfo: UpdateInfo) {
        val builder = AlertDialog.Builder(context)
            .setTitle("发现新版本 ${updateInfo.latest_version}")
            .setMessage(updateInfo.message)
            .setCancelable(!updateInfo.force_update)
            .setPositiveButton("立即更新") { _, _ -> downloadApk(updateInfo) }
        if (!updateInfo.force_update) {
            builder.setNegativeButton("以后再说", null)
        }
        builder.show()
    }

    private fun downloadApk(updateInfo: UpdateInfo) {
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "longhubang-${updateInfo.latest_version}.apk")
        if (file.exists()) file.delete()
        apkFile = file
        val request = DownloadManager.Request(Uri.parse(updateInfo.download_url))
            .setTitle("龙虎榜 ${updateInfo.latest_version}")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationUri(Uri.fromFile(file))
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadId = downloadManager.enqueue(request)
        ContextCompat.registerReceiver(
            context.applicationContext, DownloadReceiver(downloadId),
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED
        )
        // 超时未完成则提示
        CoroutineScope(Dispatchers.IO).launch {
            delay(DOWNLOAD_TIMEOUT_MS)
            if (downloadId != -1L) {
                withContext(Dispatchers.Main, UpdateManagerDownloadApkClosure1x2(this@UpdateManager))
            }
        }
    }

    /**
     * 通过FileProvider安装下载好的APK
     */
    internal fun installApk() {
        val file = apkFile ?: return
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }

    private inner class DownloadReceiver(private val receiverDownloadId: Long) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
            if (id != receiverDownloadId) return
            context.unregisterReceiver(this)
            if (id != downloadId) return
            downloadId = -1L
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            downloadManager.query(DownloadManager.Query().setFilterById(id)).use { cursor ->
                if (!cursor.moveToFirst()) return
                val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                val reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
                CoroutineScope(Dispatchers.Main).launch(
                    block = if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        UpdateManagerDownloadReceiverOnReceiveClosure(this@UpdateManager)
                    } else {
                        UpdateManagerDownloadReceiverOnReceiveClosure2(context, reason)
                    }
                )
            }
        }
    }

    companion object {
        private const val TAG = "UpdateManager"
        private const val DOWNLOAD_TIMEOUT_MS = 10 * 60 * 1000L

        @Volatile
        private var instance: UpdateManager? = null

        fun getInstance(context: Context): UpdateManager {
            return instance?.takeIf { it.context === context } ?: synchronized(this) {
                UpdateManager(context).also { instance = it }
            }
        }
    }
}
