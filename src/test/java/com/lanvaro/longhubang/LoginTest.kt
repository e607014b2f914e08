package com.lanvaro.longhubang

import android.Manifest
import android.content.Context
import android.telephony.TelephonyManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.lanvaro.longhubang.stubs.StubServers
import com.lanvaro.longhubang.ui.auth.LoginActivity
import com.lanvaro.longhubang.ui.auth.RegisterActivity
import com.lanvaro.longhubang.ui.auth.TraditionalLoginActivity
import com.lanvaro.longhubang.utils.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {

    private val users get() = UserManager.getInstance(app)

    private fun stubUser(phone: String) = StubServers.api.users.firstOrNull { it.phone == phone }

    private fun alias() = app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null)

    @Test
    fun oneTapLogin() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setLine1Number("+86 138-1234-5678")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("138****5678", activity.findViewById<TextView>(R.id.tv_phone_number).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.tv_agreement).text.contains("《隐私政策》"))

        // 未勾选协议：提示且不发请求
        activity.findViewById<Button>(R.id.btn_quick_login).performClick()
        assertEquals("请先阅读并同意相关协议", ShadowToast.getTextOfLatestToast())
        assertNull(stubUser("13812345678"))

        activity.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        activity.findViewById<Button>(R.id.btn_quick_login).performClick()
        waitFor { activity.isFinishing }
        assertEquals("13812345678", users.getCurrentUser()!!.phone)
        assertFalse(users.isVipUser())
        val id = users.getCurrentUser()!!.id
        assertEquals("user_$id", alias())
        waitFor { stubUser("13812345678")!!.registrationId == JPushInterface.getRegistrationID(app) }

        // 退出登录：清除会话和别名
        users.logout()
        assertFalse(users.isLoggedIn())
        assertNull(alias())
    }

    @Test
    fun passwordAndCodeLogin() {
        StubServers.api.handle("POST", "/api/auth/send-code", emptyMap(), mapOf("phone" to "13300000001"), null)
        StubServers.api.handle("POST", "/api/auth/register", emptyMap(), mapOf("phone" to "13300000001", "password" to "secret1",
            "verification_code" to StubServers.api.codes["13300000001"]!!), null)
        val activity = Robolectric.buildActivity(TraditionalLoginActivity::class.java).setup().get()
        val phone = activity.findViewById<EditText>(R.id.et_phone)
        val password = activity.findViewById<EditText>(R.id.et_password)
        val login = activity.findViewById<Button>(R.id.btn_login)

        login.performClick()
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        phone.setText("13300000001")
        login.performClick()
        assertEquals("请输入密码或验证码", ShadowToast.getTextOfLatestToast())

        password.setText("wrong")
        login.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "手机号或密码错误" }
        assertFalse(users.isLoggedIn())

        password.setText("secret1")
        login.performClick()
        waitFor { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("13300000001", users.getCurrentUser()!!.phone)
        assertEquals("user_${users.getCurrentUser()!!.id}", alias())
        users.logout()

        // 验证码登录
        val byCode = Robolectric.buildActivity(TraditionalLoginActivity::class.java).setup().get()
        byCode.findViewById<EditText>(R.id.et_phone).setText("13300000001")
        byCode.findViewById<Button>(R.id.btn_get_code).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        byCode.findViewById<EditText>(R.id.et_verification_code).setText(StubServers.api.codes["13300000001"])
        byCode.findViewById<Button>(R.id.btn_login).performClick()
        waitFor { byCode.isFinishing }
        assertEquals("13300000001", users.getCurrentUser()!!.phone)
    }

    @Test
    fun register() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_phone).setText("13300000002")
        activity.findViewById<EditText>(R.id.et_nickname).setText("新股民")
        activity.findViewById<EditText>(R.id.et_password).setText("secret2")
        activity.findViewById<EditText>(R.id.et_confirm_password).setText("secret2")
        val getCode = activity.findViewById<Button>(R.id.btn_get_code)
        getCode.performClick()
        waitFor { getCode.text.endsWith("秒后重发") }
        assertFalse(getCode.isEnabled)

        val code = activity.findViewById<EditText>(R.id.et_verification_code)
        code.setText("000000")
        activity.findViewById<Button>(R.id.btn_register).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(users.isLoggedIn())

        code.setText(StubServers.api.codes["13300000002"])
        activity.findViewById<Button>(R.id.btn_register).performClick()
        waitFor { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("新股民", users.getCurrentUser()!!.nickname)
        assertEquals("secret2", stubUser("13300000002")!!.password)
    }
}
