/*
 * Shows a long toast with the exception's message when a real-time data load fails. A null message
 * appears as "null" in the text.
 */
package com.lanvaro.longhubang.ui.detail

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

/**
 * 显示实时数据加载错误
 */
internal class StockDetailActivityLoadRealtimeStockDataClosure1x1x2(
    private val activity: StockDetailActivity,
    private val e: Exception
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(
            activity,
            "实时数据加载失败: ${e.message}",
            Toast.LENGTH_LONG
        ).show()
    }
}
