/*
 * Day parts with numeric ids: All 0, Morning 1, Evening 2. getDayPartKeyFor compares shift ids
 * against these values, which setValue changes for every user of the constant.
 */
package com.renvenix.vdcs.utils;

public enum TimeOfDay {

    All(0, "All"), Morning(1, "Morning"), Evening(2, "Evening");

    TimeOfDay(int value, String label) {
        this.setValue(value);
        this.setLabel(label);
    }

    private int value;


    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setLabel(String label) {
    }
}
