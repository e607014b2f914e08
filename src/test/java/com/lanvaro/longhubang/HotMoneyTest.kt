package com.lanvaro.longhubang

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.stubs.StubServers
import com.lanvaro.longhubang.ui.auth.LoginActivity
import com.lanvaro.longhubang.ui.detail.StockDetailActivity
import com.lanvaro.longhubang.ui.investor.InvestorDetailActivity
import com.lanvaro.longhubang.ui.investor.InvestorSearchActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class HotMoneyTest : AppTest() {

    private fun openHotMoneyTab(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_investor
        waitFor { activity.findViewById<LinearLayout>(R.id.investorAvatarContainer)?.childCount == 10 }
        return activity
    }

    private fun avatar(activity: MainActivity, index: Int) =
        activity.findViewById<LinearLayout>(R.id.investorAvatarContainer).getChildAt(index)

    private fun positions(id: String) = runBlocking { ApiClient.apiService.getInvestorPositions(id).body()!!.data }

    private fun stockNames(list: RecyclerView) = (0 until list.childCount)
        .mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.stockName)?.text?.toString() }

    @Test
    fun hotMoneyTab() {
        // 未登录打开游资页：转到登录；登录后页面重建（如旋转屏幕）时加载游资
        val guest = Robolectric.buildActivity(MainActivity::class.java).setup()
        guest.get().findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_investor
        waitFor { shadowOf(guest.get()).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
        signIn("13600000001")
        guest.recreate()
        waitFor { guest.get().findViewById<LinearLayout>(R.id.investorAvatarContainer)?.childCount == 10 }

        val activity = openHotMoneyTab()
        assertEquals("章盟主", avatar(activity, 0).findViewById<TextView>(R.id.investorName).text.toString())
        val description = activity.findViewById<TextView>(R.id.investorDescription)
        assertTrue(description.text.startsWith("知名游资，常用席位：国泰君安证券上海江苏路营业部"))
        val expand = activity.findViewById<TextView>(R.id.expandButton)
        expand.performClick()
        assertEquals("收起", expand.text.toString())
        assertEquals(Int.MAX_VALUE, description.maxLines)
        expand.performClick()
        assertEquals("展开", expand.text.toString())

        // 第一位游资的持仓，滚动到底部加载更多
        val list = activity.findViewById<RecyclerView>(R.id.positionRecyclerView)
        waitFor { list.adapter!!.itemCount == 20 }
        assertEquals(positions("hm1").first().stock_name, stockNames(list).first())
        val scroll = activity.findViewById<View>(R.id.positionRecyclerView).parent.parent as NestedScrollView
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        waitFor { list.adapter!!.itemCount > 20 }

        // 关注：按钮变为 ✓，服务器记下关注
        val follow = avatar(activity, 0).findViewById<TextView>(R.id.followButton)
        assertEquals("+", follow.text.toString())
        follow.performClick()
        waitFor { follow.text == "✓" }
        assertEquals(listOf("hm1"), StubServers.api.users.first { it.phone == "13600000001" }.follows["hotMoney"])
        // 再点：取消关注，按钮变回 +；第三次又关注
        follow.performClick()
        waitFor { follow.text == "+" }
        assertEquals(emptyList<String>(), StubServers.api.users.first { it.phone == "13600000001" }.follows["hotMoney"])
        follow.performClick()
        waitFor { follow.text == "✓" }

        // 向右滚动加载更多游资
        val avatars = activity.findViewById<HorizontalScrollView>(R.id.investorAvatarScrollView)
        avatars.scrollTo(10_000, 0)
        waitFor { activity.findViewById<LinearLayout>(R.id.investorAvatarContainer).childCount == 12 }

        // 非VIP选择其他游资：VIP对话框
        avatar(activity, 1).performClick()
        assertTrue(dialogTexts().contains("VIP专属功能"))

        // 点击持仓打开股票详情
        list.getChildAt(0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(StockDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(positions("hm1").first().lid, intent.getIntExtra("lhbId", -1))

        // VIP用户可以查看其他游资的持仓，已关注的显示 ✓
        signIn("13600000001", vip = true)
        val vip = openHotMoneyTab()
        assertEquals("✓", avatar(vip, 0).findViewById<TextView>(R.id.followButton).text.toString())
        // 持仓加载中再选另一位游资：显示后选的持仓
        avatar(vip, 2).performClick()
        avatar(vip, 1).performClick()
        val vipList = vip.findViewById<RecyclerView>(R.id.positionRecyclerView)
        waitFor { stockNames(vipList).firstOrNull() == positions("hm2").first().stock_name }
        assertTrue(vip.findViewById<TextView>(R.id.investorDescription).text.contains("华鑫证券上海分公司"))
    }

    @Test
    fun searchHotMoney() {
        val activity: InvestorSearchActivity = Robolectric.buildActivity(InvestorSearchActivity::class.java).setup().get()
        val input = activity.findViewById<EditText>(R.id.searchEditText)
        val results = activity.findViewById<RecyclerView>(R.id.searchResultsRecyclerView)
        input.setText("炒股")
        waitFor { results.adapter?.itemCount == 1 && results.isShown }
        assertEquals("炒股养家", results.getChildAt(0).findViewById<TextView>(R.id.investorName).text.toString())
        results.getChildAt(0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(InvestorDetailActivity::class.java.name, intent.component!!.className)
        assertEquals("hm2", intent.getStringExtra("investorId"))

        input.setText("无此游资")
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        waitFor { activity.findViewById<View>(R.id.emptyStateLayout).isShown }
    }

    @Test
    fun hotMoneyDetail() {
        signIn("13600000002")
        val intent = Intent(app, InvestorDetailActivity::class.java).putExtra("investorId", "hm3").putExtra("investorName", "赵老哥")
        val activity = Robolectric.buildActivity(InvestorDetailActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.positionRecyclerView)
        waitFor { list.adapter!!.itemCount >= 20 }
        assertEquals("赵老哥", activity.findViewById<TextView>(R.id.investorNameText).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.investorDescriptionText).text.contains("中国银河证券绍兴营业部"))
        assertEquals(positions("hm3").first().stock_name, stockNames(list).first())

        val scroll = activity.findViewById<NestedScrollView>(R.id.nestedScrollView)
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        waitFor { list.adapter!!.itemCount > 20 }

        val follow = activity.findViewById<MaterialButton>(R.id.followButton)
        assertEquals("关注", follow.text.toString())
        follow.performClick()
        waitFor { follow.text == "取消关注" }
        assertEquals(listOf("hm3"), StubServers.api.users.first { it.phone == "13600000002" }.follows["hotMoney"])
        follow.performClick()
        waitFor { follow.text == "关注" }
        assertEquals(emptyList<String>(), StubServers.api.users.first { it.phone == "13600000002" }.follows["hotMoney"])

        list.getChildAt(0).performClick()
        assertEquals(StockDetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
