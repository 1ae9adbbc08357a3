/*
 * Activity subclass of BaseActivity that declares a private static Hashtable mapping strings to
 * Typeface objects.
 */
package com.renvenix.vdcs.utils;

import android.graphics.Typeface;

import com.renvenix.vdcs.activity.BaseActivity;

import java.util.Hashtable;

public class MyTypeFace extends BaseActivity {
    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();
}
