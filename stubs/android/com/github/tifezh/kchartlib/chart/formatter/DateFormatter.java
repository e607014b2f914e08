/* Stand-in for KChartView's DateFormatter (com.github.tifezh.kchartlib): the x-axis date labels. */
package com.github.tifezh.kchartlib.chart.formatter;

public class DateFormatter {
}
