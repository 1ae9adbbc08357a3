/*
 * Runs the launch screen: on first start it explains and requests storage and location
 * permissions, then decides where the user goes next. With no network it only offers to close.
 * With a stored login token it either checks the server's published version (user type 2) or moves
 * on. Without a token it opens language selection after 500 ms if the installed version code is
 * above the stored one, and otherwise moves on. Moving on opens MainActivity when the sync flag
 * and a token are present, or language selection after 3000 ms otherwise; a newer server version
 * first shows an update dialog.
 */
package com.renvenix.vdcs.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import app.callback.ConfirmListener;
import app.core.base.listener.OnItemActionListener;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.AssetUtils;
import com.renvenix.vdcs.utils.FcmPreferences;
import com.renvenix.vdcs.utils.GlobalContext;
import com.renvenix.vdcs.utils.NetworkUtils;

import org.json.JSONObject;

/**
 * Silences the inspection for calls whose result is dropped, as with the notification message
 * extra read in continueStartup.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Kept in a field so the click listeners created in showUpdateDialog can dismiss the same
     * dialog.
     */
    private Dialog updateDialog;
    /**
     * Version name and mandatory flag from the last GetVersionDetailNew reply; isMandatory is
     * reset to false before each reading.
     */
    private String appVersion = "";
    private boolean isMandatory = false;

    /**
     * Kept so onDestroy can remove the pending language-screen jump; each openLanguageAfterDelay
     * call replaces both fields.
     */
    private Handler delayHandler;
    private Runnable delayedRunnable;

    //Show update dialog
    private void showUpdateDialog(int type) {
        // Type 2 is the optional form: Later stays usable and leads on through goToNextScreen, and
        // the close control is hidden. Any other value gets the forced form: Later is removed, and
        // the close control ends the whole process with System.exit.
        updateDialog = new Dialog(this);
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateDialog.setContentView(R.layout.dialog_update);
        // Neither back nor a touch outside dismisses it, so the user must pick one of the dialog's
        // controls.
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        AppText btnLater = updateDialog.findViewById(R.id.tvLater);
        AppText btnUpdate = updateDialog.findViewById(R.id.tvUpdate);
        AppText tvMessage = updateDialog.findViewById(R.id.tvMessage);
        AppText tvTitle = (AppText) updateDialog.findViewById(R.id.tvFilterText);
        setLocalizedText(tvTitle, "update");
        setLocalizedText(btnUpdate, "update");
        setLocalizedText(btnLater, "later");
        if (type == 2) {
            setLocalizedText(tvMessage, getString(R.string.update_info));
            updateDialog.findViewById(R.id.rlClose).setVisibility(View.INVISIBLE);
        } else {
            setLocalizedText(tvMessage, getString(R.string.update__now_info));
            btnLater.setVisibility(View.GONE);
            updateDialog.findViewById(R.id.rlClose).setVisibility(View.VISIBLE);
            updateDialog.findViewById(R.id.rlClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateDialog.dismiss();
                    System.exit(0);
                }
            });
        }

        // Update only dismisses and opens the store; the splash stays up and startup does not
        // continue from here.
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                openPlayStore();
            }
        });

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                goToNextScreen();
            }
        });

        // For the mandatory type this also disables Later, which the else branch above has already
        // hidden.
        if (type == 1) {
            btnLater.setClickable(false);
            btnLater.setOnClickListener(null);
            btnLater.setAlpha(0.5f);
        }

        updateDialog.show();
    }

    //Check application version change
    private boolean hasVersionChanged() {
        boolean updateAvailable = false;
        try {
            // A missing stored value reads as 0, so on a first run any real version code counts as
            // changed, e.g. 0 < 12.
            int appVersionSP = AppPreferences.getIntValue(AssetUtils.appVersionKey, 0);
            if (appVersionSP < GlobalContext.getInstance().getVersionCode(this)) {
                updateAvailable = true;
            }
        } catch (Exception e) {
            // On failure the method answers false, treating the version as unchanged.
            GlobalContext.getInstance().onFailure(e);
        }

        return updateAvailable;

    }

    //Check latest version is available or not
    private boolean isUpdateAvailable(String value) {
        try {
            String[] currentVersion = GlobalContext.getInstance().getVersionName(this).split("\\.");
            String[] newVersion = value.split("\\.");
            int iterationCount = Math.max(currentVersion.length, newVersion.length);

            // Part by part, a missing part counting as 0: 1.10 is newer than 1.9.1.
            int compare = 0;
            for (int i = 0; compare == 0 && i < iterationCount; i++) {
                // A part that isn't a number throws NumberFormatException, and a null value throws
                // at split; both end in the catch and answer false, offering no update. Example:
                // installed 2.3 against server 2.3.1 compares 2=2, 3=3, then 0<1, so compare is -1
                // and an update is offered.
                int currentVersionNo = i < currentVersion.length ? Integer.parseInt(currentVersion[i]) : 0;
                int newVersionNo = i < newVersion.length ? Integer.parseInt(newVersion[i]) : 0;
                compare = Integer.compare(currentVersionNo, newVersionNo);
            }

            if (compare < 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            GlobalContext.getInstance().onFailure(e);
        }

        return false;
    }

    //check version info
    private void checkVersionDetails() {
        try {
            JSONObject jo = new JSONObject();

            // An empty request body; the reply is handled only in onResult, since onSuccess does
            // nothing.
            callApi(jo, true, "GetVersionDetailNew", TAG, new ApiCallback() {
                @Override
                public void onSuccess(boolean isTrue, JSONObject res) {
                }

                @Override
                public void onResult(boolean isTrue, JSONObject res) {
                    try {
                        // A reply without a Data object throws here, and through the catch below
                        // startup goes on without an update.
                        JSONObject data = res.getJSONObject("Data");
                        if (!data.equals("")) {
                            appVersion = data.optString("APPVersion", "");
                            isMandatory = false;
                            // Only IsMandatory equal to 1 makes the update forced; a missing or
                            // other value gives the optional dialog.
                            if (data.optInt("IsMandatory", 0) == 1) {
                                isMandatory = true;
                            }

                            if (isUpdateAvailable(appVersion)) {
                                if (isMandatory) {
                                    showUpdateDialog(1);
                                } else {
                                    showUpdateDialog(2);
                                }
                            } else {
                                goToNextScreen();
                            }
                        }

                    } catch (Exception e) {
                        GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
                        GlobalContext.getInstance().onFailure(e);
                        // A reply that can't be read offers no update: startup goes on.
                        goToNextScreen();
                    }
                }
            });
        } catch (Exception e) {
            // If building or sending the request throws, this catch only logs, and no navigation
            // is started from this screen.
            GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    private void openLanguageAfterDelay(int delay) {
        try {
            // new Handler() binds to the calling thread's looper; if that thread has none, the
            // constructor throws and the catch below drops the navigation.
            delayHandler = new Handler();
            delayedRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        GlobalContext.getInstance().saveToken("");
                        Intent iLogin = new Intent(SplashActivity.this, Act_Select_language.class);
                        startActivity(iLogin);
                        finish();
                    } catch (Exception e) {
                        GlobalContext.getInstance().onFailure(e);
                    }
                }
            };
            delayHandler.postDelayed(delayedRunnable, delay);
        } catch (Exception e) {
            GlobalContext.getInstance().onFailure(e);
        }
    }

    private void goToNextScreen() {
        String fcmId = GlobalContext.getInstance().getToken();
        // The sync flag defaults to true when never written; the messaging service writes false
        // when it receives a new token. With the flag false or the token null or empty, the user
        // goes to language selection after 3000 ms instead of MainActivity.
        if (FcmPreferences.getBoolean("PREF_FCM_ID_SYNC", true) && fcmId != null && fcmId.length() > 0) {
            Intent loGotoMainActivity = new Intent(this, MainActivity.class);
            // If a MainActivity already runs in the task, the activities above it are closed
            // rather than another copy being stacked.
            loGotoMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loGotoMainActivity);
            finish();
        } else {
            openLanguageAfterDelay(3000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView imageView = findViewById(R.id.imageGol);

        globalContext = GlobalContext.getInstance();
        AppPreferences.init(this);
        // continueStartup sets this flag to true first, so the permission dialog appears only
        // until startup has run once, whichever button was pressed.
        if (!AppPreferences.getBooleanValue("permission_info")) {
            showPermissionDialog();
        } else {
            continueStartup();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash that is gone opens no language screen.
        if (delayHandler != null) {
            delayHandler.removeCallbacks(delayedRunnable);
        }
    }

    public void continueStartup() {
        try {
            AppPreferences.putBooleanValue("permission_info", true);
            Intent intentFunction = getIntent();
            // A launch from a tapped notification carries fromNotiExtra as true; the message extra
            // is read but not used further here.
            if (intentFunction.hasExtra(MainActivity.fromNotiExtra) && intentFunction.getBooleanExtra(MainActivity.fromNotiExtra, false)) {
                openedFromNotification = true;
                if (intentFunction.hasExtra(MainActivity.fromNotiMsgExtra)) {
                    intentFunction.getStringExtra(MainActivity.fromNotiMsgExtra);
                }

                // For a non-primary user while notifications are enabled, the splash closes and an
                // existing MainActivity is refreshed through onResume; without such an instance
                // the checks below still run.
                if (!GlobalContext.getInstance().isPrimaryUser() && MainActivity.isNotificationEnabled) {
                    finish();
                    if (MainActivity.getInstance() != null) {
                        MainActivity.getInstance().onResume();
                        return;
                    }
                }
            }

            if (!NetworkUtils.isNetworkAvailable(SplashActivity.this)) {
                // Confirming closes the splash; cancelling leaves the user on it with nothing
                // further started.
                showConfirmDialog("No internet connection.", new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                if (!AppPreferences.getStringValue("Token").equalsIgnoreCase("") && AppPreferences.getStringValue("Token") != null) {
                    // Logged in: user type 2 goes through the server version check, every other
                    // type moves straight on.
                    if (globalContext.getUserType() == 2) {
                        checkVersionDetails();
                        return;
                    } else {
                        goToNextScreen();
                        return;
                    }
                }
                if (hasVersionChanged()) {
                    // Storing the current code first means the next launch of the same build takes
                    // the goToNextScreen branch.
                    AppPreferences.putIntValue(AssetUtils.appVersionKey, GlobalContext.getInstance().getVersionCode(this));
                    openLanguageAfterDelay(500);
                } else {
                    goToNextScreen();
                }
            }
        } catch (Exception e) {
            GlobalContext.getInstance().onFailure(e);
        }
    }

    public void openPlayStore() {
        String appPackageName = GlobalContext.getInstance().getPackageName();
        try {
            // The market scheme opens the store app; when no activity handles it, the web store
            // page is tried instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public void showPermissionDialog() {
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.app_name))
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.permisisontext))
                .setPositiveButton(getResources().getString(R.string.str_allow), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Startup continues from the request's callback whatever isData reports,
                        // so refused permissions don't block it.
                        requestAppPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
                                .WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, new OnItemActionListener() {
                            @Override
                            public void onAction(boolean isData) {
                                continueStartup();
                            }
                        });
                    }
                })
                .setNegativeButton(getResources().getString(R.string.str_later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Later skips the permission request but still continues startup, which
                        // also keeps this dialog from showing on later launches.
                        continueStartup();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info).show();
    }
}
