/*
 * Progress dialog whose message is fixed when it is built; the caller still has to show and
 * dismiss it.
 */
package com.renvenix.vdcs.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A plain progress dialog showing the given message.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        setMessage(message);
    }
}
