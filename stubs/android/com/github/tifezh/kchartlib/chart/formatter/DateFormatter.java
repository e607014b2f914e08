/* Stand-in for KChartView's DateFormatter (com.github.tifezh.kchartlib): the x-axis date labels. */
package com.github.tifezh.kchartlib.chart.formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    public String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
