/*
 * Stand-in for the market-data servers the app reads over HTTPS: Tencent's real-time quote (sqt.gtimg.cn)
 * and daily K-line (web.ifzq.gtimg.cn), Sina's K-line script (finance.sina.com.cn) and K-line chart image
 * (image.sinajs.cn), and EastMoney's dragon-tiger day overview (datacenter.eastmoney.com).
 * Each answer is computed from the seed's daily bars and dragon-tiger records, in the format the app parses.
 */
package com.lanvaro.longhubang.stubs

import com.google.gson.Gson

class MarketStub(private val seed: Seed) {

    class Answer(val status: Int, val contentType: String, val body: ByteArray)

    fun handle(host: String, path: String, q: Map<String, String>): Answer = when (host) {
        "sqt.gtimg.cn" -> json(quote(q["q"].orEmpty()))
        "web.ifzq.gtimg.cn" -> {
            val code = q["param"].orEmpty().substringBefore(",")
            val stock = stock(code)
            val days = stock?.bars?.map { listOf(it.date, "%.2f".format(it.open), "%.2f".format(it.close), "%.2f".format(it.high), "%.2f".format(it.low), "%.3f".format(it.volume.toDouble())) }
            json(mapOf("code" to 0, "msg" to "", "data" to if (days == null) emptyMap() else mapOf(code to mapOf("qfqday" to days))))
        }
        "finance.sina.com.cn" -> {
            val stock = stock(path.substringAfter("/company/").substringBefore("/"))
            val rows = stock?.bars?.map { listOf(it.date, "%.2f".format(it.open), "%.2f".format(it.high), "%.2f".format(it.low), "%.2f".format(it.close), it.volume.toString()) }
            Answer(200, "application/javascript", "var KLC_KL=${Gson().toJson(rows ?: emptyList<Any>())};".toByteArray())
        }
        "image.sinajs.cn" -> if (stock(path.substringAfterLast("/").substringBefore(".")) != null) {
            Answer(200, "image/png", StubServers.BLANK_PNG)
        } else {
            Answer(404, "text/plain", ByteArray(0))
        }
        "datacenter.eastmoney.com" -> {
            val date = Regex("TRADE_DATE='([0-9-]+)'").find(q["filter"].orEmpty())?.groupValues?.get(1)
            val rows = seed.rowsOn(date).takeIf { date != null && it.isNotEmpty() }
            json(mapOf("result" to rows?.let {
                val seats = it.flatMap(seed::seatsOf)
                mapOf("data" to listOf(mapOf(
                    "TRADE_DATE" to "$date 00:00:00",
                    "ACCUM_AMOUNT" to seats.sumOf { s -> s.buy + s.sell },
                    "TOTAL_ORG_NETBUY" to seats.filter { s -> s.type == "institution" }.sumOf { s -> s.buy - s.sell },
                    "HOTMONEY_NETBUY" to seats.filter { s -> s.type == "hotMoney" }.sumOf { s -> s.buy - s.sell }
                )))
            }))
        }
        else -> Answer(404, "text/plain", ByteArray(0))
    }

    /** The array form of Tencent's quote, from the stock's last two daily bars. */
    private fun quote(code: String): Map<String, Any> {
        val stock = stock(code) ?: return emptyMap()
        val last = stock.bars.last()
        val prev = stock.bars[stock.bars.size - 2]
        val fields = MutableList(40) { "0" }
        fields[0] = "1"
        fields[1] = stock.name
        fields[2] = stock.code
        fields[3] = "%.2f".format(last.close)
        fields[4] = "%.2f".format(prev.close)
        fields[5] = "%.2f".format(last.open)
        fields[6] = last.volume.toString()
        fields[9] = "%.2f".format(last.high)
        fields[30] = last.date.replace("-", "") + "150000"
        fields[33] = "%.2f".format(last.high)
        fields[34] = "%.2f".format(last.low)
        fields[37] = "%.2f".format(last.volume * 100 * last.close / 10000)
        return mapOf(code to fields)
    }

    /** The stock of a code written bare or with its market prefix (sh600000, sz000001). */
    private fun stock(code: String) = seed.stocks[code.removePrefix("sh").removePrefix("sz")]
        ?.takeIf { code.length == 6 || code.startsWith(if (it.code.startsWith("6")) "sh" else "sz") }

    private fun json(body: Any) = Answer(200, "application/json", Gson().toJson(body).toByteArray())
}
