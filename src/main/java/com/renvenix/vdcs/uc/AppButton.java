/*
 * Button whose typeface follows the stored "LanguageId" preference. The two constructors that
 * receive layout attributes load a font asset chosen from that value, while the code-only
 * constructor keeps the platform default. The preference is read only during construction, so a
 * language change reaches only buttons inflated afterwards.
 */
package com.renvenix.vdcs.uc;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.renvenix.vdcs.utils.AppPreferences;

public class AppButton extends Button {

    public AppButton(Context context) {
        super(context);
    }

    public AppButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }

    public AppButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(attrs);
    }

    /**
     * The value is compared case-insensitively: "2" and "3" each pick their own asset, and any
     * other value falls back to regular.ttf. A new Typeface is created from the asset file on
     * every call.
     */
    private void applyFont(AttributeSet attrs) {
        Typeface tf;
        if (AppPreferences.getStringValue("LanguageId").equalsIgnoreCase("2")) {
            tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/promptgu.ttf");
        } else if (AppPreferences.getStringValue("LanguageId").equalsIgnoreCase("3")) {
            tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/prompthi.ttf");
        } else {
            tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/regular.ttf");
        }
        setTypeface(tf);
    }
}
