/*
 * Fetches daily candlestick history for a stock over HTTP and turns it into KLineData lists.
 * getKLineData calls a Tencent endpoint first, whose JSON or JSONP body goes through
 * parseKLineData, and calls a Sina script URL parsed by parseSinaKLineData only when the first
 * source yields nothing. Each fetch and parse step catches its own exceptions and returns an empty
 * list, so callers get an empty result, not an error, for network failures, bad status codes or
 * unparseable bodies. One OkHttpClient with 10-second connect and read timeouts is shared by both
 * requests, and formatStockCode is a standalone helper that prefixes codes with sh or sz.
 */
package com.lanvaro.longhubang.network

import com.lanvaro.longhubang.data.KLineData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * K线数据服务类
 * 用于从新浪或腾讯接口获取K线历史数据
 */
object KLineService {
    
    // 本地Client实例
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()
    
    /**
     * 获取指定股票的K线历史数据（优先腾讯接口）
     * @param stockCode 股票代码（如：000001，不带sh/sz前缀）
     * @return 历史K线数据列表
     */
    suspend fun getKLineData(stockCode: String): List<KLineData> {
        // The blocking execute calls in the helpers run on the IO dispatcher; the helpers also
        // switch to IO themselves, so they are off the caller's thread either way.
        return withContext(Dispatchers.IO) {
            try {
                // 优先尝试腾讯接口
                val tencentData = getKLineFromTencent(stockCode)
                // An empty Tencent list looks the same here whether it came from a failed request,
                // a parse error or zero rows, and each of these leads on to the Sina attempt.
                if (tencentData.isNotEmpty()) {
                    android.util.Log.d("KLineService", "从腾讯接口获取数据成功: ${tencentData.size}条")
                    return@withContext tencentData
                }
                
                // 腾讯接口无数据，尝试新浪接口
                android.util.Log.d("KLineService", "腾讯接口无数据，尝试新浪接口")
                val sinaData = getKLineFromSina(stockCode)
                if (sinaData.isNotEmpty()) {
                    android.util.Log.d("KLineService", "从新浪接口获取数据成功: ${sinaData.size}条")
                    return@withContext sinaData
                }
                
                // Both sources empty gives an empty list, just as an exception caught below does.
                emptyList()
            } catch (e: Exception) {
                android.util.Log.e("KLineService", "获取K线数据失败", e)
                emptyList()
            }
        }
    }
    
    /**
     * 从腾讯接口获取K线数据
     */
    private suspend fun getKLineFromTencent(stockCode: String): List<KLineData> {
        return withContext(Dispatchers.IO) {
            try {
                // The param value is stockCode as given, followed by the day and qfq fields; the
                // parser below expects bars nested under data and then under one child key.
                val url = "https://web.ifzq.gtimg.cn/appstock/app/fqkline/get?param=$stockCode,day,,,,qfq"
                
                val request = Request.Builder()
                    .url(url)
                    .build()
                
                // The call blocks until the response arrives or a timeout throws into the catch
                // below; a null body is read as an empty string.
                val response = client.newCall(request).execute()
                val responseBody = response.body?.string() ?: ""
                
                // A non-2xx status or an empty body returns an empty list without parsing.
                if (response.isSuccessful && responseBody.isNotEmpty()) {
                    parseKLineData(responseBody, stockCode)
                } else {
                    emptyList()
                }
            } catch (e: Exception) {
                android.util.Log.e("KLineService", "腾讯接口请求失败", e)
                emptyList()
            }
        }
    }
    
    /**
     * 从新浪接口获取K线数据
     */
    private suspend fun getKLineFromSina(stockCode: String): List<KLineData> {
        return withContext(Dispatchers.IO) {
            try {
                // stockCode is placed into the URL path unchanged.
                val url = "https://finance.sina.com.cn/realstock/company/${stockCode}/hisdata/klc_kl.js"
                
                android.util.Log.d("KLineService", "请求新浪URL: $url")
                
                val request = Request.Builder()
                    .url(url)
                    .addHeader("Referer", "https://finance.sina.com.cn/")
                    .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                    .build()
                
                val response = client.newCall(request).execute()
                val responseBody = response.body?.string() ?: ""
                
                // Only the first 300 characters are logged, which keeps large script bodies out of
                // the log.
                android.util.Log.d("KLineService", "新浪响应数据前300字符: ${responseBody.take(300)}")
                
                if (response.isSuccessful && responseBody.isNotEmpty()) {
                    parseSinaKLineData(responseBody)
                } else {
                    emptyList()
                }
            } catch (e: Exception) {
                android.util.Log.e("KLineService", "新浪接口请求失败", e)
                emptyList()
            }
        }
    }
    
