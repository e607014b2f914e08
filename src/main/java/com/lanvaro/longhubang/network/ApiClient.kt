package com.lanvaro.longhubang.network

import android.content.Context
import com.lanvaro.longhubang.utils.UserManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * 网络客户端
 * 登录后向本应用服务器的请求附带Bearer令牌
 */
object ApiClient {

    private const val BASE_URL = "https://www.app-host.example/api/"
    private const val APP_HOST = "www.app-host.example"

    private lateinit var appContext: Context

    fun initialize(context: Context) {
        appContext = context.applicationContext
    }

    val apiService: ApiService by lazy {
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request()
                val token = UserManager.getInstance(appContext).getAuthToken()
                if (token == null || request.url.host != APP_HOST) {
                    chain.proceed(request)
                } else {
                    chain.proceed(
                        request.newBuilder()
                            .header("Authorization", "Bearer $token")
                            .header("Accept", "application/json")
                            .build()
                    )
                }
            }
            .build()
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
