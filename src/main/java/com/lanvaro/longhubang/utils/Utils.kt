/*
 * Formats money amounts with Chinese unit suffixes and builds new date formatters on each call;
 * amounts of at least 1e8 use 亿, at least 1e4 use 万, and smaller ones print plain with two
 * decimals.
 */
package com.lanvaro.longhubang.utils

import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.abs
import kotlin.math.round

object Utils {
    @JvmStatic
    fun formatAmount(amount: Double?): String {
        // Null gives zero with the 元 suffix, which the non-null branches never add.
        if (amount == null) return "0.00元"
        val absAmount = abs(amount)
        
        return when {
            absAmount >= 100_000_000 -> {
                val result = amount / 100_000_000
                val rounded = round(result * 100) / 100
                "%.2f亿".format(rounded)
            }
            absAmount >= 10_000 -> {
                val result = amount / 10_000
                // Example: 123456.789 becomes 12.3456789, then rounds to 12.35, giving "12.35万";
                // the sign is kept because only the threshold check uses the absolute value.
                val rounded = round(result * 100) / 100
                "%.2f万".format(rounded)
            }
            else -> {
                val rounded = round(amount * 100) / 100
                "%.2f".format(rounded)
            }
        }
    }

    // 接口使用的日期格式
    @JvmStatic
    fun createDateFormat(): SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    // 日期标签显示格式
    @JvmStatic
    fun createDisplayDateFormat(): SimpleDateFormat = SimpleDateFormat("MM-dd", Locale.CHINA)
}
