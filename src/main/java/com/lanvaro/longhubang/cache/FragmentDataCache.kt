/*
 * Keeps one process-wide list of StockData: each save replaces it wholesale and each read returns
 * a copy, so callers never change the cache directly.
 */
package com.lanvaro.longhubang.cache

import com.lanvaro.longhubang.data.StockData

/**
 * Fragment间数据缓存管理器
 */
object FragmentDataCache {
    
    private val institutionDataCache: MutableList<StockData> = mutableListOf()
    
    /**
     * 保存机构数据到缓存
     */
    fun saveInstitutionData(data: List<StockData>) {
        // Clearing before adding makes each save a replacement rather than an append, so saving an
        // empty list empties the cache.
        institutionDataCache.clear()
        institutionDataCache.addAll(data)
    }
    
    /**
     * 获取缓存的机构数据
     */
    fun getInstitutionData(): List<StockData> {
        return institutionDataCache.toList()
    }
    
    /**
     * 清除缓存数据
     */
    fun clearInstitutionData() {
        institutionDataCache.clear()
    }
    
    /**
     * 检查是否有机构数据缓存
     */
    fun hasInstitutionData(): Boolean {
        return institutionDataCache.isNotEmpty()
    }
}
