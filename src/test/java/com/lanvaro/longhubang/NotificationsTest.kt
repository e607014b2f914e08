package com.lanvaro.longhubang

import android.Manifest
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import com.lanvaro.longhubang.stubs.PushStub
import com.lanvaro.longhubang.stubs.StubServers
import com.lanvaro.longhubang.ui.my.JPushDebugActivity
import com.lanvaro.longhubang.ui.my.NotificationDetailActivity
import com.lanvaro.longhubang.ui.my.NotificationsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@Config(qualifiers = "w360dp-h1200dp")
class NotificationsTest : AppTest() {

    private fun stubUser(phone: String) = StubServers.api.users.first { it.phone == phone }

    private fun titles(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_notification_title).text.toString() }

    @Test
    fun notificationList() {
        signIn("13100000001")
        val activity = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_notifications)
        waitFor { list.childCount == 3 }
        assertEquals(listOf("VIP会员限时优惠", "今日龙虎榜已更新", "欢迎使用龙虎榜"), titles(list))
        val first = list.getChildAt(0)
        assertTrue(first.findViewById<View>(R.id.unread_indicator).isShown)

        first.performClick()
        waitFor { list.childCount == 3 && !list.getChildAt(0).findViewById<View>(R.id.unread_indicator).isShown }
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(NotificationDetailActivity::class.java.name, opened.component!!.className)
        waitFor { stubUser("13100000001").notifications.first { it["title"] == "VIP会员限时优惠" }["isRead"] == true }

        val detail = Robolectric.buildActivity(NotificationDetailActivity::class.java, opened).setup().get()
        assertEquals("VIP会员限时优惠", detail.findViewById<TextView>(R.id.tv_notification_title).text.toString())
        assertEquals("年度会员限时优惠，解锁历史龙虎榜与条件选股。", detail.findViewById<TextView>(R.id.tv_notification_content).text.toString())
        assertTrue(detail.findViewById<TextView>(R.id.tv_notification_time).text.matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")))

        // 加载失败：空视图和错误提示，不显示编造的通知
        StubServers.api.failNext = "notifications"
        val failed = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
        waitFor { failed.findViewById<View>(R.id.empty_view).isShown }
        assertEquals("加载通知失败", ShadowToast.getTextOfLatestToast())

        // 没有通知：空视图
        signIn("13100000002")
        stubUser("13100000002").notifications.clear()
        val empty = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
        waitFor { empty.findViewById<View>(R.id.empty_view).isShown }
    }

    @Test
    fun pushReachesTheApp() {
        signIn("13100000003")
        // 注册完成：上传 RegistrationId
        PushStub.register(app)
        waitFor { stubUser("13100000003").registrationId == JPushInterface.getRegistrationID(app) }

        // 通知到达：打开中的通知列表刷新
        val activity = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_notifications)
        waitFor { list.childCount == 3 }
        val id = PushStub.notify(app, "13100000003", "机构大额买入提醒", "中科曙光今日获机构净买入。", "market")
        waitFor { list.childCount == 4 }
        assertEquals("机构大额买入提醒", titles(list).first())

        // 点击通知：打开通知页面
        PushStub.open(app, "机构大额买入提醒", "中科曙光今日获机构净买入。", id, "market")
        val started = shadowOf(app).nextStartedActivity
        assertEquals(NotificationsActivity::class.java.name, started.component!!.className)
        assertEquals(id, started.getIntExtra("notification_id", 0))
    }

    @Test
    fun pushDebugScreen() {
        val user = signIn("13100000004")
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = Robolectric.buildActivity(JPushDebugActivity::class.java).setup().get()
        val result = activity.findViewById<TextView>(R.id.tv_debug_result)
        fun press(id: Int) = activity.findViewById<Button>(id).performClick()

        press(R.id.btn_check_status)
        assertTrue(result.text.contains("RegistrationId: ${JPushInterface.getRegistrationID(app)}"))
        assertTrue(result.text.contains("别名: user_${user.id}"))
        press(R.id.btn_request_permission)
        assertEquals("通知权限已开启", result.text.toString())
        press(R.id.btn_set_alias)
        assertEquals("已设置别名: user_${user.id}", result.text.toString())
        press(R.id.btn_reinit)
        assertEquals("重新初始化成功，RegistrationId: ${JPushInterface.getRegistrationID(app)}", result.text.toString())
    }
}
