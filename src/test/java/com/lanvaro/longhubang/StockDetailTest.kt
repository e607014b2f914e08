package com.lanvaro.longhubang

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.tifezh.kchartlib.chart.KChartView
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.stubs.StubServers
import com.lanvaro.longhubang.ui.chart.KLineWithVolumeView
import com.lanvaro.longhubang.ui.detail.StockDetailActivity
import com.lanvaro.longhubang.utils.Utils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class StockDetailTest : AppTest() {

    // 中科曙光 603019：2024-05-10 的记录 id 40，另有 05-09 (24)、05-08 (14)、05-06 (1)
    private fun open(lhbId: Int?): StockDetailActivity {
        val intent = Intent(app, StockDetailActivity::class.java).putExtra("stockName", "中科曙光")
        lhbId?.let { intent.putExtra("lhbId", it) }
        return Robolectric.buildActivity(StockDetailActivity::class.java, intent).setup().get()
    }

    private fun text(activity: StockDetailActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun record(id: Int) = runBlocking { ApiClient.apiService.getLongHuBangDetailById(id).body()!!.data }

    @Test
    fun recordAndSeats() {
        val activity = open(40)
        waitFor { text(activity, R.id.title_text) == "中科曙光 (603019)" }
        val record = record(40)
        assertEquals(Utils.formatAmount(record.buyValue), text(activity, R.id.tv_buy_value))
        assertEquals(Utils.formatAmount(record.sellValue), text(activity, R.id.tv_sell_value))
        assertEquals(Utils.formatAmount(record.netAmount), text(activity, R.id.tv_net_amount))
        assertEquals(record.reason, text(activity, R.id.tv_ranking_reason))
        val buys = activity.findViewById<RecyclerView>(R.id.buy_transactions_list)
        waitFor { buys.childCount == 3 }
        assertEquals(record.buyTransactions!!.map { it.seatName }, (0..2).map { buys.getChildAt(it).findViewById<TextView>(R.id.seat_name).text.toString() })
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.sell_transactions_list).childCount)

        open(null)
        assertTrue(ShadowToast.showedToast("龙虎榜ID不存在"))
    }

    @Test
    fun realtimeQuote() {
        // 种子里中科曙光的最后两根日线：05-09 收 65.07；05-10 开 66.08 高 69.31 低 64.88 收 67.50
        val activity = open(40)
        waitFor { text(activity, R.id.tv_price) == "67.50" }
        assertEquals("+2.43 +3.73%", text(activity, R.id.tv_percent))
        assertEquals("最高 69.31", text(activity, R.id.tv_high_price))
        assertEquals("最低 64.88", text(activity, R.id.tv_low_price))
        assertEquals("昨收 65.07", text(activity, R.id.tv_yesterday_close))
        assertEquals("开盘 66.08", text(activity, R.id.tv_today_open))
        assertEquals(activity.getColor(R.color.riseColor), activity.findViewById<TextView>(R.id.tv_price).currentTextColor)
    }

    @Test
    fun kLineMarksTheTradingDay() {
        val activity = open(24)
        val chart = activity.findViewById<KLineWithVolumeView>(R.id.kline_volume_view).getChildAt(0) as KChartView
        waitFor { chart.adapter.count == 30 && chart.width > 0 }

        // 绘制图表，记录蜡烛和上榜日标记
        val candles = mutableListOf<Float>()
        val labels = mutableListOf<String>()
        val canvas = object : Canvas(Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888)) {
            override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
                candles += (left + right) / 2
            }

            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                labels += text
            }
        }
        chart.draw(canvas)
        assertEquals(30, candles.size)
        assertEquals(listOf("上榜 2024-05-09"), labels)
    }

    @Test
    fun otherDateFromSpinner() {
        val activity = open(40)
        val spinner = activity.findViewById<Spinner>(R.id.date_spinner)
        waitFor { spinner.adapter?.count == 4 }
        assertEquals(listOf("2024-05-10", "2024-05-09", "2024-05-08", "2024-05-06"), (0..3).map { spinner.adapter.getItem(it) })
        spinner.setSelection(1)
        val record = record(24)
        waitFor { text(activity, R.id.tv_buy_value) == Utils.formatAmount(record.buyValue) }
        assertEquals(record.reason, text(activity, R.id.tv_ranking_reason))

        // 换日期时请求失败：提示失败，页面内容仍在
        StubServers.api.failNext = "longhubang/40"
        spinner.setSelection(0)
        waitFor { ShadowToast.showedToast("获取数据失败") }
        assertTrue(activity.findViewById<View>(R.id.content_view).isShown)
    }

    @Test
    fun followAndUnfollow() {
        signIn("13400000001")
        val activity = open(40)
        val button = activity.findViewById<ImageView>(R.id.refresh_button)
        waitFor { text(activity, R.id.title_text).contains("603019") }
        val stockFollows = { StubServers.api.users.first { it.phone == "13400000001" }.stockFollows }
        button.performClick()
        waitFor { stockFollows() == listOf(40) && ShadowToast.showedToast("已关注") }
        assertEquals(R.mipmap.ic_minus_follow, shadowOf(button.drawable).createdFromResId)

        // 重新打开：关注状态从 stock-follows 读出，再次点击取消关注
        val again = open(40)
        val againButton = again.findViewById<ImageView>(R.id.refresh_button)
        waitFor { shadowOf(againButton.drawable).createdFromResId == R.mipmap.ic_minus_follow }
        againButton.performClick()
        waitFor { stockFollows().isEmpty() && ShadowToast.showedToast("已取消关注") }
    }
}
