/* Stand-in for KChartView's IVolume (com.github.tifezh.kchartlib): a bar's volume and its moving averages. */
package com.github.tifezh.kchartlib.chart.entity;

public interface IVolume {
    float getOpenPrice();

    float getClosePrice();

    float getVolume();

    float getMA5Volume();

    float getMA10Volume();
}
