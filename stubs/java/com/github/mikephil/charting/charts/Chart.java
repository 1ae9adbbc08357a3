// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.Chart: keeps its data and legend, draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {

    private final Legend legend = new Legend();
    private T data;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public void setData(ChartData<?> data) {
        this.data = (T) data;
    }

    public T getData() {
        return data;
    }

    public void clear() {
        data = null;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Description, no-data text, touch, tap highlight and animateY calls are ignored here, whereas
     * the library stores them and animateY runs an animation.
     */
    public void setDescription(String description) {
    }

    public void setDescriptionColor(int color) {
    }

    public void setNoDataText(String text) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void animateY(int durationMillis) {
    }
}
