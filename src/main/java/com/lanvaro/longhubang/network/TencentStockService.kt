/*
 * Fetches a real-time quote for one prefixed stock code over HTTP and turns the JSON reply into a
 * TencentStockData. getRealtimeStockData runs the blocking call on the IO dispatcher, rejects
 * non-2xx or empty replies, then hands the body to parseRealtimeData. That method picks between a
 * root "data" object, which goes to parseObjectFormat, and an array keyed by the code at the root.
 * Every failure, including any exception, ends in null for the caller. formatStockCode builds the
 * prefixed code that the fetch expects, and one OkHttpClient is shared by all calls.
 */
package com.lanvaro.longhubang.network

import android.util.Log
import com.lanvaro.longhubang.data.TencentStockData
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * 腾讯金融行情接口服务
 * 用于获取实时行情数据
 */
object TencentStockService {

    /**
     * The client is built once for the singleton, so every request shares its connection pool and
     * the 10-second connect and read limits.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * 获取实时行情数据
     * @param stockCode 股票代码（带前缀，如 sh600873, sz000001）
     * @return 股票数据，失败返回 null
     */
    suspend fun getRealtimeStockData(stockCode: String): TencentStockData? = withContext(Dispatchers.IO) {
        // The try covers the request, the checks and the parsing, so an exception from the network
        // call or the body read is logged and turned into null.
        return@withContext try {
            Log.d("TencentStockService", "========== 开始请求实时数据 ==========")
            Log.d("TencentStockService", "股票代码: $stockCode")
            
            // 请求参数附带当前时间戳
            val timestamp = System.currentTimeMillis()
            // stockCode goes into the query unencoded, so it must already carry its market prefix,
            // as formatStockCode produces. The timestamp makes each URL different.
            val url = "https://sqt.gtimg.cn/?q=$stockCode&fmt=json&app=wzq&t=$timestamp"
            
            Log.d("TencentStockService", "请求URL: $url")
            Log.d("TencentStockService", "时间戳: $timestamp")

            val request = Request.Builder()
                .url(url)
                .addHeader("Referer", "https://gu.qq.com/")
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                .build()

            Log.d("TencentStockService", "发起HTTP请求...")
            // execute() blocks the current thread, which is why the whole function runs inside
            // withContext(Dispatchers.IO).
            val response = client.newCall(request).execute()

            // The body is read before the status check so that it is logged even for a failed
            // reply. A missing body becomes an empty string and is rejected further down.
            val responseBody = response.body?.string() ?: ""
            
            Log.d("TencentStockService", "========== HTTP响应 ==========")
            Log.d("TencentStockService", "状态码: ${response.code}")
            Log.d("TencentStockService", "响应长度: ${responseBody.length} 字节")
            Log.d("TencentStockService", "响应数据: $responseBody")

            // isSuccessful is false for any code outside 200..299, and the body already read is
            // then discarded.
            if (!response.isSuccessful) {
                Log.e("TencentStockService", "HTTP请求失败: ${response.code} ${response.message}")
                return@withContext null
            }

            if (responseBody.isEmpty()) {
                Log.e("TencentStockService", "响应数据为空")
                return@withContext null
            }

            // 解析JSON响应
            Log.d("TencentStockService", "开始解析JSON数据...")
            // Whatever the parser returns, including null, becomes the function's result.
            parseRealtimeData(responseBody, stockCode)
        } catch (e: Exception) {
            Log.e("TencentStockService", "========== 请求异常 ==========")
            Log.e("TencentStockService", "异常类型: ${e.javaClass.simpleName}")
            Log.e("TencentStockService", "异常信息: ${e.message}")
            e.printStackTrace()
            null
        }
    }

