/*
 * Reads a whole asset file into a UTF-8 string and tests strings for meaningful content. The
 * static key names and cachedData are public, mutable fields shared by every caller.
 */
package com.renvenix.vdcs.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {

    public static String appVersionKey = "app_ver";
    public static String dataKey = "Data";
    public static String cachedData;

    public static String readAsset(Context context, String fileName) {

        try {
            InputStream is = context.getAssets().open(fileName);

            // The buffer is sized from available() and filled by a single read. On any IOException
            // the error is logged and null is returned, so callers must check the result.
            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            return new String(buffer, "UTF-8");

        } catch (IOException ex) {
            {
                Log.e("Error=", ex.toString());
                ex.printStackTrace();
            }
            return null;
        }
    }

    public static boolean isNotEmpty(String value) {

        // Null, "" and the literal text "null" in any letter case all count as empty, so "NULL"
        // returns false and "0" returns true.
        return value != null && value.length() > 0 && !value.equalsIgnoreCase("null");
    }
}
