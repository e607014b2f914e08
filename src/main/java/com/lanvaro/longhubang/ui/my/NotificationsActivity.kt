/*
 * Shows the signed-in user's notifications in a list loaded from the backend, and opens a detail
 * screen when one is tapped. onCreate checks login first, then binds views, builds the adapter,
 * subscribes to push updates and starts the first load. That order matters because loads and push
 * refreshes write into the views and adapter created before them. Each load either fills the
 * adapter or shows the empty view. A tap marks the item read locally, reports it to the server in
 * the background and opens the detail activity.
 */
package com.lanvaro.longhubang.ui.my

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.model.Notification
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.push.JPushManager
import com.lanvaro.longhubang.ui.auth.LoginActivity
import com.lanvaro.longhubang.utils.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationsActivity : AppCompatActivity() {
    
    private lateinit var toolbar: MaterialToolbar
    private lateinit var loadingProgressBar: ProgressBar
    private lateinit var emptyView: LinearLayout
    private lateinit var rvNotifications: RecyclerView
    /**
     * Created empty in setupRecyclerView; its contents are replaced on each successful non-empty
     * load.
     */
    internal lateinit var notificationAdapter: NotificationAdapter
    
    private lateinit var userManager: UserManager
    private lateinit var jpushManager: JPushManager
    
    companion object {
        private const val TAG = "NotificationsActivity"
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)
        
        userManager = UserManager.getInstance(this)
        jpushManager = JPushManager.getInstance(this)
        
        // Returning here skips initViews, so the lateinit views and adapter stay unset for this
        // instance; finish() in redirectToLogin ends it before any load can touch them.
        if (!userManager.isLoggedIn()) {
            redirectToLogin()
            return
        }
        
        initViews()
        setupRecyclerView()
        // Every push event triggers a full reload rather than inserting the single new item.
        observePushUpdates()  // 监听推送更新
        handlePushIntent()    // 处理推送跳转
        loadNotifications()
    }
    
    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        loadingProgressBar = findViewById(R.id.loading_progress_bar)
        emptyView = findViewById(R.id.empty_view)
        rvNotifications = findViewById(R.id.rv_notifications)
        
        // 设置返回按钮
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }
    
    private fun setupRecyclerView() {
        notificationAdapter = NotificationAdapter(mutableListOf()) { notification ->
            handleNotificationClick(notification)
        }
        
        rvNotifications.layoutManager = LinearLayoutManager(this)
        rvNotifications.adapter = notificationAdapter
    }
    
    /**
     * 监听推送更新
     */
    private fun observePushUpdates() {
        jpushManager.notificationUpdate.observe(this) { event ->
            Log.d(TAG, "收到推送更新通知: ID=${event.notificationId}, 类型=${event.type}")
            // 有新通知时刷新列表
            loadNotifications()
        }
    }
    
    /**
     * 处理推送跳转到通知页面
     */
    private fun handlePushIntent() {
        // A missing extra yields the default 0, which the check below treats as not coming from a
        // push tap.
        val notificationId = intent.getIntExtra("notification_id", 0)
        val notificationType = intent.getStringExtra("notification_type")
        
        if (notificationId > 0) {
            Log.d(TAG, "从推送点击跳转: ID=$notificationId, 类型=$notificationType")
        }
    }
    
    private fun loadNotifications() {
        showLoading(true)
        
        // lifecycleScope is cancelled when the activity is destroyed. It dispatches on the main
        // thread, so the view calls here and in finally run on the UI thread.
        lifecycleScope.launch {
            try {
                // 调用后端API获取通知
                val response = ApiClient.apiService.getNotifications(perPage = 50, unreadOnly = false)
                
                // Both HTTP success and the body's own success flag are required; a null body
                // fails the second test and goes to the else branch.
                if (response.isSuccessful && response.body()?.success == true) {
                    // A null data field becomes an empty list, so the empty view is shown instead
                    // of an error.
                    val notifications = response.body()?.data ?: emptyList()
                    
                    // 统计未读和已读数量
                    val unreadCount = notifications.count { !it.isRead }
                    // The unread and read counts are only used for the log line below.
                    val readCount = notifications.count { it.isRead }
                    
                    Log.d(TAG, "加载通知成功: 总数=${notifications.size}, 未读=$unreadCount, 已读=$readCount")
                    
                    // 显示加载到的通知
                    withContext(Dispatchers.Main) {
                        // For example, 0 items hides the list and shows the empty view, while 3
                        // items hides the empty view and replaces the adapter's list with those 3.
                        if (notifications.isEmpty()) {
                            showEmptyView(true)
                        } else {
                            showEmptyView(false)
                            notificationAdapter.updateNotifications(notifications)
                        }
                    }
                } else {
                    Log.w(TAG, "API请求失败: code=${response.code()}, message=${response.message()}")
                    // API请求失败，提示错误并显示空视图
                    withContext(Dispatchers.Main) {
                        // Failure shows the empty view even if an earlier load had filled the
                        // list, so stale items are hidden.
                        showEmptyView(true)
                        Toast.makeText(this@NotificationsActivity, "加载通知失败", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // 网络异常或解析异常，提示错误并显示空视图
                withContext(Dispatchers.Main) {
                    Log.e(TAG, "加载通知异常: ${e.message}")
                    showEmptyView(true)
                    Toast.makeText(this@NotificationsActivity, "加载通知失败: ${e.message}", Toast.LENGTH_SHORT).show()
                }
                e.printStackTrace()
            } finally {
                // finally also runs on cancellation, so the spinner shown at the start of this
                // load is hidden on every exit path.
                showLoading(false)
            }
        }
    }
    
    /**
     * 生成模拟通知数据
     */
    internal fun generateMockNotifications(): List<Notification> {
        return listOf(
            Notification(
                id = 1,
                title = "系统通知",
                content = "欢迎使用龙虎榜选股助手！您可以在此查看系统消息和重要提醒。",
                time = "2小时前",
                isRead = false,
                type = "system"
            ),
            Notification(
                id = 2,
                title = "VIP服务提醒",
                content = "您的VIP会员即将到期，续费可继续享受专属功能和服务。",
                time = "1天前",
                isRead = false,
                type = "vip"
            ),
            Notification(
                id = 3,
                title = "自选股提醒",
                content = "您关注的股票「贵州茅台」今日涨幅超过5%，建议关注。",
                time = "2天前",
                isRead = true,
                type = "stock"
            ),
            Notification(
                id = 4,
                title = "龙虎榜提醒",
                content = "您关注的牛散「章建平」今日有新的持仓变动，请及时查看。",
                time = "3天前",
                isRead = true,
                type = "follow"
            ),
            Notification(
                id = 5,
                title = "功能更新",
                content = "新增条件选股功能，帮助您更精准地筛选优质股票。",
                time = "5天前",
                isRead = true,
                type = "system"
            )
        )
    }
    
    private fun handleNotificationClick(notification: Notification) {
        Log.d(TAG, "点击通知: id=${notification.id}, isRead=${notification.isRead}")
        
        // 标记为已读
        if (!notification.isRead) {
            // The item is marked read in the adapter before the server call. The server call runs
            // in the background, and a failed or thrown call only logs; it does not undo the local
            // change.
            notificationAdapter.markAsRead(notification)
            
            // 调用API标记已读
            lifecycleScope.launch {
                try {
                    val response = ApiClient.apiService.markNotificationAsRead(notification.id)
                    if (response.isSuccessful) {
                        Log.d(TAG, "标记已读成功: id=${notification.id}")
                    } else {
                        Log.w(TAG, "标记已读失败: code=${response.code()}")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "标记已读异常: ${e.message}")
                    e.printStackTrace()
                }
            }
        }
        
        // 跳转到通知详情页
        val intent = Intent(this, NotificationDetailActivity::class.java)
        // The whole notification object is passed under the key extra_notification, so
        // Notification must be a type this putExtra overload accepts.
        intent.putExtra("extra_notification", notification)
        startActivity(intent)
    }
    
    private fun showLoading(show: Boolean) {
        loadingProgressBar.visibility = if (show) View.VISIBLE else View.GONE
    }
    
    internal fun showEmptyView(show: Boolean) {
        emptyView.visibility = if (show) View.VISIBLE else View.GONE
        // The empty view and the list are always set to opposite visibilities, so exactly one of
        // them is shown.
        rvNotifications.visibility = if (show) View.GONE else View.VISIBLE
    }
    
    private fun redirectToLogin() {
        val intent = android.content.Intent(this, LoginActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes the existing task's activities, so pressing
        // back from login cannot return to this screen.
        intent.flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or 
                       android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }
}
