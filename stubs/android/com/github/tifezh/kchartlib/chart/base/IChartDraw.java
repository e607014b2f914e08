/* Stand-in for KChartView's draw interface (com.github.tifezh.kchartlib): draws one bar of the main chart. */
package com.github.tifezh.kchartlib.chart.base;

import android.graphics.Canvas;

import com.github.tifezh.kchartlib.chart.BaseKChartView;

public interface IChartDraw<T> {
    void drawTranslated(T lastPoint, T curPoint, float lastX, float curX, Canvas canvas, BaseKChartView view, int position);

    float getMaxValue(T point);

    float getMinValue(T point);
}
