package com.lanvaro.longhubang

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lanvaro.longhubang.stubs.StubServers
import com.lanvaro.longhubang.ui.home.RankingPagerAdapter
import com.lanvaro.longhubang.ui.auth.LoginActivity
import com.lanvaro.longhubang.ui.detail.StockDetailActivity
import com.lanvaro.longhubang.ui.search.UnifiedSearchActivity
import com.lanvaro.longhubang.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@Config(qualifiers = "w360dp-h1600dp")
class MainShellTest : AppTest() {

    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { dateChips(activity).isNotEmpty() }
        return activity
    }

    private fun dateChips(activity: MainActivity): List<TextView> {
        val container = activity.findViewById<ViewGroup>(R.id.date_labels_container)
        return (0 until container.childCount).map { container.getChildAt(it) as TextView }
    }

    private fun stockList(activity: MainActivity, tab: Int): RecyclerView {
        val pager = activity.findViewById<ViewPager>(R.id.ranking_view_pager)
        pager.currentItem = tab
        val fragment = (pager.adapter as RankingPagerAdapter).getItem(tab)
        return fragment.requireView().findViewById(R.id.stock_list)
    }

    /** The rows the list shows: name, change and net buy as the user reads them. */
    private fun rows(list: RecyclerView): List<List<String>> = (0 until list.childCount).map { list.getChildAt(it) }
        .filter { it.findViewById<TextView>(R.id.stock_name) != null }
        .map { row -> listOf(R.id.stock_name, R.id.stock_change_percent, R.id.net_buy_amount).map { row.findViewById<TextView>(it).text.toString() } }

    private fun percents(list: RecyclerView) = rows(list).map { it[1].removeSuffix("%").toDouble() }

    @Test
    fun shellWithTabsSearchAndLoginGuard() {
        val activity = start()
        assertNotNull(activity.findViewById(R.id.toolbar))
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertEquals(listOf("首页", "游资", "牛散", "机构", "我的"), (0 until nav.menu.size()).map { nav.menu.getItem(it).title.toString() })
        val toolbar = activity.findViewById<com.google.android.material.appbar.MaterialToolbar>(R.id.toolbar)
        activity.onOptionsItemSelected(toolbar.menu.findItem(R.id.action_search))
        assertEquals(UnifiedSearchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // 版本已是最新：没有更新对话框
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        nav.selectedItemId = R.id.nav_my
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        waitFor { host.navController.currentDestination?.id == R.id.nav_home }
    }

    @Test
    fun updateDialogForNewerVersion() {
        StubServers.api.latestVersion = "1.2.0"
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
            val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
            assertEquals("发现新版本 1.2.0", dialog.title)
            assertEquals("修复已知问题，优化行情加载速度。", dialog.message)
        } finally {
            StubServers.api.latestVersion = "1.0.0"
        }
    }

    @Test
    fun homeDatesOverviewAndVipGate() {
        val activity = start()
        val chips = dateChips(activity)
        assertEquals(listOf("05-10", "05-09", "05-08", "05-07", "05-06"), chips.map { it.text.toString() })
        assertEquals(activity.getColor(R.color.white), chips[0].currentTextColor)
        // 交易日到达前先按今天请求一次（没有数据，显示0.00），之后按最新交易日显示
        waitFor { activity.findViewById<TextView>(R.id.total_transaction).text == "71.87亿" }
        assertEquals("2.05亿", activity.findViewById<TextView>(R.id.institution_transaction).text.toString())
        assertEquals("-2.51亿", activity.findViewById<TextView>(R.id.speculative_transaction).text.toString())

        // 非VIP：较早的日期弹出VIP对话框
        chips[2].performClick()
        val vipDialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("开通VIP可查看更多历史数据", shadowOf(vipDialog).message)
        vipDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // 日历按钮：选择较早日期同样需要VIP
        activity.findViewById<android.view.View>(R.id.btn_calendar_picker).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.datePicker.updateDate(2024, 4, 8)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() !== vipDialog)
        assertEquals("开通VIP可查看更多历史数据", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertEquals(activity.getColor(R.color.white), dateChips(activity)[0].currentTextColor)

        // VIP选一个没有龙虎榜数据的日期：概览不沿用上一个日期的数字
        signIn("13900000001", vip = true)
        val vip = start()
        val total = vip.findViewById<TextView>(R.id.total_transaction)
        waitFor { total.text == "71.87亿" }
        vip.findViewById<android.view.View>(R.id.btn_calendar_picker).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).datePicker.updateDate(2024, 4, 11)
        waitFor { dateChips(vip)[0].text == "05-11" && total.text == Utils.formatAmount(0.0) }
    }

    @Test
    fun rankingTabsSortPageAndOpenDetail() {
        val activity = start()
        // 四个榜单都显示所选日期的数据；全部席位、机构榜、游资榜的每行显示交易的席位
        for (tab in 1..3) {
            val list = stockList(activity, tab)
            waitFor { rows(list).isNotEmpty() }
            val seats = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.stock_seat) }
            assertTrue(seats.isNotEmpty() && seats.all { it.isShown && Regex("营业部|分公司|专用").containsMatchIn(it.text) })
        }
        val list = stockList(activity, 0)
        waitFor { rows(list).isNotEmpty() }
        assertEquals(listOf("赛力斯", "+7.43%", "8200.0万"), rows(list)[0])

        // 点击涨跌幅表头：升序，再点：降序
        val header = activity.findViewById<ViewPager>(R.id.ranking_view_pager).let {
            (it.adapter as RankingPagerAdapter).getItem(0).requireView().findViewById<TextView>(R.id.header_change_percent)
        }
        header.performClick()
        waitFor { rows(list).size > 3 && percents(list) == percents(list).sorted() }
        // 加载中再点：按最后一次点的顺序（降序后又升序）
        header.performClick()
        header.performClick()
        waitFor { rows(list).size > 3 && list.adapter!!.itemCount == 20 && percents(list) == percents(list).sorted() }

        // 滚动到底部加载第2页（最新交易日共26条）
        list.scrollBy(0, 20_000)
        waitFor { list.adapter!!.itemCount == 26 }
        // 加载第2页时改排序：只显示新排序的第1页
        header.performClick()
        waitFor { list.adapter!!.itemCount == 20 && rows(list).size > 3 }
        list.scrollBy(0, 20_000)
        header.performClick()
        waitFor { list.adapter!!.itemCount == 20 && rows(list).size > 3 && percents(list) == percents(list).sorted() }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        assertEquals(20, list.adapter!!.itemCount)

        // 点击一行打开股票详情
        list.scrollToPosition(0)
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        val first = rows(list)[0][0]
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(StockDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(first, intent.getStringExtra("stockName"))
        assertTrue(intent.getIntExtra("lhbId", -1) > 0)
    }
}
