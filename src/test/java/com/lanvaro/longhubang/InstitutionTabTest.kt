package com.lanvaro.longhubang

import android.app.AlertDialog
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lanvaro.longhubang.ui.auth.LoginActivity
import com.lanvaro.longhubang.ui.my.VipSubscribeActivity
import com.lanvaro.longhubang.utils.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@Config(qualifiers = "w360dp-h1600dp")
class InstitutionTabTest : AppTest() {

    private fun openTab(): Pair<MainActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_institution
        waitFor { activity.findViewById<RecyclerView>(R.id.stock_list)?.isShown == true }
        return activity to activity.findViewById(R.id.stock_list)
    }

    private fun nets(list: RecyclerView) = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.net_buy_amount) }
        .map { it.text.toString() }

    private fun yuan(text: String) = when {
        text.endsWith("亿") -> text.removeSuffix("亿").toDouble() * 1e8
        text.endsWith("万") -> text.removeSuffix("万").toDouble() * 1e4
        else -> text.toDouble()
    }

    @Test
    fun listSortAndFilter() {
        val (guest, _) = openTab()
        waitFor { shadowOf(guest).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(guest).nextStartedActivity.component!!.className)
        assertTrue(ShadowToast.showedToast("请先登录后再查看机构龙虎榜"))

        signIn("13700000001")
        val (activity, list) = openTab()
        waitFor { nets(list).size > 3 }
        assertEquals(nets(list).map(::yuan), nets(list).map(::yuan).sortedDescending())

        // 净买入表头：再点一次改为升序
        activity.findViewById<TextView>(R.id.header_net_buy).performClick()
        waitFor { nets(list).size > 3 && nets(list).map(::yuan) == nets(list).map(::yuan).sorted() }

        // 金额筛选：大于5000万
        val toolbar = activity.findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.menu.performIdentifierAction(R.id.action_amount_filter, 0)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        waitFor { list.adapter!!.itemCount in 1..19 && nets(list).all { Math.abs(yuan(it)) >= 5e7 } }
    }

    @Test
    fun secondPageOnlyForVipAndExpiredLogin() {
        // 服务器不认可的令牌：401 退出登录并打开登录页
        val user = signIn("13700000002")
        UserManager.getInstance(app).saveUserSession(user, "expired-token")
        val (expired, _) = openTab()
        waitFor { !UserManager.getInstance(app).isLoggedIn() }
        waitFor { shadowOf(expired).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(expired).nextStartedActivity.component!!.className)
        assertFalse(UserManager.getInstance(app).isLoggedIn())

        signIn("13700000002")
        val (activity, list) = openTab()
        waitFor { list.adapter!!.itemCount == 20 }
        list.scrollBy(0, 20_000)
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(VipSubscribeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(20, list.adapter!!.itemCount)

        signIn("13700000003", vip = true)
        val (_, vipList) = openTab()
        waitFor { vipList.adapter!!.itemCount == 20 }
        vipList.scrollBy(0, 20_000)
        waitFor { vipList.adapter!!.itemCount == 25 }

    }
}
