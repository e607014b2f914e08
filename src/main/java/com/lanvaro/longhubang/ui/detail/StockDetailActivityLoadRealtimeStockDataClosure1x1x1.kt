/*
 * Applies a fetched real-time quote to the activity. A non-null quote is stored in realtimeData
 * and then drawn, while a null quote produces a long toast asking the user to check the network or
 * stock code.
 */
package com.lanvaro.longhubang.ui.detail

import android.widget.Toast
import com.lanvaro.longhubang.data.TencentStockData
import kotlinx.coroutines.CoroutineScope

/**
 * 显示实时股票数据
 */
internal class StockDetailActivityLoadRealtimeStockDataClosure1x1x1(
    private val realtimeStockData: TencentStockData?,
    private val activity: StockDetailActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (realtimeStockData != null) {
            // Stored before the UI update, so the activity field holds the quote the screen is
            // showing.
            activity.realtimeData = realtimeStockData
            // 更新UI显示实时数据
            activity.updateUIWithRealtimeData(realtimeStockData)
        } else {
            Toast.makeText(
                activity,
                "无法获取实时行情数据，请检查网络或股票代码",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
