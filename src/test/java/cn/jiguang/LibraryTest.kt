package cn.jiguang

import android.net.ConnectivityManager
import cn.jiguang.commons.app.AppContext
import cn.jiguang.commons.app.PrefsCache
import cn.jiguang.commons.config.ActiveConfigManager
import cn.jiguang.commons.config.ConfigCallback
import cn.jiguang.commons.config.ConfigLoader
import cn.jiguang.commons.net.HttpRequest
import cn.jiguang.file.ContextHolder
import cn.jiguang.file.FileUtils
import cn.jiguang.session.Session
import cn.jiguang.tcpmonitor.TcpBaseMonitor
import com.lanvaro.longhubang.AppTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The cn.jiguang library through its public calls; its caller (this test) gives it the application context. */
class LibraryTest : AppTest() {

    @Before
    fun giveContext() {
        AppContext.init(app)
        ContextHolder.init(app)
    }

    /** A config from the app server's update check: valid when it has "success". */
    private class UpdateConfigLoader(url: String, expireMs: Long) :
        ConfigLoader("UpdateConfig", "update_config_$expireMs", expireMs, "upd_${expireMs}_") {
        init {
            configUrls.add(url)
        }

        override fun buildParams() = JSONObject()
        override fun buildRequest(url: String, data: JSONObject) = HttpRequest(url)
        override fun init() {}
        override fun isValid(`object`: Any?) = (`object` as? JSONObject)?.has("success") == true
        override fun parseConfig(response: String): Any = JSONObject(response)
        override fun getDefaultConfig(): Any = "default"
    }

    private fun results(loader: ConfigLoader, count: Int): List<Any?> {
        val queue = LinkedBlockingQueue<Any>()
        loader.requestAsync(ConfigCallback { queue.put(it ?: "null") })
        return (1..count).map { queue.poll(10, TimeUnit.SECONDS) }
    }

    @Test
    fun configLoaderCacheRefreshAndDefault() {
        val url = "https://www.app-host.example/api/app-update/check?current_version=0.9"
        // 缓存未过期：只返回缓存
        cn.jiguang.commons.app.FileUtils.saveString("update_config_3600000", """{"success":true,"cached":true}""")
        PrefsCache.getInstance().putLong("upd_3600000_config_last_request_time", System.currentTimeMillis())
        val cached = results(UpdateConfigLoader(url, 3_600_000), 1).single() as JSONObject
        assertTrue(cached.getBoolean("cached"))

        // 缓存已过期：先给缓存，再从服务器刷新
        cn.jiguang.commons.app.FileUtils.saveString("update_config_1", """{"success":true,"cached":true}""")
        val (first, second) = results(UpdateConfigLoader(url, 1), 2)
        assertTrue((first as JSONObject).has("cached"))
        assertEquals("0.9", (second as JSONObject).getJSONObject("data").getString("current_version"))

        // 请求失败且没有缓存：默认配置
        assertEquals("default", results(UpdateConfigLoader("https://www.app-host.example/api/no-such-config", 2), 1).single())

        // 没有网络：仍用有效的缓存，不用默认配置
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        cn.jiguang.commons.app.FileUtils.saveString("update_config_3", """{"success":true,"cached":true}""")
        assertTrue(results(UpdateConfigLoader(url, 3), 2).all { (it as JSONObject).has("cached") })

        val packages = ActiveConfigManager.parseCachedPackages("com.a@com.b&social&&com.c&game&&bad&&&empty&&com.d&bad-category")
        assertEquals(mapOf("social" to listOf("com.a", "com.b"), "game" to listOf("com.c")), packages)
    }

    @Test
    fun fileUtils() {
        assertTrue(FileUtils.writeJsonObject("lib_obj.json", JSONObject().put("a", 1)))
        assertEquals(1, FileUtils.readJsonObject("lib_obj.json").getInt("a"))
        assertNull(FileUtils.readJsonObject("lib_missing.json"))

        assertTrue(FileUtils.writeFile("lib_log.txt", "one"))
        assertTrue(FileUtils.appendFile("lib_log.txt", "two"))
        assertTrue(FileUtils.readString("lib_log.txt").contains("two"))

        val target = File(app.filesDir, "lib_atomic.txt")
        assertTrue(FileUtils.writeAtomically(target, "whole 龙虎榜📈"))
        assertEquals("whole 龙虎榜📈", FileUtils.readString(target))
        assertTrue(FileUtils.listFiles(app.filesDir).any { it.name == "lib_atomic.txt" })
        assertTrue(FileUtils.deleteFile("lib_obj.json"))
        assertFalse(FileUtils.getFile("lib_obj.json").exists())
    }

    @Test
    fun sessionUpdateEndAndCopy() {
        val session = Session()
        assertEquals(Session.SessionStatus.Ok, session.status)
        assertFalse(session.update(null, null, false))
        assertTrue(session.update(null, "user-1", true))
        assertTrue(session.update(Session.SessionStatus.Crashed, null, true))
        assertEquals(2, session.errorCount)

        val copy = session.copy()
        assertEquals(session.sessionId, copy.sessionId)
        assertEquals(Session.SessionStatus.Crashed, copy.status)
        assertEquals(2, copy.errorCount)

        val ok = Session()
        ok.end(java.util.Date(ok.startTime.time + 1500))
        assertEquals(Session.SessionStatus.Exited, ok.status)
        assertEquals(1500L, ok.elapsedMillis)
        assertFalse(ok.lastUpdate.before(ok.startTime))
    }

    @Test
    fun tcpMonitorCountsSavesAndLoads() {
        val monitor = TcpBaseMonitor(app, "tcp", "connect", 0)
        val id = monitor.beginTiming()
        Thread.sleep(5)
        assertTrue(monitor.endTiming(id) >= 5)
        monitor.endWithCode(monitor.beginTiming(), 110, "timeout")
        assertEquals(0, monitor.endTiming(999))
        assertEquals(1, monitor.timeStats.count)
        assertTrue(monitor.getExtraJson().toString().contains("110"))

        // 延迟2秒后写入文件，新的监控对象读回
        val file = File(app.filesDir, "connect")
        val end = System.currentTimeMillis() + 10_000
        while (!file.exists() && System.currentTimeMillis() < end) Thread.sleep(50)
        val loaded = TcpBaseMonitor(app, "tcp", "connect", 0)
        assertTrue(loaded.loadSavedData())
        assertEquals(monitor.count, loaded.count)
        assertEquals(1, loaded.timeStats.count)
        assertTrue(loaded.deleteSavedData())
    }
}
