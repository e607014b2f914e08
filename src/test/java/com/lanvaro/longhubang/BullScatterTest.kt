package com.lanvaro.longhubang

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.tifezh.kchartlib.chart.KChartView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lanvaro.longhubang.data.KChartEntity
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.stubs.StubServers
import com.lanvaro.longhubang.ui.auth.LoginActivity
import com.lanvaro.longhubang.ui.bullscatter.BullScatterDetailActivity
import com.lanvaro.longhubang.ui.bullscatter.BullScatterSearchActivity
import com.lanvaro.longhubang.ui.chart.KLineWithVolumeView
import com.lanvaro.longhubang.ui.stock.StockDetailActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class BullScatterTest : AppTest() {

    private fun openTab(): Pair<MainActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_bull_scatter
        waitFor { activity.findViewById<RecyclerView>(R.id.bullScatterRecyclerView) != null }
        return activity to activity.findViewById(R.id.bullScatterRecyclerView)
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun bullScatterTab() {
        val (guest, _) = openTab()
        waitFor { shadowOf(guest).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(guest).nextStartedActivity.component!!.className)

        signIn("13500000001")
        val (activity, list) = openTab()
        waitFor { list.adapter!!.itemCount == 20 }
        val first = list.getChildAt(0)
        assertEquals("葛卫东", text(first, R.id.bullScatterName))
        assertTrue(text(first, R.id.tvHoldingCount).startsWith("持股 "))
        assertEquals("2024年一季报", text(first, R.id.tvReportDate))

        // 下拉刷新
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { !swipe.isRefreshing && list.adapter!!.itemCount == 20 }

        // 非VIP：滚动超过第一页弹出VIP对话框
        list.scrollBy(0, 20_000)
        waitFor { dialogTexts().contains("VIP专享功能") }
        assertEquals(20, list.adapter!!.itemCount)

        list.scrollBy(0, -20_000)
        list.getChildAt(0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(BullScatterDetailActivity::class.java.name, intent.component!!.className)
        assertEquals("r1", intent.getStringExtra("bullId"))
        assertEquals("葛卫东", intent.getStringExtra("bullName"))

        // VIP：加载第二页
        signIn("13500000001", vip = true)
        val (_, vipList) = openTab()
        waitFor { vipList.adapter!!.itemCount == 20 }
        // 第二页请求失败，再次滚动时重新请求这一页
        StubServers.api.failNext = "investors/bull-increases"
        vipList.scrollBy(0, 20_000)
        waitFor { StubServers.api.failNext == null && vipList.adapter!!.itemCount == 20 }
        vipList.scrollBy(0, -100)
        vipList.scrollBy(0, 20_000)
        waitFor { vipList.adapter!!.itemCount == 26 }
    }

    @Test
    fun searchBullScatter() {
        val activity: BullScatterSearchActivity = Robolectric.buildActivity(BullScatterSearchActivity::class.java).setup().get()
        val input = activity.findViewById<EditText>(R.id.searchEditText)
        val results = activity.findViewById<RecyclerView>(R.id.searchResultsRecyclerView)
        input.setText("建平")
        waitFor { results.adapter?.itemCount == 2 && results.isShown && results.childCount == 2 }
        assertEquals(listOf("赵建平", "章建平"), (0..1).map { text(results.getChildAt(it), R.id.bullScatterNameText) })
        results.getChildAt(1).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(BullScatterDetailActivity::class.java.name, intent.component!!.className)
        assertEquals("r3", intent.getStringExtra("bullId"))

        input.setText("无此牛散")
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        waitFor { activity.findViewById<View>(R.id.emptyStateLayout).isShown && !results.isShown }
    }

    @Test
    fun bullScatterDetail() {
        signIn("13500000002")
        fun open(id: String) = Robolectric.buildActivity(BullScatterDetailActivity::class.java,
            Intent(app, BullScatterDetailActivity::class.java).putExtra("bullId", id).putExtra("bullName", "牛散")).setup().get()

        val activity = open("r1")
        val list = activity.findViewById<RecyclerView>(R.id.positionRecyclerView)
        val expected = runBlocking { ApiClient.apiService.getInvestorPositions("r1", "retail").body()!!.data }
        waitFor { list.childCount == expected.size }
        assertEquals(expected.map { it.stock_name }, (0 until list.childCount).map { text(list.getChildAt(it), R.id.stockName) })
        assertTrue(text(list.getChildAt(0), R.id.holdChange).startsWith(expected[0].hold_change.toString()))
        assertTrue(!activity.findViewById<View>(R.id.emptyView).isShown)

        // 关注 / 取消关注
        val follows = { StubServers.api.users.first { it.phone == "13500000002" }.follows["retail"] }
        val follow = activity.findViewById<View>(R.id.followButton)
        follow.performClick()
        waitFor { follows() == listOf("r1") && follow.isEnabled }
        follow.performClick()
        waitFor { follows()!!.isEmpty() && follow.isEnabled }

        list.getChildAt(0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(StockDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(expected[0].stock_code, intent.getStringExtra("stockCode"))
        assertEquals(expected[0].stock_name, intent.getStringExtra("stockName"))

        // 没有持仓：空视图
        val empty = open("r26")
        waitFor { empty.findViewById<View>(R.id.emptyView).isShown }
    }

    @Test
    fun stockKLinePage() {
        val intent = Intent(app, StockDetailActivity::class.java).putExtra("stockCode", "600000").putExtra("stockName", "浦发银行")
        val activity = Robolectric.buildActivity(StockDetailActivity::class.java, intent).setup().get()
        assertEquals("浦发银行 (600000)", activity.findViewById<TextView>(R.id.stockTitle).text.toString())
        val chart = activity.findViewById<KLineWithVolumeView>(R.id.klineVolumeView).getChildAt(0) as KChartView
        waitFor { chart.adapter.count > 0 }
        assertEquals(30, chart.adapter.count)
        val last = chart.adapter.getItem(29) as KChartEntity
        assertEquals("2024-05-10", last.getDate())
        assertEquals(36.82f, last.getClosePrice(), 0.001f)
        assertTrue(!activity.findViewById<View>(R.id.loadingView).isShown)
    }
}
