/*
 * Handles the verification-code step of account setup. onCreate wires the code field, the resend
 * row and the verify button. A code of four or more characters enables verify, and submitting
 * calls registerUser. registerUser posts the code to one of two endpoints chosen by the user type
 * and stores the returned token and user name. It then chains into fetchSocietyList, which fills
 * appDatabase and preferences with societies before openHomeScreen replaces the task with
 * MainActivity. The resend row calls authenticateUser, which posts the mobile number and device
 * details again. The static instance, set in onStart, lets other code push a code read from an SMS
 * in through setOtpFromSms.
 */
package com.renvenix.vdcs.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.event.Society;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.uc.AppButton;
import com.renvenix.vdcs.uc.AppEditText;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.FcmPreferences;
import com.renvenix.vdcs.utils.GlobalContext;
import com.renvenix.vdcs.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_AuthenticateAccount extends BaseActivity {
    private static final String TAG = RegisterActivity.class.getSimpleName();
    /**
     * Assigned in onStart and not reset anywhere in this class, so getInstance returns null only
     * before the first onStart.
     */
    private static Act_AuthenticateAccount instance;
    AppText resendButton, titleText, resendLabel;
    AppEditText otpEditText;
    /**
     * Copied from the field just before registerUser runs, because registerUser reads this field,
     * not the view, when it builds the request.
     */
    String otp;
    AppButton sendOtpButton;
    LinearLayout resendLayout;
    /**
     * Collects parsed societies. fetchSocietyList clears the database table but appends to this
     * list without emptying it first.
     */
    ArrayList<Society> societies = new ArrayList<Society>();

    public static Act_AuthenticateAccount getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticate_account);
        sendOtpButton = (AppButton) findViewById(R.id.btnAcSend);
        resendButton = (AppText) findViewById(R.id.tvResend);
        otpEditText = (AppEditText) findViewById(R.id.edtOTPCode);
        titleText = (AppText) findViewById(R.id.textView1);
        resendLabel = (AppText) findViewById(R.id.textViewResend);
        resendLayout = (LinearLayout) findViewById(R.id.lvResend);
        titleText.setText(GlobalContext.localizeText("authenticateaccountlabel", this, titleText));
        otpEditText.setHint(GlobalContext.localizeEditText("verificationcodelabel", this, otpEditText));
        sendOtpButton.setText(GlobalContext.localizeButton("verify", this, sendOtpButton));
        String lbl = "";
        SpannableString spanString = new SpannableString(lbl);
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        // The underline comes from the paint flag on the view, so it holds for whatever localized
        // text is set on the next line.
        resendButton.setPaintFlags(resendButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        resendButton.setText(GlobalContext.localizeText("resend", this, resendButton));
        // The localized prompt gets a literal ellipsis appended after lookup.
        resendLabel.setText(GlobalContext.localizeText("verificationcodenotreceivedlabel", this, resendLabel) + "...");
        otpEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only from four characters up. For example, typing "123"
                // leaves it disabled and "1234" enables it. A null Editable counts as too short.
                if (s != null && s.length() >= 4) {
                    sendOtpButton.setEnabled(true);


                } else {
                    sendOtpButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });
        otpEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String msg = "";
                // Covers both a hardware Enter key, where event is non-null, and the soft keyboard
                // Done action, where event can be null. That is why event is checked before
                // getKeyCode.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    otp = otpEditText.getText().toString();

                    // This path only requires a non-empty code. The four-character rule lives only
                    // in the TextWatcher, which controls the button and not this editor action.
                    if (otpEditText.getText() != null && otpEditText.getText().toString().length() > 0) {
                        if (NetworkUtils.isNetworkAvailable(Act_AuthenticateAccount.this)) {
                            registerUser();
                            // Returning false leaves the editor action unconsumed, so the default
                            // IME handling still runs after the request starts.
                            return false;
                        } else {
                            msg = getString(R.string.error_internet);
                        }
                    } else {
                        // An empty submission also disables the button, keeping it in step with
                        // the TextWatcher rule.
                        sendOtpButton.setEnabled(false);
                        msg = "verificationcodemessage";
                    }
                    // Reached only when no request was sent, with either the no-internet message
                    // or the key string.
                    GlobalContext.showToast(msg);
                }
                return false;
            }
        });
        resendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(Act_AuthenticateAccount.this)) {
                    // The resend control stays disabled until one of authenticateUser's callbacks
                    // re-enables it. This blocks repeat taps while that request is running.
                    resendButton.setEnabled(false);
                    authenticateUser();
                } else {
                    GlobalContext.showToast(getString(R.string.error_internet));
                }
            }
        });

        sendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String msg = "";
                otp = otpEditText.getText().toString();

                // Like the editor action, a click checks only for non-empty text. A button enabled
                // by the watcher already implies at least four characters.
                if (otpEditText.getText() != null && otpEditText.getText().toString().length() > 0) {
                    if (NetworkUtils.isNetworkAvailable(Act_AuthenticateAccount.this)) {
                        registerUser();
                        return;
                    } else {
                        msg = getString(R.string.error_internet);
                    }
                } else {
                    msg = "verificationcodemessage";
                }
                GlobalContext.showToast(msg);
            }
        });
        // The shared typeface from GlobalContext is applied after the listeners, and only to the
        // code field.
        otpEditText.setTypeface(GlobalContext.getInstance().getTypeface());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart rather than onCreate, so the reference is refreshed each time the
        // activity becomes visible again.
        instance = this;
    }

    /**
     * Filling the field triggers the TextWatcher, so a code of four or more characters enables
     * verify. The request still waits for the user to submit. If the views are not yet inflated,
     * the code is dropped.
     */
    public void setOtpFromSms(String otp) {
        Log.e("SMS DATA1=", "OTP received");
        if (otpEditText != null) {
            Log.e("SMS DATA2=", "OTP set");
            otpEditText.setText(otp);
        }
    }

    /**
     * Clears stored societies, then requests the list. The two request shapes differ by user type.
     * Type 2 sends only MobileNo. Every other type sends the token, the language and pUserType
     * "2".
     */
    private void fetchSocietyList() {
        appDatabase.clearSociety();
        try {
            JSONObject post = new JSONObject();

            String paramName = "MobileNo";
            String paramValue;
            // paramName starts as "MobileNo". For non-type-2 users it is switched to "pUserType",
            // so the put after this branch writes pUserType=2 instead of a mobile number.
            if (globalContext.getUserType() == 2) {
                paramValue = AppPreferences.getStringOrDefault("MobileNo", "");
            } else {
                post.put("pTokenNo", AppPreferences.getStringValue("Token"));
                post.put("pLang", getLanguageName());
                paramName = "pUserType";
                paramValue = "2";
            }
            post.put(paramName, paramValue);
            callApi(post, false, "GetSocietyList", TAG, new ApiCallback() {
                @Override
                public void onSuccess(boolean status, JSONObject data) {
                    try {
                        // The two callbacks expect different field names. This one maps
                        // Mandlicode, MandliName and MilkType, while onResult maps SocietyCode and
                        // SocietyName.
                        JSONArray AccountDetails = data.getJSONArray("Data");
                        if (AccountDetails != null && AccountDetails.length() > 0) {
                            for (int i = 0; i < AccountDetails.length(); i++) {
                                JSONObject obj = AccountDetails.getJSONObject(i);
                                if (!GlobalContext.getInstance().isSupported()) {
                                    societies.add(new Society(obj.getString("Mandlicode"), obj.getString("MandliName"), obj.getString("SocietyId"), obj.getString("MilkType")));
                                    // Written on every iteration, but always from
                                    // societies.get(0), so the stored milk type is that of the
                                    // first society in the list.
                                    AppPreferences.putStringValue("pref_milk_type", societies.get(0).getMilkType());
                                } else {
                                    societies.add(new Society(obj.getString("Mandlicode"), obj.getString("MandliName"), obj.getString("SocietyId"), ""));
                                }
                            }
                            appDatabase.insertSocieties(societies);
                            // The first society becomes the default selection. For example, id
                            // "12" and name "North" give "society" = "12-North", its code goes to
                            // society_id, and the index is set to 0.
                            AppPreferences.putStringValue("society", societies.get(0).getSocietyId() + "-" + societies.get(0).getMandliName());
                            AppPreferences.putStringValue("society_id", societies.get(0).getMandliCode());
                            AppPreferences.putIntValue("society_index", 0);
                        }
                        // Runs even when Data is empty, so the home screen opens with no society
                        // stored. Any exception in parsing skips openHomeScreen and leaves the
                        // user on this screen.
                        AppPreferences.putBooleanValue("isNoti", false);
                        openHomeScreen();
                    } catch (Exception ex) {
                        GlobalContext.getInstance().onSuccess(" Error=", "" + ex.toString());
                        GlobalContext.getInstance().onFailure(ex);
                    }
                }

                @Override
                public void onResult(boolean status, JSONObject data) {
                    try {
                        JSONArray AccountDetails = data.getJSONArray("Data");
                        if (AccountDetails != null && AccountDetails.length() > 0) {
                            for (int i = 0; i < AccountDetails.length(); i++) {
                                JSONObject obj = AccountDetails.getJSONObject(i);
                                // In this response shape, SocietyCode fills the code slot and
                                // SocietyName the name slot of Society. No milk type is recorded.
                                societies.add(new Society(obj.getString("SocietyCode"), obj.getString("SocietyName"), obj.getString("SocietyId"), ""));
                            }
                            appDatabase.insertSocieties(societies);
                            AppPreferences.putStringValue("society", societies.get(0).getSocietyId() + "-" + societies.get(0).getMandliName());
                            // Only this response shape also stores the first society's id under
                            // PREF_SOCIETY_CODE.
                            AppPreferences.putStringValue("PREF_SOCIETY_CODE", societies.get(0).getSocietyId());
                            AppPreferences.putStringValue("society_id", societies.get(0).getMandliCode());
                            AppPreferences.putIntValue("society_index", 0);
                        }
                        AppPreferences.putBooleanValue("isNoti", false);
                        openHomeScreen();
                    } catch (Exception ex) {
                        GlobalContext.getInstance().onSuccess(" Error=", "" + ex.toString());
                        GlobalContext.getInstance().onFailure(ex);
                    }
                }
            });
        } catch (Exception ex) {
            GlobalContext.getInstance().onSuccess(" Error=", "" + ex.toString());
            GlobalContext.getInstance().onFailure(ex);
        }
    }

    private void openHomeScreen() {
        // Marks the push id as synced before leaving this screen.
        FcmPreferences.putBoolean("PREF_FCM_ID_SYNC", true);
        Intent intent = new Intent(Act_AuthenticateAccount.this,
                MainActivity.class);
        // setFlags replaces any existing flags. NEW_TASK with CLEAR_TASK then empties the back
        // stack, so Back from MainActivity cannot return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Stored societies are cleared before the request is sent. fetchSocietyList clears them again
     * once registration succeeds.
     */
    private void registerUser() {
        appDatabase.clearSociety();
        try {
            JSONObject post = new JSONObject();
            String url;
            // User type 2 posts MobileNo, DeviceId and Otp to RegisterMobileNo. Other types post
            // p-prefixed fields, including the stored DeviceId, to RegisterUser_V1.
            if (globalContext.getUserType() == 2) {
                url = "RegisterMobileNo";
                post.put("MobileNo", AppPreferences.getStringOrDefault("MobileNo", ""));
                try {
                    // The value comes from Settings.Secure ANDROID_ID. If reading it throws, the
                    // error is reported and a fixed string is sent instead.
                    post.put("DeviceId", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception ex) {
                    GlobalContext.getInstance().onSuccess(" Error=", "" + ex.toString());
                    GlobalContext.getInstance().onFailure(ex);
                    post.put("DeviceId", "XXXXXXXXXX");
                }
                post.put("Otp", otp);
            } else {
                url = "RegisterUser_V1";
                post.put("pLang", getLanguageName());
                post.put("pUserType", "2");
                post.put("pOSType", "0");
                post.put("pMobileNo", AppPreferences.getStringOrDefault("MobileNo", ""));
                post.put("pDeviceId", AppPreferences.getStringOrDefault("DeviceId", ""));
                post.put("pOTP", otp);
            }
            callApi(post, false, url, TAG, new ApiCallback() {
                @Override
                public void onSuccess(boolean status, JSONObject data) {
                    try {
                        // This shape holds Token at the top level and UserName in the first Data
                        // element. Either callback then calls fetchSocietyList, giving the order
                        // registration, society list, home screen.
                        AppPreferences.putStringValue("Token", data.getString("Token"));
                        AppPreferences.putStringValue("UserName", data.getJSONArray("Data").getJSONObject(0).getString("UserName"));
                        fetchSocietyList();
                    } catch (Exception ex) {
                        GlobalContext.getInstance().onSuccess(" Error=", "" + ex.toString());
                        GlobalContext.getInstance().onFailure(ex);
                    }
                }

                @Override
                public void onResult(boolean status, JSONObject data) {
                    try {
                        // This shape holds Token and UserName inside the first Data element.
                        JSONObject obj = data.getJSONArray("Data").getJSONObject(0);
                        AppPreferences.putStringValue("Token", obj.getString("Token"));
                        AppPreferences.putStringValue("UserName", obj.getString("UserName"));


                        // optInt and optString fall back to 0 and "" when a company field is
                        // missing, so these lines do not throw. String concatenation turns the
                        // ints into strings.
                        AppPreferences.putStringValue("PREF_COMPANY_ID", "" + obj.optInt("CompanyId", 0));
                        AppPreferences.putStringValue("PREF_COMPANY_CODE", "" + obj.optString("CompanyCode", ""));
                        AppPreferences.putStringValue("PREF_COMPANY_CRMUnionId", "" + obj.optInt("CRMUnionId", 0));

                        fetchSocietyList();
                    } catch (Exception ex) {
                        GlobalContext.getInstance().onSuccess(" Error=", "" + ex.toString());
                        GlobalContext.getInstance().onFailure(ex);
                    }
                }
            });
        } catch (Exception ex) {
            GlobalContext.getInstance().onSuccess(" Error=", "" + ex.toString());
            GlobalContext.getInstance().onFailure(ex);
        }
    }

    /**
     * Gathers screen size and the push id before building a request, whose shape depends on the
     * user type just as in registerUser.
     */
    private void authenticateUser() {
        String deviceId = "XXXXXXXXXXXXXXXX";
        FcmPreferences.init(Act_AuthenticateAccount.this);
        int width = 0;
        int height = 0;
        // Below HONEYCOMB_MR2 width and height stay 0, so the resolution is sent as "0 * 0". From
        // JELLY_BEAN_MR1, getRealSize includes the system bars, while getSize excludes them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(size);
            } else {
                display.getSize(size);
            }
            width = size.x;
            height = size.y;
        }

        try {
            try {
                // FcmPreferences.init must run before this read. If no push id is stored, the
                // fixed default from the start of the method is sent.
                deviceId = FcmPreferences.getString("fcmId", "XXXXXXXXXXXXXXXX");
            } catch (Exception ex) {
                GlobalContext.getInstance().onSuccess(" Error=", "" + ex.toString());
                GlobalContext.getInstance().onFailure(ex);
            }

            JSONObject post = new JSONObject();
            String url;

            // Type 2 posts to ValidateMobileNo with the push id and ANDROID_ID. Other types post
            // to AuthenticateUser with the device, OS, operator, model and app details below.
            if (globalContext.getUserType() == 2) {
                post.put("MobileNo", AppPreferences.getStringOrDefault("MobileNo", ""));
                post.put("pushnotificationid", deviceId);
                try {
                    post.put("DeviceId", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception ex) {
                    GlobalContext.getInstance().onSuccess(" Error=", "" + ex.toString());
                    GlobalContext.getInstance().onFailure(ex);
                    post.put("DeviceId", "XXXXXXXXXX");
                }
                url = "ValidateMobileNo";
            } else {
                post.put("pMobileNo", AppPreferences.getStringOrDefault("MobileNo", ""));
                post.put("pUserType", "2");
                post.put("pOSType", "0");
                post.put("pDeviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                post.put("pGCMId", deviceId);
                post.put("pOSVersion", "" + Build.VERSION.RELEASE);

                TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                post.put("pOperator", mTelephonyManager.getNetworkOperatorName());

                try {
                    // The telephony device id is read only when READ_PHONE_STATE is granted.
                    // Otherwise, or if the call throws, a fixed string is posted, so the request
                    // is still sent.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        post.put("pIMEI", "" + mTelephonyManager.getDeviceId());
                    } else {
                        post.put("pIMEI", "XXXXXXXXXX");
                    }

                } catch (Exception ex) {
                    GlobalContext.getInstance().onSuccess(" Error=", "" + ex.toString());
                    GlobalContext.getInstance().onFailure(ex);
                    post.put("pIMEI", "XXXXXXXXXX");
                }

                post.put("pModel", Build.MODEL);
                // Sent as width, space-star-space, height, for example "1080 * 2340".
                post.put("pScreenResolution", width + " * " + height);
                post.put("pAppVersion", "" + globalContext.getVersionName(this));
                post.put("pLang", getLanguageName());
                url = "AuthenticateUser";
            }
            callApi(post, false, url, TAG, new ApiCallback() {
                @Override
                public void onSuccess(boolean status, JSONObject data) {
                    // This callback only re-enables resend. onResult also stores the APIKey and
                    // APISecret returned under Data.
                    resendButton.setEnabled(true);
                }

                @Override
                public void onResult(boolean status, JSONObject data) {
                    try {
                        JSONObject dataObject = data.getJSONObject("Data");
                        AppPreferences.putStringValue("APIKey", dataObject.getString("APIKey"));
                        AppPreferences.putStringValue("APISecret", dataObject.getString("APISecret"));
                    } catch (JSONException e) {
                        GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
                        GlobalContext.getInstance().onFailure(e);
                    }
                    // Resend is re-enabled even when reading the keys fails, because the
                    // JSONException is caught above.
                    resendButton.setEnabled(true);
                }
            });
        } catch (Exception ex) {
            GlobalContext.getInstance().onSuccess(" Error=", "" + ex.toString());
            GlobalContext.getInstance().onFailure(ex);
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens RegisterActivity and finishes this screen instead of returning to whatever
        // activity lies beneath it.
        Intent intent = new Intent(Act_AuthenticateAccount.this, RegisterActivity.class);
        startActivity(intent);
        finish();
    }
}
