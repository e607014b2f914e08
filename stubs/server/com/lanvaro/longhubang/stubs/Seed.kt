/*
 * The stand-in servers' data, read from stubs/seed.json: stocks with their daily bars, the dragon-tiger
 * records of a few trading days with their buy and sell seats, the investors, VIP plans, notification
 * texts and the latest app version. Everything the stand-ins answer is computed from it here.
 */
package com.lanvaro.longhubang.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.io.File

class Seed(file: File) {

    class Bar(val date: String, val open: Double, val close: Double, val high: Double, val low: Double, val volume: Long)
    class Stock(val code: String, val name: String, val shortName: String, val bars: List<Bar>)
    class Seat(val name: String, val type: String?, val buy: Double, val sell: Double)

    private val json = Gson().fromJson(file.readText(), JsonObject::class.java)
    private val listType = object : TypeToken<List<Map<String, Any?>>>() {}.type

    val stocks: Map<String, Stock> = json.getAsJsonArray("stocks").associate { e ->
        val s = e.asJsonObject
        s.get("code").asString to Stock(s.get("code").asString, s.get("name").asString, s.get("shortName").asString,
            s.getAsJsonArray("bars").map { b ->
                val a = b.asJsonArray
                Bar(a[0].asString, a[1].asDouble, a[2].asDouble, a[3].asDouble, a[4].asDouble, a[5].asLong)
            })
    }
    val investors: List<Map<String, Any?>> = Gson().fromJson(json.get("investors"), listType)
    val plans: List<Map<String, Any?>> = Gson().fromJson(json.get("plans"), listType)
    val notifications: List<Map<String, Any?>> = Gson().fromJson(json.get("notifications"), listType)
    val app: JsonObject = json.getAsJsonObject("app")

    private val seatTypes = json.getAsJsonObject("seatTypes").entrySet().associate { it.key to it.value.asString }
    private val seats = mutableMapOf<Int, List<Seat>>()

    /** Dragon-tiger rows in the shape of LongHuBangStockData, newest day last. */
    val rows: List<Map<String, Any?>> = json.getAsJsonArray("lhb").map { e ->
        val r = e.asJsonObject
        val id = r.get("id").asInt
        val stock = stocks.getValue(r.get("code").asString)
        val date = r.get("date").asString
        val bar = stock.bars.first { it.date == date }
        val buy = r.getAsJsonArray("buy").map { Seat(it.asJsonArray[0].asString, null, it.asJsonArray[1].asDouble, 0.0) }
        val sell = r.getAsJsonArray("sell").map { Seat(it.asJsonArray[0].asString, null, 0.0, it.asJsonArray[1].asDouble) }
        seats[id] = (buy + sell).map { Seat(it.name, seatTypes[it.name], it.buy, it.sell) }
        val buyValue = buy.sumOf { it.buy }
        val sellValue = sell.sumOf { it.sell }
        mapOf(
            "id" to id, "lid" to id, "name" to stock.name, "code" to stock.code, "range_days" to r.get("range_days").asString,
            "shortName" to stock.shortName, "price" to "%.2f".format(bar.close), "changePercent" to changePercent(stock, date),
            "volume" to bar.volume.toString(), "turnoverRate" to r.get("turnoverRate").asDouble, "netAmount" to buyValue - sellValue,
            "buyValue" to buyValue, "sellValue" to sellValue, "netValue" to buyValue - sellValue, "tradeDate" to date,
            "reason" to r.get("reason").asString, "rank" to 0, "seatName" to null,
            "buyTransactions" to buy.sortedByDescending { it.buy }.map { transaction(it) },
            "sellTransactions" to sell.sortedByDescending { it.sell }.map { transaction(it) }
        )
    }.groupBy { it["tradeDate"] as String }.values.flatMap { day ->
        day.sortedByDescending { it["netAmount"] as Double }.mapIndexed { i, row -> row + ("rank" to i + 1) }
    }

    val dates: List<String> = rows.map { it["tradeDate"] as String }.distinct().sorted()

    /** The rows of a day; "今日" (the app's default before it has the dates) is the latest trading day. */
    fun rowsOn(date: String?) = (if (date == "今日") dates.last() else date).let { day -> rows.filter { day == null || it["tradeDate"] == day } }

    fun seatsOf(row: Map<String, Any?>) = seats.getValue(row["id"] as Int)

    /** The rows in which seats of this type ("institution", "hotMoney") traded, with those seats' names and net amount. */
    fun categoryRows(date: String?, type: String) = rowsOn(date).mapNotNull { row ->
        val own = seatsOf(row).filter { it.type == type }
        if (own.isEmpty()) null else row + mapOf("netAmount" to own.sumOf { it.buy - it.sell }, "netValue" to own.sumOf { it.buy - it.sell },
            "seatName" to own.map { it.name }.distinct().joinToString("、"), "shortName" to null)
    }

    /** One row per seat of each record (全部席位). */
    fun seatRows(date: String?) = rowsOn(date).flatMap { row ->
        seatsOf(row).map { seat ->
            row + mapOf("seatName" to seat.name, "shortName" to null, "buyValue" to seat.buy, "sellValue" to seat.sell,
                "netValue" to seat.buy - seat.sell, "netAmount" to seat.buy - seat.sell)
        }
    }

    /** An investor's positions (InvestorPositionData): a hot-money trader's from the seats, a retail one's from reports. */
    fun positions(inv: Map<String, Any?>): List<Map<String, Any?>> = if (inv["type"] == "hotMoney") {
        seatRows(null).filter { (inv["seats"] as List<*>).contains(it["seatName"]) }.map {
            val net = it["netValue"] as Double
            mapOf("lid" to it["id"], "investor_id" to inv["id"], "investor_type" to "hotMoney", "stock_code" to it["code"],
                "stock_name" to it["name"], "amount" to net, "date" to it["tradeDate"], "hold_change" to if (net >= 0) "买入" else "卖出")
        }
    } else {
        (inv["positions"] as List<*>).map { p ->
            p as Map<*, *>
            val code = p["code"] as String
            mapOf("lid" to rows.lastOrNull { it["code"] == code }?.get("id"), "investor_id" to inv["id"], "investor_type" to "retail",
                "stock_code" to code, "stock_name" to stocks.getValue(code).name, "amount" to p["amount"], "date" to p["date"],
                "hold_change" to p["hold_change"])
        }
    }

    /** Percent change of a stock from its close on (or before) the date to its latest close. */
    fun changeSince(code: String, date: String): Double {
        val bars = stocks.getValue(code).bars
        val from = bars.lastOrNull { it.date <= date } ?: bars.first()
        return (bars.last().close - from.close) / from.close * 100
    }

    private fun changePercent(stock: Stock, date: String): Double {
        val i = stock.bars.indexOfFirst { it.date == date }
        val prev = stock.bars.getOrNull(i - 1)?.close ?: stock.bars[i].open
        return ApiStub.round2((stock.bars[i].close - prev) / prev * 100)
    }

    private fun transaction(seat: Seat) =
        mapOf("seatName" to seat.name, "buyValue" to seat.buy, "sellValue" to seat.sell, "netValue" to seat.buy - seat.sell)
}
