package com.lanvaro.longhubang.utils

import android.util.LruCache
import com.lanvaro.longhubang.data.StockData

/**
 * 内存缓存管理工具类
 * 用于缓存股票数据
 */
object MemoryCache {
    
    // 最大缓存容量
    private const val MAX_CACHE_SIZE = 50
    
    // 使用LruCache实现LRU（最近最少使用）缓存淘汰策略
    // 当缓存满时，自动淘汰最久未使用的数据
    private val stockCache = object : LruCache<String, StockData>(MAX_CACHE_SIZE) {
        // 重写sizeOf方法，返回每个条目占用的空间（这里简单返回1）
        override fun sizeOf(key: String, value: StockData): Int = 1
    }
    
    /**
     * 添加股票数据到缓存
     * @param stockCode 股票代码
     * @param stockData 股票数据
     */
    fun putStockData(stockCode: String, stockData: StockData) {
        stockCache.put(stockCode, stockData)
    }
    
    /**
     * 从缓存获取股票数据
     * @param stockCode 股票代码
     * @return 股票数据，如果不存在则返回null
     */
    fun getStockData(stockCode: String): StockData? {
        return stockCache.get(stockCode)
    }
    
    /**
     * 从缓存中移除指定股票数据
     * @param stockCode 股票代码
     */
    fun removeStockData(stockCode: String) {
        stockCache.remove(stockCode)
    }
    
    /**
     * 清空所有缓存数据
     */
    fun clearCache() {
        stockCache.evictAll()
    }
    
    /**
     * 获取当前缓存大小
     * @return 缓存中的条目数量
     */
    fun getCurrentSize(): Int {
        return stockCache.size()
    }
    
    /**
     * 获取缓存命中率
     * @return 命中次数占总访问次数的比例（0到1之间）
     */
    fun getHitRate(): Float {
        val hits = stockCache.hitCount()
        val misses = stockCache.missCount()
        val total = hits + misses
        return hits.toFloat() / maxOf(total, 1)
    }
}
