package com.lanvaro.longhubang

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.stubs.StubServers
import com.lanvaro.longhubang.ui.my.ScanPayActivity
import com.lanvaro.longhubang.ui.my.UploadVoucherActivity
import com.lanvaro.longhubang.ui.my.VipSubscribeActivity
import com.lanvaro.longhubang.ui.selection.StockSelectionActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@Config(qualifiers = "w360dp-h1200dp")
class VipTest : AppTest() {

    private fun orders(phone: String) = StubServers.api.orders.filter { it["userId"] == StubServers.api.users.first { u -> u.phone == phone }.id }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun subscribePlan() {
        signIn("13000000001")
        val activity = Robolectric.buildActivity(VipSubscribeActivity::class.java).setup().get()
        val plans = activity.findViewById<RecyclerView>(R.id.vip_plans_recycler_view)
        waitFor { plans.childCount == 3 }
        fun name(i: Int) = plans.getChildAt(i).findViewById<TextView>(R.id.plan_name)
        assertEquals(listOf("月度会员", "季度会员", "年度会员"), (0..2).map { name(it).text.toString() })
        assertEquals(activity.getColor(R.color.white), name(0).currentTextColor)

        plans.getChildAt(1).performClick()
        waitFor { name(1).currentTextColor == activity.getColor(R.color.white) && name(0).currentTextColor != activity.getColor(R.color.white) }

        activity.findViewById<Button>(R.id.btn_subscribe).performClick()
        val methods = ((ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).findViewById<TextView>(R.id.payment_text)!!.parent.parent as ViewGroup)
        assertEquals(listOf("微信支付", "支付宝支付"), (0..1).map { methods.getChildAt(it).findViewById<TextView>(R.id.payment_text).text.toString() })
        methods.getChildAt(1).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val order = orders("13000000001").single()
        assertEquals(listOf("quarter", "季度会员", "99", "alipay", "pending"),
            listOf(order["planId"], order["planName"], order["amount"], order["paymentMethod"], order["status"]))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ScanPayActivity::class.java.name, intent.component!!.className)
        assertEquals(order["orderId"], intent.getStringExtra("ORDER_ID"))
    }

    @Test
    fun scanPayAndUploadVoucher() {
        signIn("13000000002")
        val orderId = runBlocking {
            ApiClient.apiService.createVipSubscription(com.lanvaro.longhubang.network.VipSubscriptionRequest("month", "月度会员", "39", "CNY", "wechatpay")).body()!!.orderId!!
        }
        val intent = Intent(app, ScanPayActivity::class.java).putExtra("PLAN_ID", "month").putExtra("PLAN_NAME", "月度会员")
            .putExtra("PLAN_DESCRIPTION", "30天全部VIP功能").putExtra("PLAN_PRICE", "¥39").putExtra("DURATION_DAYS", 30)
            .putExtra("ORDER_ID", orderId).putExtra("PAYMENT_METHOD", "wechatpay")
        val pay = Robolectric.buildActivity(ScanPayActivity::class.java, intent).setup().get()
        assertEquals(listOf("月度会员", "30天全部VIP功能", "¥39"), listOf(R.id.plan_name, R.id.plan_description, R.id.plan_price).map { text(pay, it) })
        val qr = pay.findViewById<ImageView>(R.id.qrcode_image)
        waitFor { (qr.drawable as? BitmapDrawable)?.bitmap?.width == 16 }

        // 保存二维码到相册
        pay.findViewById<Button>(R.id.btn_cancel).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "二维码已保存到相册" }
        assertTrue(shadowOf(pay.contentResolver).insertStatements.any { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI })

        pay.findViewById<Button>(R.id.btn_refresh_qr).performClick()
        val next = shadowOf(pay).nextStartedActivity
        assertEquals(UploadVoucherActivity::class.java.name, next.component!!.className)

        val upload = Robolectric.buildActivity(UploadVoucherActivity::class.java, next).setup().get()
        assertEquals("订单号：$orderId", text(upload, R.id.tv_order_id))
        val submit = upload.findViewById<Button>(R.id.btn_submit)
        assertFalse(submit.isEnabled)
        val image = Uri.parse("content://media/external/images/media/9")
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(upload.contentResolver).registerInputStream(image, ByteArrayInputStream(png.toByteArray()))
        upload.findViewById<Button>(R.id.btn_select_image).performClick()
        shadowOf(upload).receiveResult(shadowOf(upload).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(image))
        waitFor { submit.isEnabled }
        assertEquals(300, (upload.findViewById<ImageView>(R.id.iv_voucher_preview).drawable as BitmapDrawable).bitmap.width)

        submit.performClick()
        waitFor { upload.findViewById<View>(R.id.payment_status_text).isShown }
        assertEquals("凭证已提交，等待审核", text(upload, R.id.payment_status_text))
        val voucher = StubServers.api.vouchers.last()
        assertEquals(listOf(orderId, "pending"), listOf(voucher["orderId"], voucher["review_status"]))
        assertEquals("reviewing", orders("13000000002").single()["status"])
        assertFalse(runBlocking { ApiClient.apiService.getUserVipStatus().body()!!.isVip })
    }

    @Test
    fun vipGatesFollowTheServer() {
        signIn("13000000003")
        fun myTab(): MainActivity {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_my
            waitFor { activity.findViewById<TextView>(R.id.user_status)?.text?.startsWith("普通用户") == true || activity.findViewById<TextView>(R.id.user_status)?.text?.startsWith("VIP") == true }
            return activity
        }
        val plain = myTab()
        assertEquals("普通用户", text(plain, R.id.user_status))
        plain.findViewById<RecyclerView>(R.id.rv_function_grid).getChildAt(3).performClick()
        assertTrue(dialogTexts().contains("VIP专属功能"))

        // 只有测试自己对服务器替身的调用能开通VIP
        StubServers.api.makeVip("13000000003")
        val vip = myTab()
        waitFor { text(vip, R.id.user_status).startsWith("VIP用户 (到期: ") }
        vip.findViewById<RecyclerView>(R.id.rv_function_grid).getChildAt(3).performClick()
        assertEquals(StockSelectionActivity::class.java.name, shadowOf(vip).nextStartedActivity.component!!.className)
    }
}
