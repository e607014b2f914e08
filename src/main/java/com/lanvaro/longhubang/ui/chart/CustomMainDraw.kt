package com.lanvaro.longhubang.ui.chart

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.github.tifezh.kchartlib.chart.BaseKChartView
import com.github.tifezh.kchartlib.chart.base.IChartDraw
import com.lanvaro.longhubang.data.KChartEntity

/**
 * 自定义主图渲染器
 * 绘制蜡烛图、MA5/MA10/MA20均线，并在龙虎榜交易日画竖线和日期标签
 */
class CustomMainDraw(private val view: BaseKChartView) : IChartDraw<KChartEntity> {

    private var candleWidth = 15f
    private var candleSolid = true
    private var tradingDate: String? = null

    private val risePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#E53935") }
    private val fallPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#43A047") }
    private val ma5Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val ma10Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val ma20Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF9800"); textSize = 24f }
    private val selectorTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 26f }

    fun setCandleWidth(width: Float) { candleWidth = width }
    fun setCandleLineWidth(width: Float) {
        risePaint.strokeWidth = width
        fallPaint.strokeWidth = width
    }
    fun setCandleSolid(solid: Boolean) { candleSolid = solid }
    fun setMa5Color(color: Int) { ma5Paint.color = color }
    fun setMa10Color(color: Int) { ma10Paint.color = color }
    fun setMa20Color(color: Int) { ma20Paint.color = color }
    fun setLineWidth(width: Float) {
        ma5Paint.strokeWidth = width
        ma10Paint.strokeWidth = width
        ma20Paint.strokeWidth = width
    }
    fun setTextSize(size: Float) { markPaint.textSize = size }
    fun setSelectorTextSize(size: Float) { selectorTextPaint.textSize = size }

    // 设置龙虎榜交易日期（yyyy-MM-dd）
    fun setTradingDate(date: String?) { tradingDate = date }

    override fun drawTranslated(
        lastPoint: KChartEntity?, curPoint: KChartEntity, lastX: Float, curX: Float,
        canvas: Canvas, view: BaseKChartView, position: Int
    ) {
        drawCandle(canvas, curPoint, curX)
        if (lastPoint != null) {
            drawMaLine(canvas, ma5Paint, lastX, lastPoint.getMA5Price(), curX, curPoint.getMA5Price())
            drawMaLine(canvas, ma10Paint, lastX, lastPoint.getMA10Price(), curX, curPoint.getMA10Price())
            drawMaLine(canvas, ma20Paint, lastX, lastPoint.getMA20Price(), curX, curPoint.getMA20Price())
        }
        if (curPoint.getDate() == tradingDate) {
            // 龙虎榜上榜日：竖线 + 日期标签
            canvas.drawLine(curX, view.paddingTop.toFloat(), curX, (view.height - view.paddingBottom).toFloat(), markPaint)
            // 标签放在竖线放得下的一侧
            val label = "上榜 ${curPoint.getDate()}"
            val labelWidth = markPaint.measureText(label)
            val labelX = if (curX + 4 + labelWidth <= view.width - view.paddingRight) curX + 4 else curX - 4 - labelWidth
            canvas.drawText(label, labelX, view.paddingTop + markPaint.textSize, markPaint)
        }
    }

    private fun drawCandle(canvas: Canvas, point: KChartEntity, x: Float) {
        val paint = if (point.getClosePrice() >= point.getOpenPrice()) risePaint else fallPaint
        paint.style = if (candleSolid) Paint.Style.FILL else Paint.Style.STROKE
        val top = view.getMainY(maxOf(point.getOpenPrice(), point.getClosePrice()))
        val bottom = view.getMainY(minOf(point.getOpenPrice(), point.getClosePrice()))
        canvas.drawRect(x - candleWidth / 2, top, x + candleWidth / 2, maxOf(bottom, top + 1), paint)
        canvas.drawLine(x, view.getMainY(point.getHighPrice()), x, view.getMainY(point.getLowPrice()), paint)
    }

    private fun drawMaLine(canvas: Canvas, paint: Paint, lastX: Float, lastValue: Float, curX: Float, curValue: Float) {
        if (lastValue > 0 && curValue > 0) {
            canvas.drawLine(lastX, view.getMainY(lastValue), curX, view.getMainY(curValue), paint)
        }
    }

    override fun getMaxValue(point: KChartEntity): Float = maxOf(point.getHighPrice(), point.getMA5Price(), point.getMA10Price(), point.getMA20Price())

    override fun getMinValue(point: KChartEntity): Float =
        listOf(point.getLowPrice(), point.getMA5Price(), point.getMA10Price(), point.getMA20Price()).filter { it > 0 }.minOrNull() ?: point.getLowPrice()
}
