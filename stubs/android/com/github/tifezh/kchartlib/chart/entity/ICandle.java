/* Stand-in for KChartView's ICandle (com.github.tifezh.kchartlib, served by no registry): a candle's prices and moving averages. */
package com.github.tifezh.kchartlib.chart.entity;

public interface ICandle {
    float getOpenPrice();

    float getHighPrice();

    float getLowPrice();

    float getClosePrice();

    float getMA5Price();

    float getMA10Price();

    float getMA20Price();
}
