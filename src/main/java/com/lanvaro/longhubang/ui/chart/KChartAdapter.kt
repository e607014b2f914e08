/*
 * Holds the K-line rows for the chart library's base adapter and serves count, items and dates by
 * position. addData replaces the whole list, fills each row's price and volume moving averages,
 * then notifies the chart, while clearData empties it and notifies. Each date is parsed from its
 * row's string on request, and bad input falls back to the current time.
 */
package com.lanvaro.longhubang.ui.chart

import com.github.tifezh.kchartlib.chart.BaseKChartAdapter
import com.lanvaro.longhubang.data.KChartEntity
import java.util.Date

/**
 * K线图适配器实现类
 */
class KChartAdapter : BaseKChartAdapter() {
    
    /**
     * Shared by every method; calculateMA must run again whenever its contents change.
     */
    private val data = mutableListOf<KChartEntity>()
    
    override fun getCount(): Int {
        return data.size
    }
    
    override fun getItem(position: Int): Any {
        return data[position]
    }
    
    override fun getDate(position: Int): Date {
        val dateString = data[position].getDate()
        
        return try {
            // 尝试解析 yyyy-MM-dd 格式
            val parts = dateString.split("-")
            // Only a three-part dash-separated string is parsed; anything else logs and returns
            // now.
            if (parts.size == 3) {
                // A non-numeric year becomes 0, which fails the positive check below and yields
                // the current date.
                val year = parts[0].toIntOrNull() ?: 0
                val month = parts[1].toIntOrNull() ?: 1
                val day = parts[2].toIntOrNull() ?: 1
                
                if (year > 0 && month > 0 && day > 0) {
                    // The Date constructor takes the year minus 1900 and a zero-based month, hence
                    // both offsets.
                    Date(year - 1900, month - 1, day)
                } else {
                    // 如果解析失败，记录日志并返回当前日期
                    android.util.Log.e("KChartAdapter", "日期解析失败：$dateString")
                    Date()
                }
            } else {
                android.util.Log.e("KChartAdapter", "日期格式错误：$dateString")
                Date()
            }
        } catch (e: Exception) {
            android.util.Log.e("KChartAdapter", "日期解析异常：$dateString", e)
            Date()
        }
    }
    
    /**
     * 计算均线数据
     */
    fun calculateMA() {
        if (data.isEmpty()) return
        
        // Windows are clipped at the start, so at i = 2 the MA5 averages indices 0 to 2 and
        // divides by 3, giving a partial average rather than zero.
        for (i in data.indices) {
            val dayData = data[i]
            
            // 计算MA5
            val startIndex5 = maxOf(0, i - 4)
            var ma5 = 0f
            var count = 0
            for (j in i downTo startIndex5) {
                ma5 += data[j].closePrice
                count++
            }
            dayData.setMA5Price(ma5 / count)
            
            // 计算MA10
            val startIndex10 = maxOf(0, i - 9)
            var ma10 = 0f
            count = 0
            for (j in i downTo startIndex10) {
                ma10 += data[j].closePrice
                count++
            }
            dayData.setMA10Price(ma10 / count)
            
            // 计算MA20
            val startIndex20 = maxOf(0, i - 19)
            var ma20 = 0f
            count = 0
            for (j in i downTo startIndex20) {
                ma20 += data[j].closePrice
                count++
            }
            dayData.setMA20Price(ma20 / count)
            
            // 计算成交量MA5
            val startIndexVol5 = maxOf(0, i - 4)
            var ma5Vol = 0f
            for (j in i downTo startIndexVol5) {
                ma5Vol += data[j].volume
            }
            // The divisor equals the number of volumes summed, matching count in the price loops.
            dayData.setMA5Volume(ma5Vol / (i - startIndexVol5 + 1))
            
            // 计算成交量MA10
            val startIndexVol10 = maxOf(0, i - 9)
            var ma10Vol = 0f
            for (j in i downTo startIndexVol10) {
                ma10Vol += data[j].volume
            }
            dayData.setMA10Volume(ma10Vol / (i - startIndexVol10 + 1))
        }
    }
    
    /**
     * 添加数据
     */
    fun addData(newData: List<KChartEntity>) {
        // Empty input returns early and leaves the current rows in place.
        if (newData.isEmpty()) return
        
        // Replaces the previous rows rather than appending to them.
        data.clear()
        data.addAll(newData)
        // Averages are filled before the notify, so the redraw reads complete values.
        calculateMA()
        notifyDataSetChanged()
    }
    
    /**
     * 清空数据
     */
    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }
}
