/*
 * Loads K-line data for the stock and shows it in the activity's split K-line/volume view, or
 * shows an error text in the loading label. The stock code is first formatted with its market and
 * then fetched. On success, the activity's cached list and the view are updated together, and the
 * view's listeners are set. Because it touches views, callers must run it on the main thread.
 */
package com.lanvaro.longhubang.ui.detail

import com.lanvaro.longhubang.data.StockData
import com.lanvaro.longhubang.network.KLineService
import kotlinx.coroutines.CoroutineScope

/**
 * 加载K线数据
 */
internal class StockDetailActivityLoadKLineDataClosure1x1(
    private val data: StockData,
    private val activity: StockDetailActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(activity) {
            try {
                // 格式化股票代码（需要市场信息）
                val stockCode = KLineService.formatStockCode(data.stockCode, data.market)
                android.util.Log.d("StockDetailActivity", "转换后的代码: $stockCode")
                
                // 获取K线数据
                val kLineDataList = KLineService.getKLineData(stockCode)
                android.util.Log.d("StockDetailActivity", "获取到K线数据条数: ${kLineDataList.size}")
                
                // An empty list leaves currentKLineData and the chart as they were and shows the
                // no-data text instead.
                if (kLineDataList.isNotEmpty()) {
                    // Clear then addAll, so the cache holds exactly this load with nothing left
                    // over from an earlier one.
                    currentKLineData.clear()
                    currentKLineData.addAll(kLineDataList)
                    
                    // 隐藏加载提示，显示分屏视图
                    binding.klineLoading.visibility = android.view.View.GONE
                    binding.klineVolumeView.visibility = android.view.View.VISIBLE
                    binding.klineVolumeView.setKLineData(kLineDataList)
                    
                    // 设置龙虎榜交易日期标记
                    stockData?.tradingDate?.let { tradingDate ->
                        android.util.Log.d("StockDetailActivity", "设置龙虎榜交易日期标记: $tradingDate")
                        // This reads the activity's stockData, not data. Without a trading date,
                        // the view gets no mark.
                        binding.klineVolumeView.setTradingDate(tradingDate)
                    }
                    
                    // 设置加载更多回调
                    binding.klineVolumeView.setOnLoadMoreListener {
                        loadMoreKLineData()
                    }
                    
                    // 设置点击回到最新数据的功能
                    binding.klineVolumeView.setOnClickListener {
                        // setOnClickListener replaces any earlier handler, so repeated loads do
                        // not stack tap handlers.
                        binding.klineVolumeView.resetToLatest()
                    }
                    
                    android.util.Log.d("StockDetailActivity", "K线数据设置成功（分屏模式）")
                } else {
                    binding.klineLoading.visibility = android.view.View.VISIBLE
                    binding.klineVolumeView.visibility = android.view.View.GONE
                    binding.klineLoading.text = "暂无K线数据\n请检查股票代码是否正确"
                    android.util.Log.w("StockDetailActivity", "K线数据为空")
                }
            } catch (e: Exception) {
                // Any exception from formatting, fetching or the view calls ends up here. A null
                // message shows as "null" in the label.
                binding.klineLoading.visibility = android.view.View.VISIBLE
                binding.klineVolumeView.visibility = android.view.View.GONE
                binding.klineLoading.text = "K线数据加载失败\n${e.message}"
                android.util.Log.e("StockDetailActivity", "K线数据加载失败", e)
            }
        }
    }
}
