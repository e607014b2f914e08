package com.lanvaro.longhubang

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.ui.bullscatter.BullScatterDetailActivity
import com.lanvaro.longhubang.ui.detail.StockDetailActivity
import com.lanvaro.longhubang.stubs.StubServers
import com.lanvaro.longhubang.ui.favorites.FavoritesActivity
import com.lanvaro.longhubang.ui.hottest.HotStocksActivity
import com.lanvaro.longhubang.ui.investor.InvestorDetailActivity
import com.lanvaro.longhubang.ui.search.UnifiedSearchActivity
import com.lanvaro.longhubang.ui.selection.StockSelectionActivity
import com.lanvaro.longhubang.ui.selection.StockSelectionResultActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(qualifiers = "w360dp-h1200dp")
class StockListsTest : AppTest() {

    private fun names(list: RecyclerView, id: Int = R.id.stock_name) =
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }

    private fun refresh(swipe: SwipeRefreshLayout) {
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun record(id: Int) = runBlocking { ApiClient.apiService.getLongHuBangDetailById(id).body()!!.data }

    @Test
    fun favorites() {
        signIn("12900000001")
        val empty = Robolectric.buildActivity(FavoritesActivity::class.java).setup().get()
        waitFor { empty.findViewById<View>(R.id.empty_layout).isShown }

        runBlocking { ApiClient.apiService.followStock(40); ApiClient.apiService.followStock(26) }
        val activity = Robolectric.buildActivity(FavoritesActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.childCount == 2 }
        assertEquals(listOf(record(40).name, record(26).name), names(list))

        runBlocking { ApiClient.apiService.unfollowStock(26) }
        refresh(activity.findViewById(R.id.swipe_refresh_layout))
        waitFor { list.childCount == 1 }
        list.getChildAt(0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(StockDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(40, intent.getIntExtra("lhbId", -1))

        // 正好20只自选股：滚动到底部请求第2页，不再重复添加同一批
        signIn("12900000003")
        runBlocking { ApiClient.apiService.getHotStocks().body()!!.data.forEach { ApiClient.apiService.followStock(it.lid) } }
        val twenty = Robolectric.buildActivity(FavoritesActivity::class.java).setup().get()
        val full = twenty.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { full.adapter?.itemCount == 20 && full.childCount > 0 }
        full.scrollBy(0, 50_000)
        waitFor { full.adapter?.itemCount != 21 }
        assertEquals(20, full.adapter?.itemCount)
    }

    @Test
    fun hotStocks() {
        signIn("12900000002")
        val activity = Robolectric.buildActivity(HotStocksActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.adapter?.itemCount == 20 && list.childCount > 0 }
        val top = runBlocking { ApiClient.apiService.getHotStocks().body()!!.data.first() }
        assertEquals(top.name, names(list, R.id.tv_stock_name).first())
        waitFor { (list.getChildAt(0).findViewById<ImageView>(R.id.iv_k_chart).drawable as? BitmapDrawable) != null }

        list.scrollBy(0, 50_000)
        waitFor { (list.adapter?.itemCount ?: 0) > 20 }
        refresh(activity.findViewById(R.id.swipe_refresh_layout))
        waitFor { list.adapter?.itemCount == 20 }

        list.scrollToPosition(0)
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(StockDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(top.lid, intent.getIntExtra("lhbId", -1))
        assertEquals(top.name, intent.getStringExtra("stockName"))
    }

    @Test
    fun stockSelection() {
        val form = Robolectric.buildActivity(StockSelectionActivity::class.java).setup().get()
        form.findViewById<RadioButton>(R.id.radio_institution).isChecked = true
        form.findViewById<RadioButton>(R.id.radio_amount_over_50m).isChecked = true
        form.findViewById<View>(R.id.btn_confirm_selection).performClick()
        val chosen = shadowOf(form).nextStartedActivity
        assertEquals(listOf("institution", "50000000", "all"),
            listOf(chosen.getStringExtra("investor_type"), chosen.getStringExtra("trade_amount"), chosen.getStringExtra("time_range")))
        val filtered = Robolectric.buildActivity(StockSelectionResultActivity::class.java, chosen).setup().get()
        val filteredList = filtered.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { filteredList.childCount > 0 }
        val expected = runBlocking { ApiClient.apiService.getStockSelection("institution", "50000000").body()!!.data!! }
        assertEquals(expected.take(filteredList.childCount).map { it.name }, names(filteredList))

        // 不限条件：第2页的每一行只出现一次
        val all = Robolectric.buildActivity(StockSelectionResultActivity::class.java,
            Intent(app, StockSelectionResultActivity::class.java).putExtra("investor_type", "all").putExtra("trade_amount", "")).setup().get()
        val list = all.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.adapter?.itemCount == 20 }
        // 第2页请求失败：再滚动时重新请求这一页
        StubServers.api.failNext = "longhubang/selection"
        list.scrollBy(0, 50_000)
        waitFor { StubServers.api.failNext == null && list.adapter?.itemCount == 20 }
        list.scrollBy(0, -100)
        list.scrollBy(0, 50_000)
        waitFor { list.adapter?.itemCount == 40 }
        // 加载更多时下拉刷新：刷新后仍能继续加载更多
        list.scrollBy(0, 50_000)
        refresh(all.findViewById(R.id.swipe_refresh_layout))
        waitFor { list.adapter?.itemCount == 20 && list.childCount > 0 }
        list.scrollBy(0, 50_000)
        waitFor { list.adapter?.itemCount == 40 }
        list.scrollToPosition(0)
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(StockDetailActivity::class.java.name, shadowOf(all).nextStartedActivity.component!!.className)
    }

    @Test
    fun unifiedSearch() {
        val activity: UnifiedSearchActivity = Robolectric.buildActivity(UnifiedSearchActivity::class.java).setup().get()
        val input = activity.findViewById<EditText>(R.id.searchEditText)
        val results = activity.findViewById<RecyclerView>(R.id.searchResultsRecyclerView)
        input.setText("章")
        waitFor { results.isShown && results.childCount == 2 }
        fun row(i: Int, id: Int) = results.getChildAt(i).findViewById<TextView>(id)?.text?.toString()
        assertEquals(listOf("章建平", "章盟主"), listOf(row(0, R.id.bullScatterNameText), row(1, R.id.investorNameText)))
        assertEquals(listOf("牛散", "游资"), listOf(row(0, R.id.typeLabel), row(1, R.id.typeLabel)))

        results.getChildAt(1).performClick()
        assertEquals(InvestorDetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        results.getChildAt(0).performClick()
        val bull = shadowOf(activity).nextStartedActivity
        assertEquals(BullScatterDetailActivity::class.java.name, bull.component!!.className)
        assertEquals("r3", bull.getStringExtra("bullId"))

        input.setText("不存在的名字")
        waitFor { activity.findViewById<View>(R.id.emptyStateLayout).isShown }
    }
}
