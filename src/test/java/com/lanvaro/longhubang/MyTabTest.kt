package com.lanvaro.longhubang

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.graphics.drawable.BitmapDrawable
import android.widget.Button
import android.widget.ImageView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.Chip
import com.lanvaro.longhubang.data.DirectPhoneLoginRequest
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.stubs.StubServers
import com.lanvaro.longhubang.ui.bullscatter.BullScatterDetailActivity
import com.lanvaro.longhubang.ui.favorites.FavoritesActivity
import com.lanvaro.longhubang.ui.hottest.HotStocksActivity
import com.lanvaro.longhubang.ui.my.AboutActivity
import com.lanvaro.longhubang.ui.my.AccountSettingsActivity
import com.lanvaro.longhubang.ui.my.HelpFeedbackActivity
import com.lanvaro.longhubang.ui.my.JPushDebugActivity
import com.lanvaro.longhubang.ui.my.NotificationsActivity
import com.lanvaro.longhubang.ui.my.VipSubscribeActivity
import com.lanvaro.longhubang.utils.UserManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@Config(qualifiers = "w360dp-h1200dp")
class MyTabTest : AppTest() {

    private fun stubUser(phone: String) = StubServers.api.users.first { it.phone == phone }

    private fun openMy(controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()): MainActivity {
        val activity = controller.get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_my
        waitFor { activity.findViewById<TextView>(R.id.user_status)?.text == "普通用户" }
        return activity
    }

    private fun opened(activity: Activity) = shadowOf(activity).nextStartedActivity.component!!.className

    @Test
    fun myTab() {
        val user = signIn("13200000001")
        // 已上传的头像由 Glide 从服务器加载
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val avatar = runBlocking { ApiClient.apiService.uploadAvatar(android.util.Base64.encodeToString(jpeg.toByteArray(), android.util.Base64.NO_WRAP)).body()!!.avatar }
        UserManager.getInstance(app).saveUserSession(user.copy(avatar = avatar), UserManager.getInstance(app).getAuthToken()!!)
        val activity = openMy()
        waitFor { activity.findViewById<ImageView>(R.id.user_avatar).drawable is BitmapDrawable }
        assertEquals(user.nickname, activity.findViewById<TextView>(R.id.user_name).text.toString())
        val grid = activity.findViewById<RecyclerView>(R.id.rv_function_grid)
        fun tap(index: Int) = grid.getChildAt(index).performClick()
        assertEquals(listOf("我的关注", "VIP订阅", "自选股", "条件选股", "大单排行"),
            (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() })

        tap(1); assertEquals(VipSubscribeActivity::class.java.name, opened(activity))
        tap(2); assertEquals(FavoritesActivity::class.java.name, opened(activity))
        tap(4); assertEquals(HotStocksActivity::class.java.name, opened(activity))
        tap(3); assertTrue(dialogTexts().contains("VIP专属功能"))
        ShadowDialog.getLatestDialog().dismiss()

        for ((row, screen) in listOf(R.id.item_account_settings to AccountSettingsActivity::class.java,
            R.id.item_notifications to NotificationsActivity::class.java, R.id.item_help_feedback to HelpFeedbackActivity::class.java,
            R.id.item_about to AboutActivity::class.java)) {
            activity.findViewById<View>(row).performClick()
            assertEquals(screen.name, opened(activity))
        }
        activity.findViewById<View>(R.id.item_share_app).performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
        activity.findViewById<View>(R.id.item_version).performLongClick()
        assertEquals(JPushDebugActivity::class.java.name, opened(activity))

        tap(0)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        waitFor { host.navController.currentDestination?.id == R.id.nav_follows }
        host.navController.navigateUp()
        waitFor { activity.findViewById<Button>(R.id.btn_logout) != null }

        activity.findViewById<Button>(R.id.btn_logout).performClick()
        assertFalse(UserManager.getInstance(app).isLoggedIn())
        assertEquals("请登录", activity.findViewById<TextView>(R.id.user_name).text.toString())
    }