    /**
     * 解析实时数据JSON
     * 
     * 支持两种格式：
     * 方式1（数组格式）：{"sh600873":[...]}
     * 方式2（对象格式）：{"data": {"sh600873": {...}}}
     */
    private fun parseRealtimeData(responseBody: String, stockCode: String): TencentStockData? {
        return try {
            Log.d("TencentStockService", "========== 开始解析JSON ==========")
            
            val jsonObject = JSONObject(responseBody)
            // The key list is built only for the log line below.
            val keys = jsonObject.keys().asSequence().toList()
            Log.d("TencentStockService", "JSON根对象keys: $keys")
            
            // 尝试两种格式
            val dataObject = jsonObject.optJSONObject("data")
            
            // The presence of a "data" object alone decides the format. When it exists, the array
            // lookup is never tried, even if parseObjectFormat finds no entry for the code.
            if (dataObject != null) {
                // 方式2：对象格式 {"data": {"sh600873": {...}}}
                Log.d("TencentStockService", "检测到对象格式（带data字段）")
                return parseObjectFormat(dataObject, stockCode)
            } else {
                // 方式1：数组格式 {"sh600873": [...]}
                Log.d("TencentStockService", "检测到数组格式（无data字段）")
                // optJSONArray gives null both when the key is absent and when its value is not an
                // array, and both cases end in null.
                val stockArray = jsonObject.optJSONArray(stockCode)
                
                if (stockArray == null) {
                    Log.e("TencentStockService", "股票数据[$stockCode]不存在")
                    Log.e("TencentStockService", "完整JSON: $responseBody")
                    return null
                }
                
                Log.d("TencentStockService", "股票数组长度: ${stockArray.length()}")
                
                // 数组格式字段：
                // [1] 股票名称
                // [3] 当前价格
                // [4] 昨收
                // [5] 今开
                // [6] 成交量（手）
                // [9] 最高价
                // [34] 最低价（为0或为空时改用[10]）
                // [37] 成交额（万元）
                val name = stockArray.optString(1, "")
                // optString returns the given default when an index is past the end of the array,
                // so a short array yields "0" fields instead of an exception.
                val price = stockArray.optString(3, "0")
                val preClose = stockArray.optString(4, "0")
                val open = stockArray.optString(5, "0")
                val volume = stockArray.optString(6, "0")
                val high = stockArray.optString(9, "0")
                var low = stockArray.optString(34, "0")
                
                // 如果index 34的最低价为0，改用index 10
                if (low == "0" || low.isEmpty()) {
                    low = stockArray.optString(10, "0")
                }
                
                val amount = stockArray.optString(37, "0")   // 成交额（万）
                
                Log.d("TencentStockService", "========== 原始字段值（数组格式） ==========")
                Log.d("TencentStockService", "股票名称[1]: $name")
                Log.d("TencentStockService", "当前价格[3]: $price")
                Log.d("TencentStockService", "昨收价[4]: $preClose")
                Log.d("TencentStockService", "今开价[5]: $open")
                Log.d("TencentStockService", "成交量[6]: $volume")
                Log.d("TencentStockService", "最高价[9]: $high")
                Log.d("TencentStockService", "最低价[34]: $low")
                Log.d("TencentStockService", "成交额[37]: $amount")
                
                // Text that does not parse becomes 0 rather than throwing, so a malformed field
                // shows up as a zero price.
                val priceFloat = price.toFloatOrNull() ?: 0f
                val preCloseFloat = preClose.toFloatOrNull() ?: 0f
                val openFloat = open.toFloatOrNull() ?: 0f
                val highFloat = high.toFloatOrNull() ?: 0f
                val lowFloat = low.toFloatOrNull() ?: 0f
                val volumeLong = volume.toLongOrNull() ?: 0L
                val amountFloat = amount.toFloatOrNull() ?: 0f
                
                // 根据当前价和昨收价计算涨跌额和涨跌幅
                val calculatedChange = if (preCloseFloat > 0) priceFloat - preCloseFloat else 0f
                // Example: price 10.5 and preClose 10.0 give a change of 0.5 and a percent of 5.0.
                // When preClose is 0 or unparseable, both values are 0, which avoids dividing by
                // zero.
                val calculatedChangePercent = if (preCloseFloat > 0) (calculatedChange / preCloseFloat) * 100 else 0f
                
                // The amount is scaled from ten-thousands to single units. For example, "12.5"
                // becomes 125000. The Float product is truncated toward zero by toLong.
                val amountLong = (amountFloat * 10000).toLong() // 转换为元
                
                Log.d("TencentStockService", "========== 转换后的数值 ==========")
                Log.d("TencentStockService", "股票名称: $name")
                Log.d("TencentStockService", "当前价格: $priceFloat")
                Log.d("TencentStockService", "昨收价: $preCloseFloat")
                Log.d("TencentStockService", "今开价: $openFloat")
                Log.d("TencentStockService", "最高价: $highFloat")
                Log.d("TencentStockService", "最低价: $lowFloat")
                Log.d("TencentStockService", "涨跌额: $calculatedChange（计算值）")
                Log.d("TencentStockService", "涨跌幅: $calculatedChangePercent%（计算值）")
                Log.d("TencentStockService", "成交量: $volumeLong 手")
                Log.d("TencentStockService", "成交额: $amountLong 元")
                
                val result = TencentStockData(
                    stockCode = stockCode,
                    stockName = name,
                    currentPrice = priceFloat,
                    preClose = preCloseFloat,
                    openPrice = openFloat,
                    highPrice = highFloat,
                    lowPrice = lowFloat,
                    change = calculatedChange,
                    changePercent = calculatedChangePercent,
                    volume = volumeLong,
                    amount = amountLong
                )
                
                Log.d("TencentStockService", "========== 解析成功 ==========")
                
                return result
            }
        } catch (e: Exception) {
            Log.e("TencentStockService", "========== 解析异常 ==========")
            Log.e("TencentStockService", "异常类型: ${e.javaClass.simpleName}")
            Log.e("TencentStockService", "异常信息: ${e.message}")
            Log.e("TencentStockService", "原始数据: $responseBody")
            e.printStackTrace()
            null
        }
    }
    
