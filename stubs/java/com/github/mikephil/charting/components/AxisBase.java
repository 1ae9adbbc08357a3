// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.AxisBase.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    /**
     * Both setters ignore their argument here.
     */
    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }
}
