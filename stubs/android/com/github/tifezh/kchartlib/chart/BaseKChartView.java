/*
 * Stand-in for KChartView's BaseKChartView (com.github.tifezh.kchartlib), a chart renderer served by no
 * registry. Plain: it lays the adapter's bars out from right (newest) to left, hands each to the main
 * draw with the previous one, scrolls with a horizontal drag, and asks for older bars at the left edge.
 */
package com.github.tifezh.kchartlib.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.github.tifezh.kchartlib.chart.base.IChartDraw;
import com.github.tifezh.kchartlib.chart.formatter.DateFormatter;

public class BaseKChartView extends View {
    protected BaseKChartAdapter adapter;
    protected IChartDraw<Object> mainDraw;
    protected DateFormatter dateTimeFormatter = new DateFormatter();
    protected final Paint gridPaint = new Paint();
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float pointWidth = 20f;
    protected float overScrollRange;
    protected boolean scaleEnable = true;
    protected boolean scrollEnable = true;
    private float scrolled;
    private float lastTouchX;
    private float maxValue;
    private float minValue;

    public BaseKChartView(Context context) {
        super(context);
    }

    public void setAdapter(BaseKChartAdapter adapter) {
        this.adapter = adapter;
        adapter.registerObserver(this::notifyChanged);
    }

    public BaseKChartAdapter getAdapter() {
        return adapter;
    }

    @SuppressWarnings("unchecked")
    public void setMainDraw(IChartDraw<?> mainDraw) {
        this.mainDraw = (IChartDraw<Object>) mainDraw;
    }

    public void setDateTimeFormatter(DateFormatter formatter) {
        dateTimeFormatter = formatter;
    }

    public void setGridLineColor(int color) {
        gridPaint.setColor(color);
    }

    public void setGridLineWidth(float width) {
        gridPaint.setStrokeWidth(width);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setTextSize(float size) {
        textPaint.setTextSize(size);
    }

    public void setPointWidth(float width) {
        pointWidth = width;
    }

    public void setOverScrollRange(float range) {
        overScrollRange = range;
    }

    public void setScaleEnable(boolean enable) {
        scaleEnable = enable;
    }

    public void setScrollEnable(boolean enable) {
        scrollEnable = enable;
    }

    public void notifyChanged() {
        invalidate();
    }

    /** The x of a bar: the newest at the right edge, older ones to its left. */
    public float getX(int position) {
        int count = adapter == null ? 0 : adapter.getCount();
        return getWidth() - getPaddingRight() - (count - position - 0.5f) * pointWidth + scrolled;
    }

    /** The y of a price in the main chart's value range. */
    public float getMainY(float value) {
        float top = getPaddingTop();
        float height = getHeight() - getPaddingBottom() - top;
        float range = maxValue - minValue;
        return range <= 0 ? top + height / 2 : top + (maxValue - value) / range * height;
    }

    protected void onLeftEdge() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || mainDraw == null || adapter.getCount() == 0) {
            return;
        }
        int count = adapter.getCount();
        maxValue = -Float.MAX_VALUE;
        minValue = Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            maxValue = Math.max(maxValue, mainDraw.getMaxValue(adapter.getItem(i)));
            minValue = Math.min(minValue, mainDraw.getMinValue(adapter.getItem(i)));
        }
        canvas.drawLine(0, getHeight() - getPaddingBottom(), getWidth(), getHeight() - getPaddingBottom(), gridPaint);
        Object last = null;
        for (int i = 0; i < count; i++) {
            Object cur = adapter.getItem(i);
            mainDraw.drawTranslated(last, cur, i == 0 ? getX(0) : getX(i - 1), getX(i), canvas, this, i);
            last = cur;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollEnable || adapter == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float width = getWidth() - getPaddingLeft() - getPaddingRight();
                float max = Math.max(0, adapter.getCount() * pointWidth - width) + overScrollRange;
                scrolled = Math.max(0, Math.min(max, scrolled + event.getX() - lastTouchX));
                lastTouchX = event.getX();
                if (scrolled >= max) {
                    onLeftEdge();
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
