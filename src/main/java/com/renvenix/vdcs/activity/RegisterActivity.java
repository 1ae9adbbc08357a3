/*
 * Registers the device against a mobile number in two server calls. submitMobileNumber checks that
 * the input is non-empty, exactly ten characters once trimmed, and that the network is up, then
 * posts the number to ApiConfig.apiUrl. The reply's Data fills the shared globalContext with the
 * server URL, user type, about-us URL and host name. registerDevice then reads that user type to
 * choose its payload and endpoint, ValidateMobileNo for type 2 and AuthenticateUser otherwise. On
 * reply it stores the number and Android ID in AppPreferences and moves on to
 * Act_AuthenticateAccount, while back navigation returns to language selection.
 */
package com.renvenix.vdcs.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.uc.AppButton;
import com.renvenix.vdcs.uc.AppEditText;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.ApiConfig;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.FcmPreferences;
import com.renvenix.vdcs.utils.GlobalContext;
import com.renvenix.vdcs.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private static final String TAG = RegisterActivity.class.getSimpleName();
    AppEditText mobileNumberInput;
    AppText titleText;
    AppButton registerButton;
    /**
     * Holds the number sent by both calls; both callbacks in registerDevice also write it to
     * preferences, so it must be set before submitMobileNumber posts.
     */
    String mobileNumber;

    /**
     * Opens Act_Select_language and finishes this screen, so this screen is not left on the back
     * stack beneath the language screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(RegisterActivity.this, Act_Select_language.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_device);
        mobileNumberInput = (AppEditText) findViewById(R.id.edtMobileNumber);
        titleText = (AppText) findViewById(R.id.textView1);
        registerButton = (AppButton) findViewById(R.id.btnRegister);

        titleText.setText(GlobalContext.localizeText("registerdevice", this, titleText));
        mobileNumberInput.setHint(GlobalContext.localizeEditText("validnumberlabel", this, mobileNumberInput));
        registerButton.setText(GlobalContext.localizeButton("register", this, registerButton));

        // At this point the field normally holds only its layout text, so this value is just a
        // starting point; each valid submit overwrites it with the current input.
        mobileNumber = mobileNumberInput.getText().toString();

        mobileNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key arrives with a non-null event, while the keyboard's Done
                // action may come with a null event, so both forms are checked.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    String errorMessage = null;
                    // The first test uses the untrimmed length, so input of only spaces gets past
                    // it and is then rejected by the ten-character check below; an empty field
                    // gets the enter-number message.
                    if (mobileNumberInput.getText().toString().trim() != null && mobileNumberInput.getText().toString().length() > 0) {
                        if (mobileNumberInput.getText().toString().trim() != null && mobileNumberInput.getText().toString().trim().length() == 10) {
                            // The length is checked on trimmed text but the raw text is stored, so
                            // " 9876543210" passes and is kept with its leading space.
                            mobileNumber = mobileNumberInput.getText().toString();
                            if (NetworkUtils.isNetworkAvailable(RegisterActivity.this)) {
                                // The same submit as the button: the ApiConfig lookup first, so
                                // the server's URL and user type are known to registerDevice.
                                submitMobileNumber();
                                // Returning here skips the toast below; false in every path leaves
                                // the action unconsumed, so the keyboard keeps its default
                                // handling of it.
                                return false;
                            } else {
                                errorMessage = getString(R.string.error_internet);
                            }
                        } else {
                            errorMessage = "invalidmobilenumbermessage";
                        }
                    } else {
                        errorMessage = "entermobilenumbermessage";
                    }
                    GlobalContext.showToast(errorMessage);
                    return false;
                }
                return false;
            }
        });
        mobileNumberInput.setTypeface(GlobalContext.getInstance().getTypeface());

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button and the Done key end in the same method; the editor handler repeats
                // these checks first and differs only in its no-network message.
                submitMobileNumber();
            }
        });
    }


    /**
     * Second step, run from submitMobileNumber's callbacks after the server's settings are saved.
     * It gathers the screen size, the stored push id and device identifiers, builds the request
     * for the saved user type, and on reply saves the number and Android ID and opens
     * Act_AuthenticateAccount. A failure while building the request is only reported through
     * GlobalContext, and the screen stays put.
     */
    private void registerDevice() {
        String fcmKey = "XXXXXXXXXXXXXXXX";
        FcmPreferences.init(this);


        // Left at zero on platforms older than HONEYCOMB_MR2, which then sends "0 * 0" as the
        // resolution.
        int deviceHeight = 0;
        int deviceWidth = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            android.view.Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            // From JELLY_BEAN_MR1 getRealSize gives the full display including system bars;
            // getSize on older versions can exclude them and report a smaller size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(size);
            } else {
                display.getSize(size);
            }
            deviceWidth = size.x;
            deviceHeight = size.y;
        }

        try {
            try {
                // Falls back to the same default if nothing is stored under "fcmId" or the read
                // throws; init runs first so the preferences are set up before this read.
                fcmKey = FcmPreferences.getString("fcmId", "XXXXXXXXXXXXXXXX");
            } catch (Exception e) {
                GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
                GlobalContext.getInstance().onFailure(e);
            }
            final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            JSONObject jObj = new JSONObject();
            String apiUrl = null;
            // The type here is the one submitMobileNumber saved from the server's UserType field.
            if (globalContext.getUserType() == 2) {
                jObj.put("MobileNo", mobileNumber);
                jObj.put("pushnotificationid", fcmKey);
                try {
                    jObj.put("DeviceId", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception e) {
                    GlobalContext.getInstance().onSuccess("Error=", "" + e.toString());
                    GlobalContext.getInstance().onFailure(e);
                    // A failed Android ID read still lets the request go out, with a fixed
                    // DeviceId value.
                    jObj.put("DeviceId", "XXXXXXXXXX");
                }
                apiUrl = "ValidateMobileNo";
            } else {
                jObj.put("pMobileNo", mobileNumber);
                jObj.put("pUserType", "2");
                jObj.put("pOSType", "0");
                jObj.put("pDeviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                jObj.put("pGCMId", fcmKey);
                jObj.put("pOSVersion", "" + Build.VERSION.RELEASE);
                jObj.put("pOperator", telephonyManager.getNetworkOperatorName());

                try {
                    // The device id is read only when READ_PHONE_STATE is granted; without it, or
                    // when the read throws (newer platform versions can refuse it even with the
                    // permission), a fixed value is sent instead.
                    if (ContextCompat.checkSelfPermission(RegisterActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        jObj.put("pIMEI", "" + telephonyManager.getDeviceId());
                    } else {
                        jObj.put("pIMEI", "XXXXXXXXXX");
                    }
                } catch (Exception e) {
                    GlobalContext.getInstance().onSuccess("Error=", "" + e.toString());
                    GlobalContext.getInstance().onFailure(e);
                    jObj.put("pIMEI", "XXXXXXXXXX");
                }


                jObj.put("pModel", Build.MODEL);
                // Sent as width, " * ", height, for example "1080 * 2340".
                jObj.put("pScreenResolution", deviceWidth + " * " + deviceHeight);
                jObj.put("pAppVersion", "" + globalContext.getVersionName(this));
                jObj.put("pLang", getLanguageName());
                apiUrl = "AuthenticateUser";
            }


            // Both callbacks end by saving MobileNo and DeviceId, then starting
            // Act_AuthenticateAccount and finishing this screen, in that order.
            callApi(jObj, false, apiUrl, TAG, new ApiCallback() {

                @Override
                public void onSuccess(boolean isSuccess, JSONObject response) {
                    AppPreferences.putStringValue("MobileNo", mobileNumber);
                    AppPreferences.putStringValue("DeviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    Intent intent = new Intent(RegisterActivity.this, Act_AuthenticateAccount.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onResult(boolean isSuccess, JSONObject response) {
                    try {
                        // A missing Data, APIKey or APISecret stops the key saving at that point,
                        // but the lines below still save the number and move on.
                        JSONObject data = response.getJSONObject("Data");
                        AppPreferences.putStringValue("APIKey", data.getString("APIKey"));
                        AppPreferences.putStringValue("APISecret", data.getString("APISecret"));
                    } catch (JSONException e) {
                        GlobalContext.getInstance().onSuccess("Error=", "" + e.toString());
                        GlobalContext.getInstance().onFailure(e);
                    }

                    AppPreferences.putStringValue("MobileNo", mobileNumber);
                    AppPreferences.putStringValue("DeviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    Intent intent = new Intent(RegisterActivity.this, Act_AuthenticateAccount.class);
                    startActivity(intent);
                    finish();
                }
            });

        } catch (Exception e) {
            GlobalContext.getInstance().onSuccess("Error=", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    /**
     * First step, also run again from onRequestPermissionsResult. It shows one toast for empty
     * input, wrong length or no network; otherwise it posts only MobileNo to the fixed
     * ApiConfig.apiUrl and calls registerDevice once the reply's settings are saved.
     */
    public void submitMobileNumber() {
        String errorMessage = null;
        if (mobileNumberInput.getText().toString().trim() != null && mobileNumberInput.getText().toString().length() > 0) {
            if (mobileNumberInput.getText().toString().trim() != null && mobileNumberInput.getText().toString().trim().length() == 10) {
                mobileNumber = mobileNumberInput.getText().toString();
                if (NetworkUtils.isNetworkAvailable(RegisterActivity.this)) {
                    try {
                        JSONObject jObj = new JSONObject();
                        jObj.put("MobileNo", mobileNumber);
                        final String apiUrl = ApiConfig.apiUrl;
                        // Saved before the call, so type 2 is what stays stored if the reply never
                        // yields a usable UserType.
                        globalContext.saveUserType(2);
                        callApi(jObj, false, apiUrl, TAG, new ApiCallback() {

                            @Override
                            public void onSuccess(boolean isSuccess, JSONObject response) {
                                try {
                                    JSONObject data = response.getJSONObject("Data");
                                    // The four saves run in this order and stop at the first
                                    // missing or mistyped field; a reply with Url but no UserType
                                    // stores the new URL, keeps type 2 and never reaches
                                    // registerDevice.
                                    globalContext.saveUrl(data.getString("Url"));
                                    globalContext.saveUserType(data.getInt("UserType"));
                                    globalContext.saveAboutUs(data.getString("AboutUsUrl"));
                                    globalContext.saveHostName(data.getString("HostName"));
                                    registerDevice();
                                } catch (JSONException e) {
                                    GlobalContext.getInstance().onSuccess("Error=", "" + e.toString());
                                    GlobalContext.getInstance().onFailure(e);
                                }
                            }

                            @Override
                            public void onResult(boolean isSuccess, JSONObject response) {
                                try {
                                    JSONObject data = response.getJSONObject("Data");

                                    // The log line reads all four fields first, so in this
                                    // callback a missing field aborts before any of them is saved.
                                    Log.e("@url", "Url =" + data.getString("Url")
                                            + "UserType =" + data.getString("UserType")
                                            + "AboutUsUrl =" + data.getString("AboutUsUrl")
                                            + "HostName =" + data.getString("HostName"));

                                    globalContext.saveUrl(data.getString("Url"));
                                    globalContext.saveUserType(data.getInt("UserType"));
                                    globalContext.saveAboutUs(data.getString("AboutUsUrl"));
                                    globalContext.saveHostName(data.getString("HostName"));
                                    registerDevice();
                                } catch (JSONException e) {
                                    GlobalContext.getInstance().onSuccess("Error=", "" + e.toString());
                                    GlobalContext.getInstance().onFailure(e);
                                }
                            }
                        });

                    } catch (Exception e) {
                        GlobalContext.getInstance().onSuccess("Error=", "" + e.toString());
                        GlobalContext.getInstance().onFailure(e);
                    }
                    // Returns once the request is started, so the toast below is shown only for a
                    // validation or network failure; request errors go through GlobalContext
                    // instead.
                    return;
                } else {
                    errorMessage = "checkinternetconnectionmessage";
                }
            } else {
                errorMessage = "invalidmobilenumbermessage";
            }
        } else {
            errorMessage = "entermobilenumbermessage";
        }
        // errorMessage is always set when this line is reached, to one of the three strings above.
        GlobalContext.showToast(errorMessage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 re-runs the submit whatever grantResults holds; other request codes are
        // ignored.
        switch (requestCode) {
            case 1: {
                submitMobileNumber();
                break;
            }

        }
    }
}
