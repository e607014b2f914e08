/*
 * When invoked as a suspend function, returns a new list holding the converted StockData for each
 * captured API record, in the same order.
 */
package com.lanvaro.longhubang.ui.institution

import com.lanvaro.longhubang.data.LongHuBangStockData
import com.lanvaro.longhubang.data.StockData
import com.lanvaro.longhubang.data.toStockData

import kotlinx.coroutines.CoroutineScope

internal class InstitutionFragmentRefreshDataNewDataClosure1x1(
    private val apiData: List<LongHuBangStockData>
) : suspend (CoroutineScope) -> List<StockData> {

    override suspend fun invoke(scope: CoroutineScope): List<StockData> =
        apiData.map { apiStock -> apiStock.toStockData() }
}
