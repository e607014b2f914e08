package com.lanvaro.longhubang

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanvaro.longhubang.cache.FragmentDataCache
import com.lanvaro.longhubang.data.DirectPhoneLoginRequest
import com.lanvaro.longhubang.data.User
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.push.JPushManager
import com.lanvaro.longhubang.utils.UserManager
import com.lanvaro.longhubang.stubs.StubServers
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Each test is a fresh start of the app: Robolectric creates a new Application for it, so the
 * singletons that hold the previous one are forgotten after every test. The stand-in servers run for all.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app: LongHuBangApplication get() = RuntimeEnvironment.getApplication() as LongHuBangApplication

    /** Runs the main looper, its clock moving on, until the condition holds, as the app waits for its servers. */
    fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in ${timeoutMs}ms")
            Thread.sleep(20)
        }
    }

    /** The texts of the dialog shown last (an AndroidX or a framework one). */
    fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView) } ?: emptyList()

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Signs the phone in through the app's one-tap login call and keeps the session, as a login does. */
    fun signIn(phone: String, vip: Boolean = false): User = runBlocking {
        ApiClient.apiService.directPhoneLogin(DirectPhoneLoginRequest(phone))
        if (vip) StubServers.api.makeVip(phone)
        val session = ApiClient.apiService.directPhoneLogin(DirectPhoneLoginRequest(phone)).body()!!.data!!
        UserManager.getInstance(app).saveUserSession(session.user, session.token)
        session.user
    }

    @After
    fun forgetSingletons() {
        forget(UserManager::class.java, "instance")
        forget(JPushManager::class.java, "INSTANCE")
        FragmentDataCache.clearInstitutionData()
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = StubServers.start()

        fun forget(type: Class<*>, field: String) {
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
    }
}
