/*
 * Application subclass that keeps a static instance for app-wide access and gathers shared
 * helpers: per-language fonts, localized strings from DataRepository, a single on-screen toast,
 * preference-backed settings, a lazily created Volley queue and a signed auth token. onCreate must
 * run before any static helper that touches instance. It also creates the RequestSigner and gives
 * AndroidNetworking an OkHttpClient whose certificate checks defer to the system trust store and
 * whose hostnames must pass TrustedHostnameVerifier. The language comes from the "LanguageId"
 * entry, read from the "VDCSApp" shared preferences or through AppPreferences, and it decides both
 * the font and the text lookup.
 */
package com.renvenix.vdcs.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.Volley;
import com.androidnetworking.AndroidNetworking;
import com.renvenix.vdcs.activity.BaseActivity;
import com.renvenix.vdcs.uc.AppButton;
import com.renvenix.vdcs.uc.AppEditText;
import com.renvenix.vdcs.uc.AppRadioButton;
import com.renvenix.vdcs.uc.AppText;

import app.db.DataRepository;

import okhttp3.OkHttpClient;

import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class GlobalContext extends Application {

    /**
     * Holds the toast most recently shown by showToast, so the next call can cancel it first.
     */
    public static Toast toast;
    public static final String TAG = GlobalContext.class.getSimpleName();
    /**
     * Assigned in onCreate; until then getInstance returns null, and helpers that dereference it
     * must not run earlier.
     */
    private static GlobalContext instance;
    private RequestQueue requestQueue;
    /**
     * Stays null if its construction throws in onCreate, in which case buildAuthToken uses "NA" as
     * the signature.
     */
    private RequestSigner requestSigner;
    /**
     * Holds whichever activity last called setCurrentActivity.
     */
    private BaseActivity currentActivity;

    /**
     * Reads "LanguageId" with an empty default. Only "2" and "3" change the font, to gujrati.ttf
     * and hindi.ttf; any other value leaves the button's current typeface. These asset names
     * differ from the prompt*.ttf files used by the App* widgets.
     */
    public static void setButtonFont(Context context, Button button) {
        SharedPreferences prefs = context.getSharedPreferences("VDCSApp", Context.MODE_PRIVATE);
        String LanguageId = prefs.getString("LanguageId", "");

        if (LanguageId.equalsIgnoreCase("2")) {
            button.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/gujrati.ttf"));
        } else if (LanguageId.equalsIgnoreCase("3")) {
            button.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/hindi.ttf"));
        }
    }

    /**
     * Same selection as setButtonFont, applied to any TextView.
     */
    public static void setTextViewFont(Context context, TextView view) {
        SharedPreferences prefs = context.getSharedPreferences("VDCSApp", Context.MODE_PRIVATE);
        String LanguageId = prefs.getString("LanguageId", "");

        if (LanguageId.equalsIgnoreCase("2")) {
            view.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/gujrati.ttf"));
        } else if (LanguageId.equalsIgnoreCase("3")) {
            view.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/hindi.ttf"));
        }
    }

    /**
     * Same rule again for AppText, which overwrites the typeface that AppText chose during
     * inflation.
     */
    public static void setAppTextFont(Context context, AppText view) {
        SharedPreferences prefs = context.getSharedPreferences("VDCSApp", Context.MODE_PRIVATE);
        String LanguageId = prefs.getString("LanguageId", "");

        if (LanguageId.equalsIgnoreCase("2")) {
            view.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/gujrati.ttf"));
        } else if (LanguageId.equalsIgnoreCase("3")) {
            view.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/hindi.ttf"));
        }
    }

    /**
     * The language id is passed in rather than read from preferences. Only "2" sets a font; every
     * other id leaves the button unchanged.
     */
    public static void setRadioButtonFont(String LanguageId, Context context, AppRadioButton button) {
        if (LanguageId.equalsIgnoreCase("2")) {
            button.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/gujrati.ttf"));
        }
    }

    private void readMacAddress() {
        try {
            WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            String mac = wifiInfo.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error=", e.toString());
        }
    }

    /**
     * Builds a white-on-black TextView as a custom toast view, centered on screen and shown for
     * the short duration. The argument is used as a key into DataRepository's culture text, not as
     * an Android resource id.
     */
    public static void showToast(String msgResId) {

        Context context = GlobalContext.getInstance();
        TextView tv = new TextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        tv.setLayoutParams(layoutParams);
        // localizeTextView also sets a typeface, but the branch below replaces it, so "3" ends up
        // with hindi.ttf here even though localizeTextView would give regular.ttf.
        String localmessage = localizeTextView(msgResId, context, tv);
        tv.setText(localmessage);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(10, 10, 10, 10);
        tv.setBackgroundColor(context.getResources().getColor(android.R.color.black));

        final String LanguageId = instance.getSharedPreferences("VDCSApp", Context.MODE_PRIVATE).getString("LanguageId", "");
        if (LanguageId.equalsIgnoreCase("2")) {
            tv.setTypeface(Typeface.createFromAsset(instance.getAssets(), "fonts/gujrati.ttf"));
        } else if (LanguageId.equalsIgnoreCase("3")) {
            tv.setTypeface(Typeface.createFromAsset(instance.getAssets(), "fonts/hindi.ttf"));
        } else {
            tv.setTypeface(Typeface.createFromAsset(instance.getAssets(), "fonts/regular.ttf"));
        }

        // Cancelling the previous toast makes a new message replace the one on screen instead of
        // queuing behind it.
        if (toast != null) {
            toast.cancel();
        }
        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(tv);
        toast.show();

    }

    public static String withHttpPrefix(String url) {

        if (url != null && url.length() > 0) {
            return (url.startsWith("http") ? url : "http://" + url);
        } else {
            return "";
        }
    }

    /**
     * Looks up the text without touching any view. Integer.parseInt throws NumberFormatException
     * if the stored id is not numeric.
     */
    public static String getLocalizedString(String resKey, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("VDCSApp", Context.MODE_PRIVATE);
        // Defaults to "1" when no language is stored, as the localize* helpers below do.
        String LanguageId = sharedPreferences.getString("LanguageId", "1");
        DataRepository dataRepository = DataRepository.getInstance(context);
        return dataRepository.getCultureText(Integer.parseInt(LanguageId), resKey);

    }

    /**
     * Sets gujrati.ttf for "2" and regular.ttf for every other id, including "3". It then returns
     * the culture text for the key, leaving the caller to set it on the view. Fonts are loaded
     * from instance's assets, so onCreate must already have run.
     */
    public static String localizeTextView(String resKey, Context context, TextView view) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("VDCSApp", Context.MODE_PRIVATE);
        String LanguageId = sharedPreferences.getString("LanguageId", "1");
        if (LanguageId.equalsIgnoreCase("2")) {
            view.setTypeface(Typeface.createFromAsset(instance.getAssets(), "fonts/gujrati.ttf"));
        } else {
            view.setTypeface(Typeface.createFromAsset(instance.getAssets(), "fonts/regular.ttf"));
        }

        DataRepository dataRepository = DataRepository.getInstance(context);
        return dataRepository.getCultureText(Integer.parseInt(LanguageId), resKey);

    }

    /**
     * Same font rule and lookup as localizeTextView, for an AppButton.
     */
    public static String localizeButton(String resKey, Context context, AppButton button) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("VDCSApp", Context.MODE_PRIVATE);
        String LanguageId = sharedPreferences.getString("LanguageId", "1");
        if (LanguageId.equalsIgnoreCase("2")) {
            button.setTypeface(Typeface.createFromAsset(instance.getAssets(), "fonts/gujrati.ttf"));
        } else {
            button.setTypeface(Typeface.createFromAsset(instance.getAssets(), "fonts/regular.ttf"));
        }
        DataRepository dataRepository = DataRepository.getInstance(context);
        return dataRepository.getCultureText(Integer.parseInt(LanguageId), resKey);

    }

    /**
     * Same font rule and lookup as localizeTextView, for an AppEditText.
     */
    public static String localizeEditText(String resKey, Context context, AppEditText view) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("VDCSApp", Context.MODE_PRIVATE);
        String LanguageId = sharedPreferences.getString("LanguageId", "1");
        if (LanguageId.equalsIgnoreCase("2")) {
            view.setTypeface(Typeface.createFromAsset(instance.getAssets(), "fonts/gujrati.ttf"));
        } else {
            view.setTypeface(Typeface.createFromAsset(instance.getAssets(), "fonts/regular.ttf"));
        }
        DataRepository dataRepository = DataRepository.getInstance(context);
        return dataRepository.getCultureText(Integer.parseInt(LanguageId), resKey);

    }

    /**
     * Same font rule and lookup as localizeTextView, for an AppText.
     */
    public static String localizeText(String resKey, Context context, AppText view) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("VDCSApp", Context.MODE_PRIVATE);
        String LanguageId = sharedPreferences.getString("LanguageId", "1");
        if (LanguageId.equalsIgnoreCase("2")) {
            view.setTypeface(Typeface.createFromAsset(instance.getAssets(), "fonts/gujrati.ttf"));
        } else {
            view.setTypeface(Typeface.createFromAsset(instance.getAssets(), "fonts/regular.ttf"));
        }
        DataRepository dataRepository = DataRepository.getInstance(context);
        return dataRepository.getCultureText(Integer.parseInt(LanguageId), resKey);

    }

    /**
     * The lock only guards the read of the static field, and the result is null before onCreate.
     */
    public static synchronized GlobalContext getInstance() {
        return instance;
    }

    /**
     * Builds the client handed to AndroidNetworking, with certificate validation delegated to the
     * platform's default X509 trust manager and a hostname allow-list on top.
     */
    private static OkHttpClient createHttpClient() {

        try {

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificates,
            // and its first manager is taken as the X509 one.
            trustManagerFactory.init((KeyStore) null);
            final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            // Trust manager that validates certificate chains against the system's trusted CAs
            final TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    // Any failure from the default manager, checked or unchecked, is rethrown as
                    // CertificateException, so the handshake is rejected.
                    try {
                        defaultTrustManager.checkServerTrusted(chain, authType);
                    } catch (Exception e) {
                        throw new CertificateException("Server Certificate not valid or trusted.");
                    }
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    try {
                        defaultTrustManager.checkClientTrusted(chain, authType);
                    } catch (Exception e) {
                        throw new CertificateException("Client Certificate not valid or trusted.");
                    }
                }
            }
            };

            // The same wrapper instance is passed to the OkHttp builder below, because OkHttp
            // needs the trust manager the socket factory was initialised with.
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new java.security.SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
            // Hostnames must also appear in TrustedHostnameVerifier's list and pass the default
            // verifier.
            builder.hostnameVerifier(new TrustedHostnameVerifier());
            // Connect, read and write each time out after 30 seconds.
            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            builder.writeTimeout(30, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();

            return client;
        } catch (Exception e) {
            // Any setup failure escapes as a RuntimeException from onCreate.
            throw new RuntimeException(e);
        }


    }

    public void onSuccess(String class_name, String result) {

    }

    public void onFailure(Exception ex) {

    }

    /**
     * The save* methods write straight to AppPreferences under the fixed keys their getters read
     * back: "about_us", "host_name" (also read by TrustedHostnameVerifier), "Token", "url" and
     * "user_type".
     */
    public void saveAboutUs(String value) {
        AppPreferences.putStringValue("about_us", value);
    }

    public void setCurrentActivity(BaseActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void saveHostName(String value) {
        AppPreferences.putStringValue("host_name", value);
    }

    public void saveToken(String token) {
        AppPreferences.putStringValue("Token", token);
    }

    public void saveUrl(String baseUrl) {
        AppPreferences.putStringValue("url", baseUrl);
    }

    public void saveUserType(int value) {
        AppPreferences.putIntValue("user_type", value);
    }

    /**
     * Any parse failure, including null input, yields 0, so "abc" gives 0.0 and a result of 0 can
     * mean either a real zero or bad input.
     */
    public double parseDoubleSafe(String str) {
        try {
            return Double.parseDouble(str);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Decimals are rejected by parseInt, so "12.5" returns 0, as do null and out-of-range values.
     */
    public int parseIntSafe(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * The tag lets a group of requests be cancelled later through the queue, and the queue is
     * created on first use.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Always gives two decimals with HALF_UP rounding and at least one integer digit. For example,
     * 0.125 gives "0.13", 0.5 gives "0.50" and 2 gives "2.00".
     */
    public String formatPrice(double price) {
        try {
            DecimalFormat df = new DecimalFormat("#0.00");
            df.setRoundingMode(RoundingMode.HALF_UP);
            return df.format(price);
        } catch (Exception e) {
            return "0.00";
        }
    }

    /**
     * Now as "MM-dd-yyyy HH:mm:ss" at the fixed +05:30 offset DateFormatter uses.
     */
    public String getCurrentDateTime() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
        return formatter.format(new Date());
    }

    /**
     * Defaults to an empty string when unset; buildAuthToken passes this value to the signer.
     */
    public String getApiKey() {

        return AppPreferences.getStringOrDefault("APIKey", "");
    }

    public String getApiSecret() {

        return AppPreferences.getStringOrDefault("APISecret", "");
    }

    public String getAboutUsUrl() {

        return withHttpPrefix(AppPreferences.getStringOrDefault("about_us", ""));
    }

    /**
     * The app's own package should always resolve. If it does not, the lookup error is wrapped in
     * a RuntimeException rather than returned as a code.
     */
    public int getVersionCode(Context context) {

        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("Error=", e.toString());
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public String getVersionName(Context context) {

        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("Error=", e.toString());
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Joins the token, Android ID, a fresh random UUID and the signature with ':' and
     * Base64-encodes the UTF-8 bytes without line wrapping. Because of the UUID, every call yields
     * a different value; for example, the parts "t", "a1", u and s encode "t:a1:u:s". Any
     * exception is logged and "" is returned.
     */
    public String buildAuthToken() {
        try {

            String uuid = UUID.randomUUID().toString();
            String androidId = getAndroidId();
            String signature = this.requestSigner != null ? this.requestSigner.signRequest(getApiSecret(), getApiKey(), androidId, uuid) : "NA";
            String data = getToken() + ":" + androidId + ":" + uuid + ":" + signature;
            return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Error=", ex.toString());
        }
        return "";
    }

    public BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * The context whose connectivity is checked before an offline alert is shown.
     */
    public Context getAlertContext() {
        return this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A builder with nothing enabled installs a VM policy that performs no checks, replacing
        // any policy set before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // Assigned before the signer and HTTP client are created, so static helpers work for the
        // rest of startup.
        instance = this;
        try {
            // A failure here is logged and leaves requestSigner null instead of stopping startup.
            this.requestSigner = new RequestSigner();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Error=", ex.toString());
        }
        readMacAddress();
        AndroidNetworking.initialize(this, createHttpClient());

    }

    public String getAndroidId() {
        // This value is returned only if the lookup throws.
        String androidId = "XXXXXXXX";
        try {
            androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Error=", ex.toString());
        }
        return androidId;
    }

    /**
     * Uses the application context so the queue holds no activity, and reuses the one queue after
     * the first call.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;

    }

    /**
     * Uses the same font rule as the App* widgets; when no language is stored, the "1" default
     * falls through to regular.ttf.
     */
    public Typeface getTypeface() {
        Typeface tf;
        final String LanguageId = AppPreferences.getStringOrDefault("LanguageId", "1");
        if (LanguageId.equalsIgnoreCase("2")) {
            tf = Typeface.createFromAsset(getAssets(), "fonts/promptgu.ttf");
        } else if (LanguageId.equalsIgnoreCase("3")) {
            tf = Typeface.createFromAsset(getAssets(), "fonts/prompthi.ttf");
        } else {
            tf = Typeface.createFromAsset(getAssets(), "fonts/regular.ttf");
        }

        return tf;
    }

    /**
     * Returns "1" when unset, matching the default used by the localize helpers.
     */
    public String getLanguageId() {
        return AppPreferences.getStringOrDefault("LanguageId", "1");
    }

    public String getToken() {

        return AppPreferences.getStringOrDefault("Token", "");
    }

    public String getUrl() {

        return withHttpPrefix(AppPreferences.getStringOrDefault("url", ""));
    }

    /**
     * Returns 2 when no user type has been saved.
     */
    public int getUserType() {

        return AppPreferences.getIntValue("user_type", 2);
    }

    public boolean isSupported() {
        return true;
    }

    public boolean isPrimaryUser() {

        // Only a stored value of 1 counts as primary, and when nothing is saved the default of 1
        // makes this true.
        return AppPreferences.getIntValue("user_type", 1) == 1;
    }
}
