/*
 * Wraps the Tencent real-time quote lookup for one code as a suspend function object.
 */
package com.lanvaro.longhubang.ui.detail

import com.lanvaro.longhubang.data.TencentStockData
import com.lanvaro.longhubang.network.TencentStockService
import kotlinx.coroutines.CoroutineScope

/**
 * 获取实时股票数据
 */
internal class StockDetailActivityLoadRealtimeStockDataRealtimeStockDataClosure1x1x1(
    private val tencentCode: String
) : suspend (CoroutineScope) -> TencentStockData? {

    /**
     * The scope is unused, and a null result passes straight through to the caller.
     */
    override suspend fun invoke(scope: CoroutineScope): TencentStockData? =
        TencentStockService.getRealtimeStockData(tencentCode)
}
