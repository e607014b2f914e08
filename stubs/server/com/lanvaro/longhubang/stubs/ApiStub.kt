/*
 * Stand-in for the app's own API server (https://www.app-host.example/api/), which can't be had here.
 * Every endpoint the app calls, answered from stubs/seed.json: it filters, sorts, pages and searches
 * the seed, and keeps users, tokens, follows, notifications, feedback, orders and vouchers in memory.
 * SMS and the carrier's one-tap sign-in are plain stand-ins: a code is made for the phone and printed;
 * one-tap signs in the phone it is given. VIP is a purchase check and stays in force: orders stay
 * pending and vouchers under review; only a test's own call to makeVip() makes a user VIP.
 */
package com.lanvaro.longhubang.stubs

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class ApiStub(private val seed: Seed) {

    class User(val id: String, val phone: String, var password: String?, var nickname: String?) {
        var avatar: String? = null
        var vipExpireDate: String? = null
        var registrationId: String? = null
        val follows = mutableMapOf("hotMoney" to mutableListOf<String>(), "retail" to mutableListOf())
        val stockFollows = mutableListOf<Int>()
        val notifications = mutableListOf<MutableMap<String, Any?>>()
    }

    class Answer(val status: Int, val body: Any?)

    val users = mutableListOf<User>()
    val tokens = mutableMapOf<String, User>()
    val codes = mutableMapOf<String, String>()
    val feedback = mutableListOf<Map<String, String>>()
    val orders = mutableListOf<MutableMap<String, Any?>>()
    val vouchers = mutableListOf<Map<String, Any?>>()
    val avatars = mutableMapOf<String, ByteArray>()
    var latestVersion: String = seed.app.get("version").asString
    private var notificationId = 0

    /** A test's own call: the next request to this path (as "notifications") fails as a server error does. */
    var failNext: String? = null

    /** A test's own call: the user of this phone becomes VIP for 30 days. */
    fun makeVip(phone: String) = synchronized(this) {
        users.first { it.phone == phone }.vipExpireDate = day(System.currentTimeMillis() + 30 * DAY_MS)
    }

    fun handle(method: String, path: String, query: Map<String, String>, body: Map<String, String>, token: String?): Answer =
        synchronized(this) {
            val user = token?.let { tokens[it] }
            val p = path.removePrefix("/api/").trimEnd('/').split("/")
            if (p.joinToString("/") == failNext) return Answer(500, mapOf("message" to "Server Error")).also { failNext = null }
            publicEndpoint(method, p, query, body) ?: if (user == null) {
                Answer(401, mapOf("message" to "Unauthenticated."))
            } else {
                userEndpoint(method, p, query, body, user) ?: Answer(404, mapOf("message" to "Not Found"))
            }
        }

    private fun publicEndpoint(method: String, p: List<String>, q: Map<String, String>, b: Map<String, String>): Answer? {
        val ok = { body: Any? -> Answer(200, body) }
        return when {
            p == listOf("auth", "send-code") -> {
                val code = "%06d".format((100000..999999).random())
                codes[b["phone"].orEmpty()] = code
                println("[api stand-in] 验证码 ${b["phone"]}: $code")
                ok(mapOf("code" to 0, "message" to "验证码已发送", "data" to mapOf("sent" to true)))
            }
            p == listOf("auth", "register") -> ok(register(b))
            p == listOf("auth", "login") -> {
                val user = users.firstOrNull { it.phone == b["phone"] }
                ok(if (user != null && user.password == b["password"]) session(user) else failure("手机号或密码错误"))
            }
            p == listOf("auth", "login-with-code") -> {
                val user = users.firstOrNull { it.phone == b["phone"] }
                ok(when {
                    !checkCode(b["phone"], b["verification_code"]) -> failure("验证码错误")
                    user == null -> failure("该手机号未注册")
                    else -> session(user)
                })
            }
            p == listOf("auth", "direct-phone-login") -> {
                val phone = b["phone"].orEmpty()
                ok(session(users.firstOrNull { it.phone == phone } ?: newUser(phone, null, null)))
            }
            p == listOf("investors") -> {
                val search = q["search"].orEmpty()
                ok(page(seed.investors.filter { it["type"] == (q["type"] ?: "hotMoney") && it["name"].toString().contains(search) }
                    .map(::investorData), q))
            }
            p == listOf("investors", "bull-increases") -> ok(page(seed.investors.filter { it["type"] == "retail" }.mapIndexed { i, inv ->
                val positions = seed.positions(inv)
                val rise = positions.map { seed.changeSince(it["stock_code"] as String, it["date"] as String) }
                mapOf(
                    "id" to i + 1, "bull_id" to inv["id"], "bull_name" to inv["name"], "bull_introduction" to inv["description"],
                    "repoter_date_name" to inv["report"], "end_date" to (positions.maxOfOrNull { it["date"] as String } ?: ""),
                    "increase_rate" to round2(rise.average().takeIf { !it.isNaN() } ?: 0.0),
                    "rise_ratio" to round2(if (rise.isEmpty()) 0.0 else rise.count { it > 0 } * 100.0 / rise.size),
                    "stock_count" to positions.size, "avatar_color" to inv["avatar_color"]
                )
            }, q))
            p.size == 3 && p[0] == "investors" && p[1] == "hotMoney" -> ok(mapOf(
                "success" to true, "data" to seed.investors.firstOrNull { it["id"] == p[2] }?.let(::investorData)
            ))
            p.size == 3 && p[0] == "investors" && p[2] == "positions" -> {
                val inv = seed.investors.firstOrNull { it["id"] == p[1] } ?: return Answer(404, mapOf("message" to "投资者不存在"))
                ok(page(sort(seed.positions(inv), q["sort"] ?: "trade_date", q["direction"]), q))
            }
            p == listOf("longhubang") -> ok(page(sort(seed.rowsOn(q["date"]), q["sort"], q["direction"]), q, filters(q)))
            p == listOf("longhubang", "hotmoney") -> ok(page(sort(seed.categoryRows(q["date"], "hotMoney"), q["sort"], q["direction"]), q, filters(q)))
            p == listOf("longhubang", "institution") -> ok(page(sort(seed.categoryRows(q["date"], "institution"), q["sort"], q["direction"]), q, filters(q)))
            p == listOf("longhubang", "transactions") -> ok(page(sort(seed.seatRows(q["date"]), q["sort"], q["direction"]), q, filters(q)))
            p == listOf("longhubang", "selection") -> ok(selection(q))
            p == listOf("longhubang", "trading-dates") -> ok(mapOf("code" to 0, "message" to "success", "data" to seed.dates.reversed()))
            p.size == 3 && p[0] == "longhubang" && p[1] == "trading-dates" -> ok(mapOf("success" to true,
                "data" to seed.rows.filter { it["code"] == p[2] }.sortedByDescending { it["tradeDate"] as String }
                    .map { mapOf("id" to it["id"], "trade_date" to it["tradeDate"]) }))
            p.size == 2 && p[0] == "longhubang" && p[1].toIntOrNull() != null -> {
                val row = seed.rows.firstOrNull { it["id"] == p[1].toInt() } ?: return Answer(404, mapOf("success" to false, "message" to "记录不存在"))
                ok(mapOf("success" to true, "data" to row))
            }
            p == listOf("hot-stocks") -> ok(page(sort(seed.rows, q["sort"] ?: "net_amount", q["direction"]), q))
            p == listOf("vip", "plans") -> ok(seed.plans)
            p == listOf("app-update", "check") -> {
                val current = q["current_version"].orEmpty()
                ok(mapOf("success" to true, "message" to "success", "data" to mapOf(
                    "has_update" to (compareVersions(latestVersion, current) > 0), "latest_version" to latestVersion,
                    "current_version" to current, "download_url" to "http://www.app-host.example/files/longhubang-$latestVersion.apk",
                    "force_update" to false, "message" to seed.app.get("message").asString
                )))
            }
            else -> null
        }
    }

    private fun userEndpoint(method: String, p: List<String>, q: Map<String, String>, b: Map<String, String>, user: User): Answer? {
        val ok = { body: Any? -> Answer(200, body) }
        val done = { message: String -> Answer(200, mapOf("code" to 0, "message" to message, "data" to null)) }
        return when {
            p == listOf("user", "profile") -> {
                if (method == "POST") {
                    b["nickname"]?.let { user.nickname = it }
                    b["avatar"]?.let { user.avatar = it }
                }
                ok(userJson(user, tokens.entries.first { it.value == user }.key))
            }
            p == listOf("user", "upload-avatar") -> {
                avatars[user.id] = java.util.Base64.getDecoder().decode(b["avatar"].orEmpty())
                user.avatar = "/files/avatar/${user.id}.jpg?v=${System.nanoTime()}"
                ok(userJson(user, ""))
            }
            p == listOf("user", "change-password") -> if (user.password != null && user.password != b["old_password"]) {
                Answer(422, mapOf("code" to 1, "message" to "原密码错误", "data" to null))
            } else {
                user.password = b["new_password"]
                done("密码修改成功")
            }
            p.size == 4 && p[0] == "investors" && p[3] == "follow" -> {
                val list = user.follows[p[1]] ?: return Answer(404, mapOf("message" to "类型错误"))
                if (seed.investors.none { it["id"] == p[2] }) return ok(mapOf("code" to 1, "message" to "投资者不存在", "data" to null))
                if (b["action"] == "unfollow") {
                    list.remove(p[2])
                    done("已取消关注")
                } else {
                    if (p[2] !in list) list.add(p[2])
                    done("关注成功")
                }
            }
            p == listOf("follows") -> ok(mapOf("success" to true, "pagination" to null, "data" to (user.follows[q["type"]] ?: emptyList<String>())
                .map { id -> investorData(seed.investors.first { it["id"] == id }) }))
            p.size == 3 && p[0] == "stocks" && p[2] in listOf("follow", "unfollow") -> {
                val id = p[1].toIntOrNull()
                if (seed.rows.none { it["id"] == id }) return ok(mapOf("code" to 1, "message" to "股票不存在", "data" to null))
                if (p[2] == "follow") {
                    if (id !in user.stockFollows) user.stockFollows.add(id!!)
                    done("关注成功")
                } else {
                    user.stockFollows.remove(id)
                    done("已取消关注")
                }
            }
            p == listOf("stock-follows") -> user.stockFollows.map { id -> seed.rows.first { it["id"] == id } }.let { rows ->
                ok(if (q["page"] != null) page(rows, q) else mapOf("success" to true, "pagination" to null, "filters" to null, "data" to rows))
            }
            p == listOf("institution-all") -> {
                val min = q["min_amount"]?.toDoubleOrNull() ?: 0.0
                val rows = seed.categoryRows(q["date"], "institution").filter { Math.abs(it["netAmount"] as Double) >= min }
                ok(page(sort(rows, q["sort"], q["direction"]), q, filters(q)))
            }
            p == listOf("vip", "status") -> {
                val vip = isVip(user)
                ok(mapOf("isVip" to vip, "vipType" to (if (vip) "month" else null), "expireDate" to user.vipExpireDate?.takeIf { vip },
                    "remainingDays" to if (vip) ((SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(user.vipExpireDate!!)!!.time -
                        System.currentTimeMillis()) / DAY_MS.toDouble()) else null))
            }
            p == listOf("vip", "subscribe") -> {
                val plan = seed.plans.firstOrNull { it["id"] == b["planId"] } ?: return ok(mapOf("status" to "failed", "orderId" to null, "message" to "套餐不存在"))
                val orderId = "VIP" + (100000 + orders.size + 1)
                orders.add(mutableMapOf("orderId" to orderId, "userId" to user.id, "planId" to plan["id"], "planName" to b["planName"],
                    "amount" to b["amount"], "paymentMethod" to b["paymentMethod"], "status" to "pending"))
                ok(mapOf("status" to "pending", "orderId" to orderId, "message" to "订单已创建，请扫码支付"))
            }
            p == listOf("vip", "payment-qr") -> {
                if (orders.none { it["orderId"] == q["order_id"] && it["userId"] == user.id }) return Answer(404, mapOf("message" to "订单不存在"))
                ok(mapOf("qrCodeUrl" to "http://www.app-host.example/files/qr/${q["order_id"]}-${q["payment_method"]}.png"))
            }
            p == listOf("vip", "upload-voucher") -> {
                val order = orders.firstOrNull { it["orderId"] == b["order_id"] && it["userId"] == user.id }
                    ?: return ok(mapOf("code" to 1, "message" to "订单不存在", "data" to null))
                val voucher = mapOf("voucher_id" to vouchers.size + 1, "review_status" to "pending",
                    "image_url" to "/files/voucher/${vouchers.size + 1}.jpg", "orderId" to order["orderId"], "size" to b["voucher_image"].orEmpty().length)
                vouchers.add(voucher)
                order["status"] = "reviewing"
                ok(mapOf("code" to 0, "message" to "凭证已提交，等待审核", "data" to voucher))
            }
            p == listOf("feedback", "submit") -> {
                feedback.add(b + ("userId" to user.id))
                done("感谢您的反馈")
            }
            p == listOf("notifications") -> ok(page(user.notifications.filter {
                (q["type"] == null || it["type"] == q["type"]) && (q["unread_only"] != "true" || it["isRead"] == false)
            }.reversed(), q))
            p.size == 3 && p[0] == "notifications" && p[2] == "read" -> {
                val n = user.notifications.firstOrNull { it["id"] == p[1].toIntOrNull() } ?: return Answer(404, mapOf("code" to 1, "message" to "通知不存在"))
                n["isRead"] = true
                done("已读")
            }
            p == listOf("jpush", "registration-id") -> {
                user.registrationId = b["registration_id"]
                done("RegistrationId已保存")
            }
            else -> null
        }
    }

    private fun register(b: Map<String, String>): Map<String, Any?> {
        val phone = b["phone"].orEmpty()
        return when {
            users.any { it.phone == phone } -> failure("该手机号已注册")
            !checkCode(phone, b["verification_code"]) -> failure("验证码错误")
            else -> session(newUser(phone, b["password"], b["nickname"]))
        }
    }

    private fun newUser(phone: String, password: String?, nickname: String?): User {
        val user = User((users.size + 1).toString(), phone, password, nickname ?: "用户" + phone.takeLast(4))
        seed.notifications.forEach { addNotification(user, it) }
        users.add(user)
        return user
    }

    /** A notification for the user, as the server would push it (the push stand-in delivers it to the app). */
    fun addNotification(user: User, template: Map<String, Any?>): Map<String, Any?> = synchronized(this) {
        mutableMapOf("id" to ++notificationId, "title" to template["title"], "content" to template["content"],
            "time" to SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date()), "isRead" to false,
            "type" to template["type"]).also { user.notifications.add(it) }
    }

    private fun checkCode(phone: String?, code: String?) = code != null && codes[phone.orEmpty()] == code

    private fun session(user: User): Map<String, Any?> {
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        val json = userJson(user, token)
        return mapOf("code" to 0, "message" to "登录成功", "data" to mapOf("user" to json, "token" to token), "user" to json, "token" to token)
    }

    private fun userJson(user: User, token: String) = mapOf(
        "id" to user.id, "phone" to user.phone, "nickname" to user.nickname, "avatar" to user.avatar,
        "token" to token, "isVip" to isVip(user), "vipExpireDate" to user.vipExpireDate?.takeIf { isVip(user) }
    )

    private fun isVip(user: User) = user.vipExpireDate?.let { it >= day(System.currentTimeMillis()) } == true

    private fun failure(message: String) = mapOf("code" to 1, "message" to message, "data" to null)

    private fun investorData(inv: Map<String, Any?>) =
        mapOf("id" to inv["id"], "name" to inv["name"], "description" to inv["description"], "avatar_color" to inv["avatar_color"], "type" to inv["type"])

    private fun selection(q: Map<String, String>): Map<String, Any?> {
        val type = when (q["investor_type"]) { "institution" -> "institution"; "youzi", "hotMoney" -> "hotMoney"; else -> null }
        val min = q["min_trade_amount"]?.toDoubleOrNull() ?: 0.0
        val days = when (q["time_range"]) { "7d" -> 7; "30d" -> 30; else -> null }
        val since = days?.let { seed.dates.getOrNull(seed.dates.size - it) ?: seed.dates.first() } ?: ""
        val rows = (if (type == null) seed.rows else seed.categoryRows(null, type))
            .filter { (it["tradeDate"] as String) >= since && Math.abs(it["netAmount"] as Double) >= min }
            .map {
                mapOf("id" to it["id"], "code" to it["code"], "name" to it["name"], "price" to (it["price"] as String).toDouble(),
                    "changePercent" to it["changePercent"], "range_days" to (it["range_days"] as String).toInt(), "netAmount" to it["netAmount"],
                    "net_value" to it["netAmount"], "buyValue" to it["buyValue"], "sellValue" to it["sellValue"], "tradeDate" to it["tradeDate"],
                    "reason" to it["reason"], "transactionCount" to (it["buyTransactions"] as List<*>).size + (it["sellTransactions"] as List<*>).size,
                    "seatName" to it["seatName"], "shortName" to seed.stocks.getValue(it["code"] as String).shortName)
            }
        val sorted = sort(rows, q["sort"] ?: "net_value", q["direction"]).map { it - "net_value" }
        return page(sorted, q) + ("filters" to mapOf("investor_type" to (q["investor_type"] ?: "all"), "min_trade_amount" to min,
            "time_range" to (q["time_range"] ?: "all"), "sort" to (q["sort"] ?: "net_value"), "direction" to (q["direction"] ?: "desc")))
    }

    private fun filters(q: Map<String, String>) =
        mapOf("date" to q["date"].orEmpty(), "sort" to (q["sort"] ?: "netAmount"), "direction" to (q["direction"] ?: "desc"))

    companion object {
        private const val DAY_MS = 24 * 60 * 60 * 1000L

        fun day(millis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(millis))

        fun round2(v: Double) = Math.round(v * 100) / 100.0

        /** Sorts by a field named in camelCase or snake_case ("net_amount" finds "netAmount"). */
        fun sort(items: List<Map<String, Any?>>, key: String?, direction: String?): List<Map<String, Any?>> {
            val norm = { s: String -> s.replace("_", "").lowercase() }
            val sample = items.firstOrNull() ?: return items
            val field = sample.keys.firstOrNull { norm(it) == norm(key ?: "netAmount") }
                ?: sample.keys.firstOrNull { norm(it) == norm(key ?: "").removePrefix("trade") } ?: return items
            val sorted = items.sortedWith { a, b ->
                val x = a[field]
                val y = b[field]
                if (x is Number && y is Number) x.toDouble().compareTo(y.toDouble()) else x.toString().compareTo(y.toString())
            }
            return if (direction == "asc") sorted else sorted.reversed()
        }

        /** One page of the list with its pagination, in the {success, data, pagination} envelope. */
        fun page(items: List<Map<String, Any?>>, q: Map<String, String>, filters: Any? = null): Map<String, Any?> {
            val perPage = q["per_page"]?.toIntOrNull() ?: 20
            val current = q["page"]?.toIntOrNull() ?: 1
            val from = (current - 1) * perPage
            val slice = items.drop(from).take(perPage)
            return mapOf("success" to true, "data" to slice, "filters" to filters, "pagination" to mapOf(
                "current_page" to current, "last_page" to maxOf(1, (items.size + perPage - 1) / perPage), "per_page" to perPage,
                "total" to items.size, "from" to if (slice.isEmpty()) 0 else from + 1, "to" to from + slice.size
            ))
        }

        fun compareVersions(a: String, b: String): Int {
            val x = a.split(".").map { it.toIntOrNull() ?: 0 }
            val y = b.split(".").map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(x.size, y.size)) {
                val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
                if (c != 0) return c
            }
            return 0
        }
    }
}
