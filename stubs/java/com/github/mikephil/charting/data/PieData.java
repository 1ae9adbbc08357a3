// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.PieData: one PieDataSet.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.Collections;

public class PieData extends ChartData<PieDataSet> {

    public PieData(String[] xVals, PieDataSet dataSet) {
        super(Arrays.asList(xVals), Collections.singletonList(dataSet));
    }

    public PieDataSet getDataSet() {
        return getDataSetByIndex(0);
    }
}
