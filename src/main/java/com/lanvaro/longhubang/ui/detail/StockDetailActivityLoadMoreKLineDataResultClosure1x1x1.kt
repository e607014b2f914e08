/*
 * Runs as a suspend function object for loading older K-line data. It formats the stock code from
 * the code and market, then always returns an empty list, so no extra K-line entries reach the
 * caller.
 */
package com.lanvaro.longhubang.ui.detail

import com.lanvaro.longhubang.data.KLineData
import com.lanvaro.longhubang.data.StockData
import com.lanvaro.longhubang.network.KLineService
import kotlinx.coroutines.CoroutineScope

/**
 * 加载更多历史K线数据
 */
internal class StockDetailActivityLoadMoreKLineDataResultClosure1x1x1(
    private val data: StockData
) : suspend (CoroutineScope) -> List<KLineData> {

    override suspend fun invoke(scope: CoroutineScope): List<KLineData> {
        KLineService.formatStockCode(data.stockCode, data.market)
        // 目前不加载更多数据，返回空列表
        return emptyList()
    }
}
