// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.utils.ViewPortHandler (passed to formatters; holds nothing here).
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
