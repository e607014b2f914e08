/*
 * Wraps one KLineData record so the chart library can read it through the IKLine, ICandle and
 * IVolume interfaces. Price and volume getters read straight from the wrapped record. The
 * moving-average values live in mutable fields that start at zero, so callers must fill them
 * through the setters before drawing. Every other indicator getter returns zero.
 */
package com.lanvaro.longhubang.data

import com.github.tifezh.kchartlib.chart.entity.ICandle
import com.github.tifezh.kchartlib.chart.entity.IKLine
import com.github.tifezh.kchartlib.chart.entity.IVolume

/**
 * K线图实体类
 */
class KChartEntity(private val kLineData: KLineData) : IKLine, ICandle, IVolume {
    
    /**
     * Moving averages are not computed here; each stays 0 until its setter is called.
     */
    private var ma5Price: Float = 0f
    private var ma10Price: Float = 0f
    private var ma20Price: Float = 0f
    private var ma5Volume: Float = 0f
    private var ma10Volume: Float = 0f
    
    override fun getOpenPrice(): Float = kLineData.open
    override fun getHighPrice(): Float = kLineData.high
    override fun getLowPrice(): Float = kLineData.low
    override fun getClosePrice(): Float = kLineData.close
    /**
     * The record's volume is converted with toFloat because the interface returns Float.
     */
    override fun getVolume(): Float = kLineData.volume.toFloat()
    
    /**
     * This is not an interface override; it exposes the record's date string to callers.
     */
    fun getDate(): String = kLineData.date

    // 实现其他必需的接口方法
    override fun getMA5Price(): Float = ma5Price
    override fun getMA10Price(): Float = ma10Price
    override fun getMA20Price(): Float = ma20Price
    override fun getMA5Volume(): Float = ma5Volume
    override fun getMA10Volume(): Float = ma10Volume
    
    // 设置均线数据的方法
    fun setMA5Price(value: Float) { ma5Price = value }
    fun setMA10Price(value: Float) { ma10Price = value }
    fun setMA20Price(value: Float) { ma20Price = value }
    fun setMA5Volume(value: Float) { ma5Volume = value }
    fun setMA10Volume(value: Float) { ma10Volume = value }
    
    // 其他可选方法，返回默认值
    override fun getK(): Float = 0f
    override fun getD(): Float = 0f
    override fun getJ(): Float = 0f
    override fun getRsi1(): Float = 0f
    override fun getRsi2(): Float = 0f
    override fun getRsi3(): Float = 0f
    override fun getDif(): Float = 0f
    override fun getDea(): Float = 0f
    override fun getMacd(): Float = 0f
    override fun getUp(): Float = 0f
    override fun getDn(): Float = 0f
    override fun getMb(): Float = 0f
}
