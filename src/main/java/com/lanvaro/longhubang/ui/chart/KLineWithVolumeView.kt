/*
 * Wraps a kchartlib KChartView in a FrameLayout and configures its styling and a CustomMainDraw
 * renderer once, in init. Its public methods feed in KLineData, refresh the chart and drive its
 * load-more cycle. Data flows from setKLineData through KChartEntity conversion into the shared
 * KChartAdapter, and then the view is asked to redraw. Load-more follows a handshake: the chart
 * calls onLoadMoreBegin, the caller fetches history, then calls loadMoreComplete, or loadMoreEnd
 * once no history remains, and resetLoadMore after fresh data. Touch interception decides for each
 * gesture whether the chart or the parent container owns the drag.
 */
package com.lanvaro.longhubang.ui.chart

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.github.tifezh.kchartlib.chart.KChartView
import com.lanvaro.longhubang.data.KChartEntity
import com.lanvaro.longhubang.data.KLineData

/**
 * K线图与成交量组合视图
 */
class KLineWithVolumeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * All three are created in init and never replaced, and every public method below acts on
     * these same instances.
     */
    private val kChartView: KChartView
    private val adapter: KChartAdapter
    private val customMainDraw: CustomMainDraw
    
    // 触摸事件处理
    private var lastX = 0f
    /**
     * Set only on ACTION_DOWN and not updated on moves, so the deltas in onInterceptTouchEvent are
     * measured from where the gesture started.
     */
    private var lastY = 0f
    /**
     * Once true it stays true until the gesture ends; while false, each move tests the direction
     * again.
     */
    private var isHorizontalScroll = false
    
    // 加载更多回调
    private var onLoadMoreListener: (() -> Unit)? = null
    
    /**
     * The adapter is attached and styles applied before customMainDraw is built from kChartView
     * and installed with setMainDraw. Only then is the chart added as the full-size child.
     */
    init {
        // 创建K线图
        kChartView = KChartView(context)
        
        // 创建适配器
        adapter = KChartAdapter()
        // This one adapter is shared: setKLineData and clearData change it directly rather than
        // going through the chart.
        kChartView.setAdapter(adapter)
        
        // 设置各种样式
        setupKChartStyle()
        
        // 设置自定义主图渲染器（显示日期等信息）
        customMainDraw = CustomMainDraw(kChartView)
        
        // 设置K线样式
        customMainDraw.setCandleWidth(15f)
        customMainDraw.setCandleLineWidth(1.8f)
        customMainDraw.setCandleSolid(true)
        
        // 设置MA均线颜色
        customMainDraw.setMa5Color(Color.parseColor("#18CCF6"))
        customMainDraw.setMa10Color(Color.parseColor("#FE5EDF"))
        customMainDraw.setMa20Color(Color.parseColor("#E7A520"))
        customMainDraw.setLineWidth(1.5f)
        customMainDraw.setTextSize(24f)  // 坐标轴字体24px
        
        // 设置选中十字线的文字大小
        customMainDraw.setSelectorTextSize(26f)  // 26px
        
        // 设置自定义主图渲染器
        kChartView.setMainDraw(customMainDraw)
        
        addView(kChartView, LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        ))
    }
    
    /**
     * 设置K线图样式
     */
    private fun setupKChartStyle() {
        // Any exception from a setter is logged and swallowed, so later setters in this block are
        // skipped but construction still continues.
        try {
            // 使用KChartView的setter方法设置样式
            kChartView.setBackgroundColor(Color.WHITE)
            kChartView.setGridLineColor(Color.parseColor("#E0E0E0"))
            kChartView.setGridLineWidth(1f)
            kChartView.setTextColor(Color.parseColor("#666666"))
            kChartView.setTextSize(24f)  // 24px
            
            // 设置日期格式化器
            kChartView.setDateTimeFormatter(com.github.tifezh.kchartlib.chart.formatter.DateFormatter())
            
            // 设置K线图底部padding（为X轴标签留出空间）
            val density = context.resources.displayMetrics.density
            // Converts 40 dp to pixels, so a density of 3.0 gives 120 px; the other three paddings
            // keep their current values.
            val bottomPadding = (40 * density).toInt()  // 40dp底部空间
            kChartView.setPadding(
                kChartView.paddingLeft,
                kChartView.paddingTop,
                kChartView.paddingRight,
                bottomPadding
            )
            
            // 设置K线宽度（通过pointWidth间接控制）
            kChartView.setPointWidth(20f)
            
            // 设置支持滑动
            kChartView.setOverScrollRange(100f)
            kChartView.setScaleEnable(true)
            kChartView.setScrollEnable(true)
            
        } catch (e: Exception) {
            android.util.Log.e("KLineWithVolumeView", "设置样式失败", e)
            e.printStackTrace()
        }
    }
    
    /**
     * 设置K线数据
     */
    fun setKLineData(kLineDataList: List<KLineData>) {
        // Empty input returns before the adapter is touched, so whatever data was already shown
        // stays.
        if (kLineDataList.isEmpty()) {
            android.util.Log.w("KLineWithVolumeView", "K线数据为空")
            return
        }
        
        try {
            // 转换为KChartEntity
            val entities = kLineDataList.map { KChartEntity(it) }
            
            // 添加到适配器
            adapter.addData(entities)
            
            // 刷新所有指标
            kChartView.post {
                // Posted so the refresh runs from the view's message queue after this call
                // returns; the surrounding try does not cover exceptions thrown inside the posted
                // block.
                kChartView.notifyChanged()
                kChartView.invalidate()
            }
        } catch (e: Exception) {
            android.util.Log.e("KLineWithVolumeView", "设置K线数据失败", e)
            e.printStackTrace()
        }
    }
    
    /**
     * 清空数据
     */
    fun clearData() {
        // Clears the adapter, then calls refreshEnd, the same call loadMoreEnd makes when no
        // history remains.
        adapter.clearData()
        kChartView.refreshEnd()
    }
    
    /**
     * 刷新图表
     */
    fun refresh() {
        // Unlike the refresh in setKLineData, this runs immediately rather than being posted.
        kChartView.notifyChanged()
    }
    
    /**
     * 设置选中日期（用于显示竖线和日期标签）
     */
    fun setTradingDate(date: String?) {
        // The date, which may be null, is handed to the renderer, and invalidate forces a redraw
        // so the change shows without new data.
        customMainDraw.setTradingDate(date)
        kChartView.invalidate()
    }
    
    /**
     * 重置到最新数据
     */
    fun resetToLatest() {
        // Makes the same refreshComplete call as loadMoreComplete, followed by notifyChanged.
        try {
            // 完成加载更多并刷新图表
            kChartView.refreshComplete()
            kChartView.notifyChanged()
        } catch (e: Exception) {
             android.util.Log.e("KLineWithVolumeView", "重置到最新数据失败", e)
        }
    }
    
    /**
     * 设置加载更多监听器
     * 当用户左滑到最左端时触发，用于加载更多历史数据
     */
    fun setOnLoadMoreListener(listener: () -> Unit) {
        // Only the latest listener is kept, and the chart's refresh listener is replaced on every
        // call; both paths route through this field.
        onLoadMoreListener = listener
        
        // 监听KChartView的加载更多事件
        kChartView.setRefreshListener(object : KChartView.KChartRefreshListener {
            override fun onLoadMoreBegin(chart: KChartView) {
                // 触发加载更多回调
                android.util.Log.d("KLineWithVolumeView", "触发加载更多历史数据")
                // The field is read when the event fires, so a listener set later is the one that
                // gets invoked.
                onLoadMoreListener?.invoke()
            }
        })
    }
    
    /**
     * 加载更多数据完成
     * 在数据加载完成后调用此方法
     */
    fun loadMoreComplete() {
        // Pairs with onLoadMoreBegin: call it once the caller has finished supplying the requested
        // history.
        try {
            // 完成加载更多，允许继续下次加载
            kChartView.refreshComplete()
            android.util.Log.d("KLineWithVolumeView", "加载更多完成")
        } catch (e: Exception) {
            android.util.Log.e("KLineWithVolumeView", "加载完成失败", e)
        }
    }
    
    /**
     * 加载更多数据结束
     * 当没有更多历史数据时调用此方法，避免重复触发加载
     */
    fun loadMoreEnd() {
        // Used instead of loadMoreComplete when no older data exists; resetLoadMore is its
        // counterpart.
        try {
            // 没有更多历史数据
            kChartView.refreshEnd()
            
            // 使用post延迟执行
            kChartView.post {
                // 启用滚动和缩放
                kChartView.setScrollEnable(true)
                // Posted, so scroll and scale are set again on a later pass of the message queue,
                // after refreshEnd has already run.
                kChartView.setScaleEnable(true)
            }
            
            android.util.Log.d("KLineWithVolumeView", "没有更多历史数据")
        } catch (e: Exception) {
            android.util.Log.e("KLineWithVolumeView", "加载结束失败", e)
        }
    }
    
    /**
     * 重置加载更多状态
     * 允许再次触发加载更多（在刷新数据后调用）
     */
    fun resetLoadMore() {
        // Pairs with loadMoreEnd: call it after fresh data is set so that load-more can fire
        // again.
        try {
            // 重置加载更多状态
            kChartView.resetLoadMoreEnd()
            android.util.Log.d("KLineWithVolumeView", "重置加载更多状态")
        } catch (e: Exception) {
            android.util.Log.e("KLineWithVolumeView", "重置加载状态失败", e)
        }
    }
    
    /**
     * 优化触摸事件处理
     * 确保水平滑动和垂直滑动不冲突
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = ev.x
                lastY = ev.y
                // Each gesture starts undecided, with the parent blocked from intercepting until
                // movement shows the direction.
                isHorizontalScroll = false
                // 请求父容器不拦截触摸事件
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // Down at (100,100) and a move to (130,110) gives deltaX 30 > deltaY 10, so the
                // gesture is horizontal and the chart keeps it. A move to (105,120) instead gives
                // 5 < 20, so the parent may take the gesture, and later moves are tested again.
                val deltaX = kotlin.math.abs(ev.x - lastX)
                val deltaY = kotlin.math.abs(ev.y - lastY)
                
                // 如果还未确定滑动方向
                if (!isHorizontalScroll && (deltaX > 0 || deltaY > 0)) {
                    // 判断是否为水平滑动（水平方向移动大于垂直方向）
                    isHorizontalScroll = deltaX > deltaY
                    
                    if (isHorizontalScroll) {
                        // 水平滑动：禁止父容器拦截，让K线图处理
                        parent?.requestDisallowInterceptTouchEvent(true)
                        android.util.Log.d("KLineWithVolumeView", "检测到横向滑动，禁止父容器拦截")
                    } else {
                        // 垂直滑动：允许父容器拦截，让父容器处理
                        parent?.requestDisallowInterceptTouchEvent(false)
                        android.util.Log.d("KLineWithVolumeView", "检测到纵向滑动，允许父容器拦截")
                    }
                }
            }
            // Lifts the block on the parent and clears the direction, so the next gesture starts
            // fresh.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // 触摸结束，恢复父容器拦截能力
                parent?.requestDisallowInterceptTouchEvent(false)
                isHorizontalScroll = false
            }
        }
        // This method only toggles the parent's interception; whether this layout itself
        // intercepts is left to FrameLayout.
        return super.onInterceptTouchEvent(ev)
    }
    
}
