/*
 * Stand-in for KChartView (com.github.tifezh.kchartlib): the chart with its load-more state. Reaching the
 * left edge asks the refresh listener for older bars once, until refreshComplete(); refreshEnd() stops it.
 */
package com.github.tifezh.kchartlib.chart;

import android.content.Context;

public class KChartView extends BaseKChartView {
    public interface KChartRefreshListener {
        void onLoadMoreBegin(KChartView chart);
    }

    private KChartRefreshListener refreshListener;
    private boolean loading;
    private boolean loadMoreEnd;

    public KChartView(Context context) {
        super(context);
    }

    public void setRefreshListener(KChartRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    protected void onLeftEdge() {
        if (!loading && !loadMoreEnd && refreshListener != null) {
            loading = true;
            refreshListener.onLoadMoreBegin(this);
        }
    }

    public void refreshComplete() {
        loading = false;
    }

    public void refreshEnd() {
        loading = false;
        loadMoreEnd = true;
    }

    public void resetLoadMoreEnd() {
        loadMoreEnd = false;
    }
}
