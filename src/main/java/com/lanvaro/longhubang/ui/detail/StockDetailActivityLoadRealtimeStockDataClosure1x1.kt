package com.lanvaro.longhubang.ui.detail

import com.lanvaro.longhubang.data.StockData
import com.lanvaro.longhubang.network.KLineService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 加载腾讯实时行情
 */
internal class StockDetailActivityLoadRealtimeStockDataClosure1x1(
    private val data: StockData,
    private val activity: StockDetailActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // 腾讯接口代码需要市场前缀，如 sh600000
            val tencentCode = KLineService.formatStockCode(data.stockCode, data.market)
            val realtimeStockData = withContext(
                Dispatchers.IO,
                StockDetailActivityLoadRealtimeStockDataRealtimeStockDataClosure1x1x1(tencentCode)
            )
            withContext(Dispatchers.Main, StockDetailActivityLoadRealtimeStockDataClosure1x1x1(realtimeStockData, activity))
        } catch (e: Exception) {
            withContext(Dispatchers.Main, StockDetailActivityLoadRealtimeStockDataClosure1x1x2(activity, e))
        }
    }
}
