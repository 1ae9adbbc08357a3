/*
 * Shows the app's confirm dialog and applies a language-specific font to its texts and buttons.
 * The font helpers read LanguageId from the "VDCSApp" preferences directly, so they work without
 * AppPreferences.init. showDialog builds the dialog on the current activity's UI thread. It keeps
 * the builder and the shown dialog in instance fields, and the button handlers read these when
 * clicked. Results go back through the optional ConfirmListener: onConfirm for the ok button,
 * onCancel for the cancel button.
 */
package com.renvenix.vdcs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renvenix.vdcs.R;

import app.callback.ConfirmListener;

public class DialogHelper {

    private static DialogHelper instance;
    private AlertDialog.Builder dialogBuilder;
    AlertDialog dialog;

    public DialogHelper() {

    }

    /**
     * Synchronized lazy singleton; createInstance swaps in a fresh instance along with fresh
     * builder and dialog fields.
     */
    public static synchronized DialogHelper getInstance() {

        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    public static synchronized void createInstance() {
        instance = new DialogHelper();
    }

    /**
     * LanguageId "2" selects fonts/gujrati.ttf and "3" selects fonts/hindi.ttf, compared ignoring
     * case. Any other value, including a missing key read as "", leaves the button's typeface as
     * it is. The font file is loaded from assets on every call.
     */
    public static void applyButtonFont(Context context, Button button) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("VDCSApp", Context.MODE_PRIVATE);

        String languageId = sharedPreferences.getString("LanguageId", "");
        if (languageId.equalsIgnoreCase("2")) {

            Typeface appFont = Typeface.createFromAsset(context.getAssets(), "fonts/gujrati.ttf");
            button.setTypeface(appFont);
        } else if (languageId.equalsIgnoreCase("3")) {
            Typeface appFont = Typeface.createFromAsset(context.getAssets(), "fonts/hindi.ttf");
            button.setTypeface(appFont);
        } else {
            return;
        }
    }

    /**
     * Same language-to-font mapping as applyButtonFont, applied to a TextView.
     */
    public static void applyTextViewFont(Context context, TextView textView) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("VDCSApp", Context.MODE_PRIVATE);

        String languageId = sharedPreferences.getString("LanguageId", "");
        if (languageId.equalsIgnoreCase("2")) {

            Typeface appFont = Typeface.createFromAsset(context.getAssets(), "fonts/gujrati.ttf");
            textView.setTypeface(appFont);
        } else if (languageId.equalsIgnoreCase("3")) {
            Typeface appFont = Typeface.createFromAsset(context.getAssets(), "fonts/hindi.ttf");
            textView.setTypeface(appFont);
        } else {
            return;
        }
    }

    /**
     * Exceptions thrown inside run() reach the catch below only when this is called on the UI
     * thread, where runOnUiThread runs the action at once. Otherwise the action is queued, and its
     * errors surface later on the UI thread.
     */
    public void showDialog(final Context context, final String title, final String message, final String yesText, final String noText, final boolean isCancelable, final ConfirmListener listener) {
        try {
            GlobalContext.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    dialogBuilder = new AlertDialog.Builder(context);
                    // Inflation uses the current activity's inflater, while the builder uses the
                    // passed context.
                    View dialogView = GlobalContext.getInstance().getCurrentActivity().getLayoutInflater().inflate(R.layout.dialog_psutil, null);

                    TextView psUtilTitle = (TextView) dialogView.findViewById(R.id.tvPsUtilTitle);
                    TextView psUtilMsg = (TextView) dialogView.findViewById(R.id.tvPsUtilMsg);
                    Button cancelBtn = (Button) dialogView.findViewById(R.id.btnCancle);
                    Button okBtn = (Button) dialogView.findViewById(R.id.btnOk);

                    applyTextViewFont(context, psUtilTitle);
                    applyTextViewFont(context, psUtilMsg);

                    // An empty or null title leaves the layout's own title text. The message is
                    // always set, so a null message shows as "null".
                    if (title != null && title.length() != 0) {
                        psUtilTitle.setText("" + title);
                    }

                    psUtilMsg.setText("" + message);

                    dialogBuilder.setCancelable(isCancelable);

                    // A button is made visible and wired only when its text is non-empty; with an
                    // empty text it keeps the layout's visibility and gets no click handler.
                    if (yesText != null && yesText.length() != 0) {
                        okBtn.setVisibility(View.VISIBLE);
                        applyButtonFont(context, okBtn);
                        okBtn.setText("" + yesText);
                        okBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The listener runs before dismiss, and dismiss acts on the dialog
                                // field, which holds the most recently created dialog.
                                if (listener != null)
                                    listener.onConfirm();
                                dialog.dismiss();
                            }
                        });
                    }

                    if (noText != null && noText.length() != 0) {
                        cancelBtn.setVisibility(View.VISIBLE);
                        applyButtonFont(context, cancelBtn);
                        cancelBtn.setText("" + noText);
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (listener != null)
                                    listener.onCancel();

                                dialog.dismiss();
                            }
                        });
                    }

                    dialogBuilder.setView(dialogView);

                    dialog = dialogBuilder.create();
                    dialog.show();
                }
            });
        } catch (Exception e1) {
            // Failures are passed to GlobalContext twice: once as text through onSuccess, then as
            // the exception through onFailure.
            GlobalContext.getInstance().onSuccess(" Error= ", "" + e1.toString());
            GlobalContext.getInstance().onFailure(e1);
        }
    }

}
