/* Stand-in for KChartView's BaseKChartAdapter (com.github.tifezh.kchartlib): the bars a chart shows. */
package com.github.tifezh.kchartlib.chart;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BaseKChartAdapter {
    private final List<Runnable> observers = new ArrayList<>();

    public abstract int getCount();

    public abstract Object getItem(int position);

    public abstract Date getDate(int position);

    public void notifyDataSetChanged() {
        for (Runnable observer : observers) {
            observer.run();
        }
    }

    void registerObserver(Runnable observer) {
        observers.add(observer);
    }
}
