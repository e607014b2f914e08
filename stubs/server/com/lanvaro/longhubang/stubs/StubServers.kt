/*
 * Starts the stand-in servers on this machine: the app's host on port 80 (HTTP, its files) and on 443
 * (HTTPS, its API), and the market-data hosts on port 443 too (with the certificate build/resources.py makes). stubs/hosts points the
 * app's host names at 127.0.0.1. Started once per JVM, by the tests or by the launcher.
 */
package com.lanvaro.longhubang.stubs

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.Base64
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StubServers {

    val BLANK_PNG: ByteArray = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAFklEQVR4nGP4TyFgGDVg1IBRA4aLAQBdePwur/3haQAAAABJRU5ErkJggg=="
    )

    lateinit var api: ApiStub
        private set

    fun start() {
        if (System.getProperty("longhubang.stubs") != null) return
        System.setProperty("longhubang.stubs", "started")
        val seed = Seed(File("stubs/seed.json"))
        api = ApiStub(seed)
        val market = MarketStub(seed)
        val gson = GsonBuilder().serializeNulls().create()

        val appHost = HttpHandler { ex ->
            val path = ex.requestURI.path
            when {
                path.startsWith("/api/") -> {
                    val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                    val answer = api.handle(ex.requestMethod, path, query(ex), body(ex), token)
                    reply(ex, answer.status, "application/json; charset=utf-8", gson.toJson(answer.body).toByteArray())
                }
                path.startsWith("/files/avatar/") ->
                    api.avatars[path.substringAfterLast("/").substringBefore(".")]?.let { reply(ex, 200, "image/jpeg", it) }
                        ?: reply(ex, 404, "text/plain", ByteArray(0))
                path.startsWith("/files/qr/") -> reply(ex, 200, "image/png", BLANK_PNG)
                path.endsWith(".apk") -> reply(ex, 200, "application/vnd.android.package-archive", ByteArray(1024))
                else -> reply(ex, 404, "text/plain", ByteArray(0))
            }
        }
        HttpServer.create(InetSocketAddress("127.0.0.1", 80), 0).apply {
            executor = Executors.newCachedThreadPool()
            createContext("/files/", appHost)
            start()
        }

        val keys = KeyStore.getInstance("PKCS12").apply {
            FileInputStream("target/stubs/server.p12").use { load(it, "longhubang".toCharArray()) }
        }
        val kmf = KeyManagerFactory.getInstance("SunX509").apply { init(keys, "longhubang".toCharArray()) }
        val tls = SSLContext.getInstance("TLS", "SunJSSE").apply { init(kmf.keyManagers, null, null) }
        tls.createSSLEngine()
        HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(tls)
            executor = Executors.newCachedThreadPool()
            createContext("/") { ex ->
                val host = ex.requestHeaders.getFirst("Host").orEmpty().substringBefore(":")
                if (host == "www.app-host.example") return@createContext appHost.handle(ex)
                val answer = market.handle(host, ex.requestURI.path, query(ex))
                reply(ex, answer.status, answer.contentType, answer.body)
            }
            start()
        }
    }

    private fun parse(text: String?): Map<String, String> = text.orEmpty().split("&").filter { "=" in it }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
    }

    private fun query(ex: HttpExchange) = parse(ex.requestURI.rawQuery)

    /** A form or JSON body as plain strings. */
    private fun body(ex: HttpExchange): Map<String, String> {
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        return if (text.trimStart().startsWith("{")) {
            com.google.gson.JsonParser.parseString(text).asJsonObject.entrySet()
                .filter { !it.value.isJsonNull }.associate { it.key to it.value.asString }
        } else {
            parse(text)
        }
    }

    private fun reply(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
