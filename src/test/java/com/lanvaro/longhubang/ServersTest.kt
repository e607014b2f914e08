package com.lanvaro.longhubang

import com.lanvaro.longhubang.data.LoginRequest
import com.lanvaro.longhubang.data.RegisterRequest
import com.lanvaro.longhubang.data.VerificationCodeRequest
import com.lanvaro.longhubang.network.ApiClient
import com.lanvaro.longhubang.network.KLineService
import com.lanvaro.longhubang.network.TencentStockService
import com.lanvaro.longhubang.stubs.StubServers
import com.lanvaro.longhubang.utils.UserManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ServersTest : AppTest() {

    private val api get() = ApiClient.apiService

    @Test
    fun tradingDatesNewestFirst() = runBlocking {
        val dates = api.getTradingDates().body()!!.data!!
        assertEquals(listOf("2024-05-10", "2024-05-09", "2024-05-08", "2024-05-07", "2024-05-06"), dates)
    }

    @Test
    fun registerLoginAndBearerToken() = runBlocking {
        val phone = "13900000001"
        api.sendVerificationCode(VerificationCodeRequest(phone))
        val wrongCode = api.register(RegisterRequest(phone, "secret1", "散户甲", "000000")).body()!!
        assertNotEquals(0, wrongCode.code)
        assertEquals("验证码错误", wrongCode.message)
        assertEquals(0, api.register(RegisterRequest(phone, "secret1", "散户甲", StubServers.api.codes[phone]!!)).body()!!.code)

        assertEquals("手机号或密码错误", api.login(LoginRequest(phone, "wrong")).body()!!.message)
        val session = api.login(LoginRequest(phone, "secret1")).body()!!.data!!
        assertEquals(phone, session.user.phone)
        assertTrue(session.token.isNotEmpty())

        assertEquals(401, api.getFollowedInvestors("hotMoney").code())
        UserManager.getInstance(app).saveUserSession(session.user, session.token)
        assertEquals(200, api.getFollowedInvestors("hotMoney").code())
        assertEquals("Bearer ${session.token}", StubServers.authorizations["www.app-host.example"])
        api.getEastMoneyMarketData(filter = "(TRADE_DATE='2024-05-10')")
        assertNull(StubServers.authorizations["datacenter.eastmoney.com"])
    }

    @Test
    fun marketDataFromTheSeedBars() = runBlocking {
        // 浦发银行 最后两根日线: 2024-05-09 收 35.37, 2024-05-10 收 36.82
        val quote = TencentStockService.getRealtimeStockData("sh600000")!!
        assertEquals("浦发银行", quote.stockName)
        assertEquals(36.82f, quote.currentPrice, 0.001f)
        assertEquals(35.37f, quote.yesterdayClose, 0.001f)
        assertTrue(quote.isRising)

        val bars = KLineService.getKLineData("sh600000")
        assertEquals(30, bars.size)
        assertEquals("2024-05-10", bars.last().date)
        assertEquals(36.82f, bars.last().close, 0.001f)
    }
}