    /**
     * 解析对象格式的数据
     */
    private fun parseObjectFormat(dataObject: JSONObject, stockCode: String): TencentStockData? {
        return try {
            Log.d("TencentStockService", "解析对象格式数据...")
            
            // 获取股票数据对象
            val stockObject = dataObject.optJSONObject(stockCode)
            
            if (stockObject == null) {
                Log.e("TencentStockService", "股票数据[$stockCode]不存在")
                return null
            }

            // 提取字段
            val stockName = stockObject.optString("1", "")
            // The object format reads values by string keys. Unlike the array path, it takes
            // change and change percent directly from keys "4" and "5" instead of computing them
            // from the price and previous close.
            val currentPrice = stockObject.optString("3", "0").toFloatOrNull() ?: 0f
            val change = stockObject.optString("4", "0").toFloatOrNull() ?: 0f
            val changePercent = stockObject.optString("5", "0").toFloatOrNull() ?: 0f
            val volume = stockObject.optString("6", "0").toLongOrNull() ?: 0L
            val amount = stockObject.optString("7", "0").toFloatOrNull() ?: 0f
            val highPrice = stockObject.optString("8", "0").toFloatOrNull() ?: 0f
            val lowPrice = stockObject.optString("9", "0").toFloatOrNull() ?: 0f
            val openPrice = stockObject.optString("30", "0").toFloatOrNull() ?: 0f
            val preClose = stockObject.optString("31", "0").toFloatOrNull() ?: 0f
            
            // This uses the same ten-thousand scaling as the array path, so amount means the same
            // unit in both formats.
            val amountLong = (amount * 10000).toLong()
            
            TencentStockData(
                stockCode = stockCode,
                stockName = stockName,
                currentPrice = currentPrice,
                preClose = preClose,
                openPrice = openPrice,
                highPrice = highPrice,
                lowPrice = lowPrice,
                change = change,
                changePercent = changePercent,
                volume = volume,
                amount = amountLong
            )
        } catch (e: Exception) {
            // The throwable is passed to Log.e, so the stack trace appears in the log. The caller
            // only sees null.
            Log.e("TencentStockService", "对象格式解析失败", e)
            null
        }
    }

    /**
     * 格式化股票代码（添加市场前缀）
     * @param stockCode 原始股票代码（6位）
     * @param market 市场（SH上海/SZ深圳）
     * @return 带前缀的股票代码
     */
    fun formatStockCode(stockCode: String, market: String): String {
        // The market is matched case-insensitively. For any other value, the code's first digit
        // decides: ("600873", "") gives "sh600873", and every code not starting with 6, such as
        // "000001", gets "sz".
        val prefix = when (market.uppercase()) {
            "SH" -> "sh"
            "SZ" -> "sz"
            else -> {
                // 根据代码首位判断市场
                if (stockCode.startsWith("6")) "sh" else "sz"
            }
        }
        return "$prefix$stockCode"
    }
}