    @Test
    fun myFollows() {
        signIn("13200000002")
        runBlocking {
            ApiClient.apiService.followInvestor("hotMoney", "hm1")
            ApiClient.apiService.followInvestor("retail", "r1")
        }
        fun openFollows(): Pair<MainActivity, ViewPager2> {
            val activity = openMy()
            activity.findViewById<RecyclerView>(R.id.rv_function_grid).getChildAt(0).performClick()
            waitFor { activity.findViewById<ViewPager2>(R.id.view_pager) != null }
            return activity to activity.findViewById(R.id.view_pager)
        }
        val (activity, pager) = openFollows()
        fun page(pager: ViewPager2) = (pager.getChildAt(0) as RecyclerView).layoutManager!!.findViewByPosition(pager.currentItem)!!
        // 每次取列表时请求重新布局：Robolectric 中 ViewPager2 页面内的列表不会在数据到达后自行排版
        fun list() = page(pager).findViewById<RecyclerView>(R.id.recycler_view).also { it.requestLayout() }

        waitFor { list().childCount == 1 }
        assertEquals("章盟主", list().getChildAt(0).findViewById<TextView>(R.id.investorName).text.toString())
        list().getChildAt(0).findViewById<View>(R.id.unFollowButton).performClick()
        waitFor { list().childCount == 0 }
        assertTrue(stubUser("13200000002").follows["hotMoney"]!!.isEmpty())

        pager.currentItem = 1
        waitFor { pager.currentItem == 1 && list().childCount == 1 }
        assertEquals("葛卫东", list().getChildAt(0).findViewById<TextView>(R.id.investorName).text.toString())
        list().getChildAt(0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(BullScatterDetailActivity::class.java.name, intent.component!!.className)
        assertEquals("r1", intent.getStringExtra("bullId"))

        // 再次打开：游资页没有关注，显示空状态；系统重建页面（如旋转屏幕）后照常显示
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        openMy(controller).findViewById<RecyclerView>(R.id.rv_function_grid).getChildAt(0).performClick()
        waitFor { controller.get().findViewById<ViewPager2>(R.id.view_pager) != null }
        controller.recreate()
        waitFor { controller.get().findViewById<ViewPager2>(R.id.view_pager) != null }
        val again = controller.get().findViewById<ViewPager2>(R.id.view_pager)
        waitFor { page(again).findViewById<View>(R.id.layout_empty).isShown }
        assertEquals("暂无关注的游资", page(again).findViewById<TextView>(R.id.empty_text).text.toString())
    }

    @Test
    fun accountSettings() {
        signIn("13200000003")
        val activity = Robolectric.buildActivity(AccountSettingsActivity::class.java).setup().get()
        fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

        activity.findViewById<View>(R.id.item_edit_nickname).performClick()
        dialog().findViewById<EditText>(R.id.et_nickname)!!.setText("价值投资者")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { activity.findViewById<TextView>(R.id.tv_user_nickname).text == "价值投资者" }
        assertEquals("价值投资者", stubUser("13200000003").nickname)

        activity.findViewById<View>(R.id.item_change_password).performClick()
        dialog().findViewById<EditText>(R.id.et_old_password)!!.setText("none")
        dialog().findViewById<EditText>(R.id.et_new_password)!!.setText("newpass1")
        dialog().findViewById<EditText>(R.id.et_confirm_password)!!.setText("newpass2")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "两次输入的密码不一致" }
        assertEquals("none", stubUser("13200000003").password ?: "none")
        activity.findViewById<View>(R.id.item_change_password).performClick()
        dialog().findViewById<EditText>(R.id.et_old_password)!!.setText("none")
        dialog().findViewById<EditText>(R.id.et_new_password)!!.setText("newpass1")
        dialog().findViewById<EditText>(R.id.et_confirm_password)!!.setText("newpass1")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "密码修改成功" }
        assertEquals("newpass1", stubUser("13200000003").password)

        // 从相册选择头像，压缩后上传
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val image = Uri.parse("content://media/external/images/media/7")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity.contentResolver).registerInputStream(image, ByteArrayInputStream(png.toByteArray()))
        activity.findViewById<View>(R.id.item_edit_profile).performClick()
        dialog().listView.performItemClick(null, 0, 0)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(image))
        waitFor { ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_avatar_preview) != null }
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { activity.findViewById<TextView>(R.id.tv_user_avatar).text == "已设置" }
        val uploaded = android.graphics.BitmapFactory.decodeByteArray(StubServers.api.avatars[stubUser("13200000003").id], 0,
            StubServers.api.avatars[stubUser("13200000003").id]!!.size)
        assertEquals(800, maxOf(uploaded.width, uploaded.height))
        assertTrue(UserManager.getInstance(app).getCurrentUser()!!.avatar!!.startsWith("/files/avatar/"))
    }

    @Test
    fun helpAndFeedback() {
        signIn("13200000004")
        val activity = Robolectric.buildActivity(HelpFeedbackActivity::class.java).setup().get()
        val answer = activity.findViewById<View>(R.id.faq_answer_2)
        activity.findViewById<View>(R.id.faq_item_2).performClick()
        assertTrue(answer.isShown)
        activity.findViewById<View>(R.id.faq_item_2).performClick()
        assertFalse(answer.isShown)

        val content = activity.findViewById<EditText>(R.id.et_feedback_content)
        content.setText("太短了")
        activity.findViewById<View>(R.id.btn_submit_feedback).performClick()
        assertEquals("反馈内容至少10个字", ShadowToast.getTextOfLatestToast())

        activity.findViewById<Chip>(R.id.chip_suggestion).isChecked = true
        content.setText("希望增加龙虎榜席位的历史胜率统计功能")
        activity.findViewById<EditText>(R.id.et_contact_info).setText("wx:trader")
        activity.findViewById<View>(R.id.btn_submit_feedback).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "反馈提交成功，感谢您的支持！" }
        val feedback = StubServers.api.feedback.last()
        assertEquals(listOf("suggestion", "希望增加龙虎榜席位的历史胜率统计功能", "wx:trader"), listOf(feedback["type"], feedback["content"], feedback["contact"]))

        activity.findViewById<View>(R.id.item_contact_phone).performClick()
        assertTrue(dialogTexts().contains("客服电话: 000-000-0000"))
        activity.findViewById<View>(R.id.item_contact_email).performClick()
        assertTrue(dialogTexts().contains("客服邮箱: support@helpdesk.example"))
    }

    @Test
    fun about() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("龙虎榜", activity.findViewById<TextView>(R.id.tv_app_name).text.toString())
        assertEquals("版本 1.0.0", activity.findViewById<TextView>(R.id.tv_app_version).text.toString())
    }
}
