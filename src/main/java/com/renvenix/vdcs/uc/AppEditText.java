/*
 * Edit text whose typeface is picked from the stored "LanguageId" when it is built with layout
 * attributes. The same three-way font rule is used by the other App* widgets and by
 * GlobalContext.getTypeface. A field created with only a context keeps the framework's default
 * font.
 */
package com.renvenix.vdcs.uc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.renvenix.vdcs.utils.AppPreferences;

@SuppressLint("AppCompatCustomView")
public class AppEditText extends EditText {

    public AppEditText(Context context) {
        super(context);
    }

    public AppEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }

    public AppEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(attrs);
    }


    /**
     * Chooses the font by comparing the preference value, ignoring case, against "2" and then "3",
     * with regular.ttf as the fallback. The typeface is set once here and is not updated if the
     * preference later changes.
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
