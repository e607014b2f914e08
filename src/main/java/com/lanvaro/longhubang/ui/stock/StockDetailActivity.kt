/*
 * Shows a K-line chart with volume for one stock whose code and name arrive as intent extras.
 * onCreate closes the page when the code is missing, then binds the views, sets the title and back
 * button, and starts loadKLineData. That method fetches the series through KLineService inside
 * lifecycleScope and passes a non-empty list to the chart view. A loading view covers the fetch,
 * and both back paths play the same slide animation.
 */
package com.lanvaro.longhubang.ui.stock

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.lanvaro.longhubang.R
import com.lanvaro.longhubang.network.KLineService
import com.lanvaro.longhubang.ui.chart.KLineWithVolumeView
import kotlinx.coroutines.launch

/**
 * 股票K线详情页面
 * 简洁的K线图展示页面
 */
class StockDetailActivity : AppCompatActivity() {
    
    /**
     * An empty value means the extra was missing and is checked in onCreate before any view work.
     */
    private var stockCode: String = ""
    private var stockName: String = ""
    
    // UI组件
    private lateinit var klineVolumeView: KLineWithVolumeView
    private lateinit var loadingView: View
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_detail_simple)
        
        // 隐藏ActionBar
        supportActionBar?.hide()
        
        // 获取传递的参数
        stockCode = intent.getStringExtra("stockCode") ?: ""
        stockName = intent.getStringExtra("stockName") ?: "未知股票"
        
        // Returning here, before initViews, means the lateinit views are never read on this path.
        if (stockCode.isEmpty()) {
            Toast.makeText(this, "股票信息不完整", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        
        // 初始化UI
        initViews()
        
        // 设置标题
        findViewById<TextView>(R.id.stockTitle).text = "$stockName ($stockCode)"
        
        // 设置返回按钮
        findViewById<View>(R.id.backButton).setOnClickListener {
            finish()
            // Called after finish so that the transition applies to this page closing.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
        
        // 加载K线数据
        loadKLineData()
    }
    
    /**
     * 初始化视图
     */
    private fun initViews() {
        klineVolumeView = findViewById(R.id.klineVolumeView)
        loadingView = findViewById(R.id.loadingView)
    }
    
    /**
     * 加载K线数据
     */
    private fun loadKLineData() {
        // Shown before the coroutine starts, so it is visible for the whole fetch.
        loadingView.visibility = View.VISIBLE
        
        lifecycleScope.launch {
            try {
                // 确定股票代码前缀
                val prefix = if (stockCode.startsWith("6")) "SH" else "SZ"
                // The prefix above is "SH" for codes starting with "6" and "SZ" for all others;
                // for example, "600000" gets SH and "000001" gets SZ.
                val fullCode = KLineService.formatStockCode(stockCode, prefix)
                
                // 获取K线数据
                val klineDataList = KLineService.getKLineData(fullCode)
                
                // On an empty list the chart's visibility is left unchanged and only a toast is
                // shown.
                if (klineDataList.isNotEmpty()) {
                    // 设置数据到图表视图
                    klineVolumeView.setKLineData(klineDataList)
                    klineVolumeView.visibility = View.VISIBLE
                } else {
                    Toast.makeText(this@StockDetailActivity, "暂无K线数据", Toast.LENGTH_SHORT).show()
                }
                
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this@StockDetailActivity, "加载K线数据失败：${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // Runs after success, an empty result or an exception, so the loading view is
                // hidden in each case.
                loadingView.visibility = View.GONE
            }
        }
    }
    
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        // Repeats the back button's animation for the system back path.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }
}
