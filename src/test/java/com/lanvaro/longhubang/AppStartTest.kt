package com.lanvaro.longhubang

import com.lanvaro.longhubang.data.User
import com.lanvaro.longhubang.utils.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AppStartTest : AppTest() {

    @Test
    fun savedSessionSurvivesRestart() {
        val user = User("7", "13800000000", "老股民", null, "", isVip = false)
        UserManager.getInstance(app).saveUserSession(user, "token-7")

        // 重启：新的UserManager只从存储读取
        forget(UserManager::class.java, "instance")
        val restarted = UserManager.getInstance(app)
        assertTrue(restarted.isLoggedIn())
        assertEquals("token-7", restarted.getAuthToken())
        assertEquals(user.copy(token = "token-7"), restarted.getCurrentUser())
    }
}
