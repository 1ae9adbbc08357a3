// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.Legend: keeps its settings.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    /**
     * Only three of the library's many legend positions exist here.
     */
    public enum LegendPosition {
        BELOW_CHART_LEFT, BELOW_CHART_CENTER, RIGHT_OF_CHART_CENTER
    }

    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private float xEntrySpace;
    private float yEntrySpace;

    public LegendPosition getPosition() {
        return position;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }
}