    /**
     * 解析K线数据（JSON或JSONP格式）
     */
    private fun parseKLineData(responseBody: String, stockCode: String): List<KLineData> {
        return try {
            android.util.Log.d("KLineService", "开始解析，原始数据长度: ${responseBody.length}")
            
            // 尝试去除JSONP包裹
            val jsonStr = if (responseBody.contains("(") && responseBody.contains(")")) {
                val start = responseBody.indexOf("(")
                val end = responseBody.lastIndexOf(")")
                // If the only ")" comes before the first "(", the body is parsed unchanged.
                if (start >= 0 && end > start) {
                    responseBody.substring(start + 1, end).also {
                        android.util.Log.d("KLineService", "去除JSONP包裹后: ${it.take(200)}")
                    }
                } else responseBody
            } else responseBody
            
            // 解析JSON
            val jsonObject = JSONObject(jsonStr)
            
            // 打印JSON对象的所有key
            val keys = jsonObject.keys()
            android.util.Log.d("KLineService", "JSON对象keys: ${keys.asSequence().toList()}")
            
            // 检查是否有code字段
            if (jsonObject.has("code")) {
                // code and msg are only logged; a failing code does not stop parsing, only a
                // missing data object does.
                val code = jsonObject.optInt("code", -1)
                val msg = jsonObject.optString("msg", "")
                android.util.Log.d("KLineService", "响应code: $code, msg: $msg")
            }
            
            // optJSONObject gives null when data is absent or is not an object, which ends parsing
            // with an empty list.
            val dataObj = jsonObject.optJSONObject("data")
            
            if (dataObj == null) {
                android.util.Log.e("KLineService", "data字段为空，完整JSON: $jsonStr")
                return emptyList()
            }
            
            android.util.Log.d("KLineService", "data对象keys: ${dataObj.keys().asSequence().toList()}")
            
            // 尝试遍历所有key查找K线数据
            val dataKeys = dataObj.keys()
            var stockData: JSONObject? = null
            
            // The first child object of data holding a day, qfqday or data key is used; if several
            // match, the JSONObject key iteration order decides which one. A fresh keys() iterator
            // is used here because the ones read for logging were already consumed.
            while (dataKeys.hasNext()) {
                val key = dataKeys.next()
                android.util.Log.d("KLineService", "检查key: $key")
                
                val keyData = dataObj.optJSONObject(key)
                if (keyData != null && (keyData.has("day") || keyData.has("qfqday") || keyData.has("data"))) {
                    stockData = keyData
                    android.util.Log.d("KLineService", "找到股票数据key: $key")
                    break
                }
            }
            
            if (stockData == null) {
                android.util.Log.e("KLineService", "找不到股票数据对象")
                return emptyList()
            }
            
            android.util.Log.d("KLineService", "stockData的keys: ${stockData.keys().asSequence().toList()}")
            
            // 尝试获取day数组，如果不存在尝试其他字段
            var dayArray = stockData.optJSONArray("day")
            // Fallbacks run only when the previous key is missing or not an array, so a present
            // but empty day array skips them and the check below returns an empty list.
            if (dayArray == null) {
                dayArray = stockData.optJSONArray("qfqday")
                android.util.Log.d("KLineService", "尝试qfqday字段")
            }
            if (dayArray == null) {
                dayArray = stockData.optJSONArray("data")
                android.util.Log.d("KLineService", "尝试data字段")
            }
            
            if (dayArray == null || dayArray.length() == 0) {
                android.util.Log.e("KLineService", "day数组为空或不存在，stockData内容: $stockData")
                return emptyList()
            }
            
            val klineList = mutableListOf<KLineData>()
            
            // 统计非零成交量条数
            var hasValidVolume = 0
            
            for (i in 0 until dayArray.length()) {
                val item = dayArray.optJSONArray(i)
                // Rows that are not arrays or have fewer than six entries are skipped with a
                // warning; entries past the sixth are ignored.
                if (item != null && item.length() >= 6) {
                    try {
                        // Tencent rows are ordered date, open, close, high, low, volume, and
                        // unparseable prices become 0 and are still kept.
                        val date = item.optString(0, "")           // 日期
                        val open = item.optString(1, "0").toFloatOrNull() ?: 0f    // 开盘
                        val close = item.optString(2, "0").toFloatOrNull() ?: 0f   // 收盘
                        val high = item.optString(3, "0").toFloatOrNull() ?: 0f    // 最高
                        val low = item.optString(4, "0").toFloatOrNull() ?: 0f     // 最低
                        // Volume is parsed as a float and truncated, so "1234.5" becomes 1234.
                        val volume = item.optString(5, "0").toFloatOrNull()?.toLong() ?: 0L  // 成交量
                        
                        klineList.add(KLineData(date, open, close, high, low, volume))
                        
                        // Counts rows with a positive volume, used only by the statistics log
                        // below.
                        if (volume > 0) {
                            hasValidVolume++
                        }
                    } catch (e: Exception) {
                        android.util.Log.e("KLineService", "解析第${i}条数据失败", e)
                    }
                } else {
                    android.util.Log.w("KLineService", "K线[$i] 数据字段不足，长度: ${item?.length() ?: 0}")
                }
            }
            
            android.util.Log.d("KLineService", "成功解析K线数据: ${klineList.size}条")
            if (klineList.isNotEmpty()) {
                // The average covers only non-zero volumes, so volumes 100, 0 and 300 log an
                // average of 200 and a minimum of 0.
                val volumes = klineList.map { it.volume }
                val nonZeroVolumes = volumes.filter { it > 0 }
                android.util.Log.d("KLineService", "成交量统计: 总数=${klineList.size}, 非零=${hasValidVolume}, " +
                    "最大=${volumes.maxOrNull() ?: 0}, 最小=${volumes.minOrNull() ?: 0}, " +
                    "平均=${if (hasValidVolume > 0) nonZeroVolumes.average().toLong() else 0L}")
            }
            
            klineList
        } catch (e: Exception) {
            android.util.Log.e("KLineService", "解析K线数据失败", e)
            e.printStackTrace()
            emptyList()
        }
    }
    
    /**
     * 解析新浪K线数据
     * 格式: [["日期","开盘","最高","最低","收盘","成交量"],...]
     */
    private fun parseSinaKLineData(responseBody: String): List<KLineData> {
        return try {
            val klineList = mutableListOf<KLineData>()
            
            // 查找数组开始和结束
            val arrayStart = responseBody.indexOf("[")
            // The text from the first "[" to the last "]" is kept, which drops any script wrapper
            // around the array; a missing bracket gives an empty list.
            val arrayEnd = responseBody.lastIndexOf("]")
            
            if (arrayStart < 0 || arrayEnd < 0) {
                return emptyList()
            }
            
            val arrayJson = responseBody.substring(arrayStart, arrayEnd + 1)
            
            // 解析JSON数组
            val jsonArray = JSONObject("{\"data\":$arrayJson}").optJSONArray("data")
            
            // The array is wrapped as the value of a data key so JSONObject can parse it; a null
            // or empty array returns an empty list.
            if (jsonArray == null || jsonArray.length() == 0) {
                return emptyList()
            }
            
            android.util.Log.d("KLineService", "新浪K线数据条数: ${jsonArray.length()}")
            
            for (i in 0 until jsonArray.length()) {
                val item = jsonArray.optJSONArray(i) ?: continue
                
                if (item.length() >= 6) {
                    // Sina rows are ordered date, open, high, low, close, volume, unlike Tencent;
                    // volume uses toLongOrNull, so "1234.5" becomes 0.
                    val date = item.optString(0, "")
                    val open = item.optString(1, "0").toFloatOrNull() ?: 0f
                    val high = item.optString(2, "0").toFloatOrNull() ?: 0f
                    val low = item.optString(3, "0").toFloatOrNull() ?: 0f
                    val close = item.optString(4, "0").toFloatOrNull() ?: 0f
                    val volume = item.optString(5, "0").toLongOrNull() ?: 0L
                    
                    // 验证数据有效性
                    if (open > 0 && close > 0 && high > 0 && low > 0) {
                        // Rows with any price at zero or below, including unparseable ones, are
                        // dropped, whereas the Tencent parser keeps them.
                        klineList.add(KLineData(date, open, close, high, low, volume))
                    }
                }
            }
            
            android.util.Log.d("KLineService", "新浪成功解析K线数据: ${klineList.size}条")
            klineList
        } catch (e: Exception) {
            android.util.Log.e("KLineService", "解析新浪K线数据失败", e)
            emptyList()
        }
    }
    
    /**
     * 根据市场类型为股票代码加上sh/sz前缀
     * @param stockCode 原始股票代码
     * @param market 市场类型 (SH=上海, SZ=深圳)
     * @return 格式化后的股票代码
     */
    fun formatStockCode(stockCode: String, market: String): String {
        // market is upper-cased, so "sh" matches too; any other market is inferred from the first
        // digit, so "600000" gives sh600000 and "000001" gives sz000001.
        return when (market.uppercase()) {
            "SH" -> "sh$stockCode"
            "SZ" -> "sz$stockCode"
            else -> {
                // 根据代码判断市场
                when {
                    stockCode.startsWith("6") -> "sh$stockCode"
                    else -> "sz$stockCode"
                }
            }
        }
    }
}
