/*
 * Base fragment for dashboard screens. It sends JSON POST requests through AndroidNetworking,
 * shows a loading dialog while each one runs, and routes each reply to the ApiCallback passed with
 * it. Replies branch on user type: type 2 reads a status code and calls onResult, other types read
 * Status.SC and call onSuccess, and session-end codes blank the stored token and restart at the
 * language screen. On top of this it builds a filter dialog whose Go button hands a Record to a
 * ResultCallback, two line-chart dialogs of six days of fat, SNF and quantity, an update prompt
 * and notification read and count calls. The shared filter field links them: the graph requests
 * take their date and shift from it, and the filter dialog restores its choices from it.
 */
package app.dashboard;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import app.db.DataRepository;
import app.event.KeyValue;
import app.event.Permissions;
import app.event.Record;
import app.event.Sample;
import app.event.Society;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.renvenix.vdcs.R;
import com.renvenix.vdcs.activity.Act_Select_language;
import com.renvenix.vdcs.activity.BaseActivity;
import com.renvenix.vdcs.activity.MainActivity;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.AssetUtils;
import com.renvenix.vdcs.utils.GlobalContext;
import com.renvenix.vdcs.utils.LoadingDialog;
import com.renvenix.vdcs.utils.NetworkUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardFragment extends Fragment {

    private static final String TAG = DashboardFragment.class.getSimpleName();

    public int offset = 0;
    public int pageSize = 10;
    /**
     * Marker the filter date text must contain before Go accepts it, and that the date picker
     * checks to decide whether to seed from the shown text; any date written as dd-MMM-yyyy
     * contains it.
     */
    public String placeholder = "-";
    /**
     * Pattern the date picker writes into the date view; it matches the dd-MMM-yyyy pattern that
     * showFilterDialog, showDatePicker's bounds and isDateWithinRange parse.
     */
    public String dateFormat = "dd-MMM-yyyy";

    /**
     * Each dialog field is checked before a new dialog is built, so a tap while one is showing
     * returns early; onDestroy dismisses and clears four of them.
     */
    public Dialog filterDialog;
    public Dialog graphDialog;
    public Dialog infoDialog;
    public DatePickerDialog datePickerDialog;
    /**
     * Last applied filter. When non-null, showFilterDialog restores its choices from it, and both
     * graph methods read the request date from note and the shift from name. If it is null there,
     * the graph request throws inside its try block and the dialog opens with its progress view
     * and no data.
     */
    public Record filter;

    //API Resposne Callback
    BaseActivity.ApiCallback responseListener;

    /**
     * Host activity, cast in onCreate; the society getters delegate to it and session expiry
     * finishes it.
     */
    public BaseActivity baseActivity;
    Context context;
    /**
     * Shared GlobalContext; supplies the base URL and the user type that request bodies, headers
     * and reply handling all branch on.
     */
    GlobalContext appContext;
    /**
     * Repository obtained in onCreate from the application context.
     */
    DataRepository localStore;

    /**
     * Society key and value put into the applied Record. showFilterDialog resets it to an empty
     * pair, or to the restored filter's id and code, each time it opens.
     */
    KeyValue filterSociety = null;
    /**
     * Only one loading dialog is tracked; showProgress replaces it and dismissProgress hides it.
     */
    LoadingDialog progressDialog;
    public Dialog updateDialog;
    /**
     * Must be set through setMainActivity before showUpdateDialog, which closes its drawers.
     * setDialogWidth also reads its requested orientation.
     */
    public MainActivity mainActivity;
    /**
     * Position chosen in the operator spinner, updated on selection and again when Go is pressed.
     */
    int selectedIndex;

    /**
     * Posts the body unchanged to a fixed CRM base URL instead of appContext's, and hands the
     * reply to handleLegacyResponse. Unlike the other two senders it adds no user-type fields and
     * no version or Authorization headers. An exception while building is caught and reported, and
     * the listener then gets no call.
     */
    public void sendCrmRequest(JSONObject request, String url, String tag, BaseActivity.ApiCallback responseListener)
    {
        this.responseListener = responseListener;

        try
        {
            String serviceUrl = "https://crm.service.example/CRMAPI/" + url;

            if (progressDialog != null && progressDialog.isShowing()) {
                dismissProgress();
            }

            showProgress("", true);

            GlobalContext.getInstance().onSuccess("@API Url  - ", serviceUrl);
            GlobalContext.getInstance().onSuccess("@API Param  - ", "" + request.toString());

            ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(serviceUrl);
            Map<String, String> headers = new HashMap<>();
            headers.put("ContentType", "application/json");
            requestBuilder.addHeaders(headers);
            GlobalContext.getInstance().onSuccess("@API Header  - ", "" + headers.toString());
            requestBuilder.addJSONObjectBody(request);
            // The full URL is the AndroidNetworking tag, so requests to the same endpoint share a
            // tag for cancelling by tag.
            requestBuilder.setTag(serviceUrl);
            requestBuilder.setPriority(Priority.MEDIUM);
            // The request runs asynchronously. The callback is built now, so it captures the
            // listener stored at the top of this method.
            requestBuilder.build().getAsJSONObject(newLegacyResponseCallback());

        }
        catch (Exception e)
        {
            GlobalContext.getInstance().onSuccess("@API ERROR - :", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
            e.printStackTrace();
        }
    }

    /**
     * Posts to appContext's base URL plus url. For user type 2 the body gains platform, API
     * version, app type, app version name and language id, and the bearer header is added only
     * when isToken is true. For other types it gains pAppType (1 when GlobalContext reports
     * support, else 0) and the stored society id. The caller's JSONObject is changed in place, and
     * the reply goes through handleResponse.
     */
    public void sendRequest(JSONObject request, boolean isToken, String url, String tag, BaseActivity.ApiCallback responseListener)
    {
        this.responseListener = responseListener;

        try
        {
            String serviceUrl = appContext.getUrl() + url;

            if (appContext.getUserType() == 2)
            {
                request.put("APPPlatForm","3");
                request.put("ApiVersion", "1.0.1");
                request.put("AppType", "5");
                request.put("AppVersion", GlobalContext.getInstance().getVersionName(getActivity()));
                request.put("Cultureid", AppPreferences.getStringValue("LanguageId"));
            }
            else
            {
                request.put("pAppType", GlobalContext.getInstance().isSupported() ? "1" : "0");
                request.put("pSocietyid", AppPreferences.getStringValue("society_id"));
            }

            // No dismiss check is needed first: showProgress already closes any dialog it still
            // tracks.
            showProgress("", true);

            GlobalContext.getInstance().onSuccess("@API Url  - ", serviceUrl);
            GlobalContext.getInstance().onSuccess("@API Param  - ", "" + request.toString());

            ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(serviceUrl);
            Map<String, String> headers = new HashMap<>();
            headers.put("ContentType", "application/json");
            headers.put("X-ApiVersion", "1.0.1");
            headers.put("Accept", "1.0.1");

            if (appContext.getUserType() == 2 && isToken) {
                headers.put("Authorization", "Bearer " + GlobalContext.getInstance().buildAuthToken());
            }

            requestBuilder.addHeaders(headers);
            GlobalContext.getInstance().onSuccess("@API Header  - ", "" + headers.toString());
            requestBuilder.addJSONObjectBody(request);
            requestBuilder.setTag(serviceUrl);
            requestBuilder.setPriority(Priority.MEDIUM);
            requestBuilder.build().getAsJSONObject(newResponseCallback());

        }
        catch (Exception e)
        {
            // If building fails, the loading dialog just opened is closed and the listener is
            // never called.
            dismissProgress();
            GlobalContext.getInstance().onSuccess("@API ERROR - :", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    /**
     * Same path as sendRequest, except that user type 2 adds only SocietyId and Cultureid to the
     * body and always gets the bearer header. Both graph dialogs send through here.
     */
    public void sendSecureRequest(JSONObject request, String url, String tag, BaseActivity.ApiCallback responseListener)
    {
        this.responseListener = responseListener;

        try
        {
            String serviceUrl = appContext.getUrl() + url;

            if (appContext.getUserType() == 2) {
                request.put("SocietyId", AppPreferences.getStringValue("society_id"));
                request.put("Cultureid", AppPreferences.getStringValue("LanguageId"));
            } else {
                request.put("pAppType", GlobalContext.getInstance().isSupported() ? "1" : "0");
                request.put("pSocietyid", AppPreferences.getStringValue("society_id"));
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                dismissProgress();
            }

            showProgress("", true);

            GlobalContext.getInstance().onSuccess("@API Url  - ", serviceUrl);
            GlobalContext.getInstance().onSuccess("@API Param  - ", "" + request.toString());

            ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(serviceUrl);
            Map<String, String> headers = new HashMap<>();
            headers.put("ContentType", "application/json");
            headers.put("X-ApiVersion", "1.0.1");
            headers.put("Accept", "1.0.1");

            if (appContext.getUserType() == 2) {
                headers.put("Authorization", "Bearer " + GlobalContext.getInstance().buildAuthToken());
            }

            requestBuilder.addHeaders(headers);

            GlobalContext.getInstance().onSuccess("@API Header  - ", "" + headers.toString());
            requestBuilder.addJSONObjectBody(request);
            requestBuilder.setTag(serviceUrl);
            requestBuilder.setPriority(Priority.MEDIUM);
            requestBuilder.build().getAsJSONObject(newResponseCallback());

        }
        catch (Exception e)
        {
            GlobalContext.getInstance().onSuccess("@API ERROR - :", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds the listener for sendCrmRequest. On a network or HTTP error it closes the loading
     * dialog and reports the error code and detail, but the ApiCallback is not called, so callers
     * hear nothing of failures.
     */
    private JSONObjectRequestListener newLegacyResponseCallback()
    {
        final BaseActivity.ApiCallback listener = responseListener;
        return new JSONObjectRequestListener()
        {
            @Override
            public void onError(ANError error)
            {
                dismissProgress();
                GlobalContext.getInstance().onSuccess("@API ERROR Code - :", "" + error.getErrorCode() + "");
                GlobalContext.getInstance().onSuccess("@API ERROR Detail- :", "" + error.getErrorDetail() + "");
            }

            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    // The reply goes to the listener of its own request, not of a later one.
                    responseListener = listener;
                    handleLegacyResponse(response);
                }
                catch (Exception ex)
                {
                    GlobalContext.getInstance().onFailure(ex);
                }
            }
        };
    }

    /**
     * Counterpart of newLegacyResponseCallback for sendRequest and sendSecureRequest: replies go
     * to handleResponse, and errors likewise stop after closing the dialog.
     */
    private JSONObjectRequestListener newResponseCallback()
    {
        final BaseActivity.ApiCallback listener = responseListener;
        return new JSONObjectRequestListener()
        {
            @Override
            public void onError(ANError error)
            {
                dismissProgress();
                GlobalContext.getInstance().onSuccess("@API ERROR Code - :", "" + error.getErrorCode() + "");
                GlobalContext.getInstance().onSuccess("@API ERROR Detail- :", "" + error.getErrorDetail() + "");
            }

            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    // The reply goes to the listener of its own request, not of a later one.
                    responseListener = listener;
                    handleResponse(response);
                }
                catch (Exception ex)
                {
                    GlobalContext.getInstance().onFailure(ex);
                }
            }
        };
    }
    /**
     * Acts only for user type 2. Status and message come from the lowercase status and message
     * keys: 200 reports true to onResult and any other value reports false. A reply with no status
     * key counts as status 0 and fails. For other user types the reply is dropped once the dialog
     * closes, and no listener method runs.
     */
    public void handleLegacyResponse(JSONObject response)
    {
        GlobalContext.getInstance().onSuccess("@APIResponse -", response.toString());
        dismissProgress();
        if (response != null)
        {
            try
            {
                if (appContext.getUserType() == 2)
                {
                    int status = 0;
                    String message = "";
                    if (response.has("status")) {
                        status = response.getInt("status");
                        message = response.getString("message");
                    }
                    if (status == 200) {
                        if (responseListener != null) {
                            responseListener.onResult(true, response);
                        }
                    } else {
                        // Status 210 fails without a toast; every other failing status shows the
                        // server message first.
                        if (status != 210) {
                            GlobalContext.showToast(message);
                        }
                        if (responseListener != null) {
                            responseListener.onResult(false, response);
                        }
                    }
                }
            } catch (Exception ex) {
                GlobalContext.getInstance().onSuccess("@API ERROR - :", "" + ex.toString());
                GlobalContext.getInstance().onFailure(ex);
            }
        } else {
            GlobalContext.showToast("Please Try Again");
        }
    }
    /**
     * Dispatches a reply by user type and status. For type 2, StatusCode 200 calls onResult(true),
     * 1008, 1009 and 1020 end the session, and anything else toasts Message and calls
     * onResult(false). For other types, Status.SC 1 runs the optional version check and calls
     * onSuccess(true), SC 4 ends the session, and other codes toast Status.SM and call
     * onSuccess(false). A listener therefore needs onResult for type 2 and onSuccess for the rest.
     */
    public void handleResponse(JSONObject response)
    {
        GlobalContext.getInstance().onSuccess("@APIResponse -", response.toString());
        dismissProgress();
        if (response != null)
        {
            try
            {
                if (appContext.getUserType() == 2)
                {
                    int status = 0;
                    // If StatusCode is missing, status stays 0, so the reply fails and this
                    // placeholder text is what the failure toast shows.
                    String message = "message";
                    if (response.has("StatusCode"))
                    {
                        status = response.getInt("StatusCode");
                        message = response.getString("Message");
                    }
                    if (status == 200)
                    {
                        if (responseListener != null)
                        {
                            responseListener.onResult(true, response);
                        }
                    }
                    else if (status == 1008 || status == 1009 || status == 1020)
                    {
                        // Session end: the token preference is blanked, the language screen starts
                        // as a new cleared task without animation, and the host activity finishes.
                        // The listener is not called.
                        AppPreferences.putStringValue("Token", "");
                        Intent intent = new Intent(baseActivity, Act_Select_language.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        baseActivity.finish();
                    }
                    else
                    {
                        GlobalContext.showToast(message);
                        if (responseListener != null)
                        {
                            responseListener.onResult(false, response);
                        }
                    }
                }
                else
                {
                    // For these users a reply without a Status object throws; the catch reports it
                    // and the listener gets no call.
                    if (response.getJSONObject("Status").getInt("SC") == 1)
                    {
                        // The update check needs both Version and ConfigDays present and non-null,
                        // and runs before the listener is called.
                        if (!response.isNull("Version") && !response.isNull("ConfigDays"))
                        {
                            checkVersionUpdate(response.getString("Version"), response.getInt("ConfigDays"));
                        }

                        if (responseListener != null)
                        {
                            responseListener.onSuccess(true, response);
                        }
                    }
                    else
                    {
                        if (response.getJSONObject("Status").getInt("SC") == 4)
                        {
                            AppPreferences.putStringValue("Token", "");
                            Intent intent = new Intent(baseActivity, Act_Select_language.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            baseActivity.finish();
                        }
                        else
                        {
                            GlobalContext.showToast(response.getJSONObject("Status").getString("SM"));
                            if (responseListener != null)
                            {
                                responseListener.onSuccess(false, response);
                            }
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                GlobalContext.getInstance().onSuccess("@API ERROR - :", "" + ex.toString());
                GlobalContext.getInstance().onFailure(ex);
            }
        }
        else
        {
            GlobalContext.showToast("Please Try Again");
        }
    }

    /**
     * Returns false and shows the localized no-internet toast when NetworkUtils reports no
     * network; otherwise true.
     */
    public boolean checkInternet(Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            String message = getString(R.string.error_internet);
            GlobalContext.showToast(message);
            return false;
        }
        return true;
    }

    /**
     * These hooks have empty bodies and do nothing unless overridden.
     */
    public void onLoadFinished() {
    }

    public void onLoadStarted() {
    }

    public void onRefresh() {
    }

    public void onDataLoaded(Society society) {
    }

    /**
     * The society getters delegate to the host activity, so onCreate must have run before they are
     * used.
     */
    public String getSocietyCode() {
        return baseActivity.getSocietyCode();
    }

    public String getSocietyName() {
        return baseActivity.getSocietyName();
    }

    // The CRM union id, sent as UnionId.
    public String getCompanyUnionId() {
        return baseActivity.getCompanyUnionId();
    }

    public String getSocietyId()
    {
        return baseActivity.getSocietyId();
    }

    /**
     * Compares versions part by part as integers, a missing part counting as 0. Installed 1.2.3
     * against server 1.3: 2 < 3, so an update is offered; installed 1.10 is newer than server 1.9.
     * Returns true whenever the server version is newer, whether or not a dialog opened.
     */
    protected boolean checkVersionUpdate(String serverVersion, int days)
    {
        try
        {
            // The installed version is the app's version name; both strings are split on literal
            // dots.
            String[] installedParts = GlobalContext.getInstance().getVersionName(getActivity()).split("\\.");
            String[] serverParts = serverVersion.split("\\.");

            // Compare part by part, the shorter version padded with zero parts
            int compare = 0;
            // The loop stops at the first unequal part, so installed 1.10.5 against server 1.9.9
            // is decided by 10 > 9 and the later parts are never read.
            for (int i = 0; compare == 0 && i < Math.max(installedParts.length, serverParts.length); i++)
            {
                compare = Integer.compare(i < installedParts.length ? Integer.parseInt(installedParts[i]) : 0,
                        i < serverParts.length ? Integer.parseInt(serverParts[i]) : 0);
            }

            // A part that is no number makes parseInt throw. The catch then returns false and no
            // dialog is shown.
            if (compare < 0)
            {
                // Holds the last ConfigDays value for which the optional prompt was shown;
                // defaults to 0.
                int count = AppPreferences.getIntValue("UPDATE_DAYS_COUNT", 0);
                // Zero or negative days shows the forced prompt (type 1) on every reply with a
                // newer version, and leaves the stored count alone.
                if (days != 100 && days <= 0)
                {
                    showUpdateDialog(1);
                }
                else
                {
                    // Positive days shows the optional prompt once per distinct value. With days 7
                    // and a stored 0, it stores 7 and prompts; the next reply with 7 prompts
                    // nothing; a later 14 prompts again.
                    if (count != days)
                    {
                        AppPreferences.putIntValue("UPDATE_DAYS_COUNT", days);
                        showUpdateDialog(2);
                    }
                }
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception ex)
        {
            GlobalContext.getInstance().onFailure(ex);
            GlobalContext.getInstance().onSuccess("Error=", ex.toString());
            return false;
        }
    }

    /**
     * Reformats a dd-MM-yyyy HH:mm:ss string so that the numeric month becomes its short month
     * name in the default locale, keeping day, year and time. Returns null when the text does not
     * parse or any other exception occurs.
     */
    protected String convertDateTime(String inputDate) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        try {
            Date date = inputFormat.parse(inputDate); // parse input
            String result = outputFormat.format(date);
            return result;
        } catch (ParseException pe) {
            GlobalContext.getInstance().onSuccess("Error=", pe.toString());
        } catch (Exception ex) {
            GlobalContext.getInstance().onFailure(ex);
        }
        return null;
    }

    /**
     * Sizes a dialog to 70% of the screen width when the main activity requested portrait and 95%
     * otherwise, with wrap-content height. On a 1080 px wide screen, portrait gives 1080*70/100 =
     * 756 px. If mainActivity is unset, the orientation read throws, is reported, and the width
     * stays 70%.
     */
    public void setDialogWidth(Dialog dialog) {
        int widthPercent = 70;
        try {
            if (getMainActivity().requestedOrientationType != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                widthPercent = 95;
        } catch (Exception ex) {
            GlobalContext.getInstance().onFailure(ex);
            GlobalContext.getInstance().onSuccess("Error=", ex.toString());
        }
        try
        {
            // Multiplying before dividing keeps the integer result exact to the pixel, which
            // dividing first by 100 would not.
            dialog.getWindow().setLayout(getResources().getDisplayMetrics().widthPixels * widthPercent / 100, LayoutParams.WRAP_CONTENT);
        }
        catch (Exception e)
        {
            GlobalContext.getInstance().onFailure(e);
            GlobalContext.getInstance().onSuccess("Error=", e.toString());
        }
    }

    /**
     * The key is localized through GlobalContext with the target view passed along, then written
     * to it.
     */
    public void setLocalizedText(AppText textView, String key) {
        String text = GlobalContext.localizeText(key, getActivity(), textView);
        textView.setText(text);
    }

    public void setMainActivity(MainActivity activity) {
        this.mainActivity = activity;
    }

    /**
     * Types 2, 3 and 4 set the edit, warn and critical colors. Any other type returns without
     * touching the background, so a reused view keeps whatever color it had.
     */
    protected void setStatusColor(View view, int activityType) {
        switch (activityType) {
            case 2:
                view.setBackgroundColor(getActivity().getResources().getColor(R.color.realTimeEditColor));
                return;
            case 3:
                view.setBackgroundColor(getActivity().getResources().getColor(R.color.realTimeWarnColor));
                return;
            case 4:
                view.setBackgroundColor(getActivity().getResources().getColor(R.color.realTimeCriticalColor));
                return;
            default:
                return;
        }
    }
    /**
     * True when the key exists and is not JSON null; a missing key counts as no value.
     */
    protected boolean hasValue(JSONObject obj, String key) {
        return !obj.isNull(key);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localStore = DataRepository.getInstance(getActivity().getApplicationContext());
        appContext = GlobalContext.getInstance();
        context = getActivity();

        baseActivity = (BaseActivity) getActivity();
        appContext = GlobalContext.getInstance();
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // Closes any open dialogs
    @Override
    public void onDestroy() {
        try {
            if (infoDialog != null && infoDialog.isShowing()) {
                infoDialog.dismiss();
            }
            if (datePickerDialog != null && datePickerDialog.isShowing()) {
                datePickerDialog.dismiss();
            }
            if (filterDialog != null && filterDialog.isShowing()) {
                filterDialog.dismiss();
            }
            if (graphDialog != null && graphDialog.isShowing()) {
                graphDialog.dismiss();
            }
            // The references are cleared so the fragment stops holding dialogs that keep the
            // activity's context.
            filterDialog = null;
            graphDialog = null;
            datePickerDialog = null;
            infoDialog = null;
        } catch (Exception ex) {
            GlobalContext.getInstance().onFailure(ex);
            GlobalContext.getInstance().onSuccess("Error -", ex.toString());
        }
        super.onDestroy();
    }

    /**
     * User type 2 has icons for 1–5. Other users have icons only for 2–4, from a separate set. Any
     * other value hides the view; a known one shows it again, as a recycled row may be hidden.
     */
    protected void setStatusIcon(ImageView imageView, int status) {
        GlobalContext.getInstance().onSuccess("ICon=", "Type:" + status);
        imageView.setVisibility(View.VISIBLE);
        if (appContext.getUserType() == 2) {
            switch (status) {
                case 1:
                    imageView.setImageResource(R.drawable.icon_new);
                    return;
                case 2:
                    imageView.setImageResource(R.drawable.alert);
                    return;
                case 3:
                    imageView.setImageResource(R.drawable.warm);
                    return;
                case 4:
                    imageView.setImageResource(R.drawable.critical);
                    return;
                case 5:
                    imageView.setImageResource(R.drawable.editable);
                    return;
                default:
                    imageView.setVisibility(View.GONE);
                    return;
            }
        } else if (status == 2) {
            imageView.setImageResource(R.drawable.editable1);
        } else if (status == 3) {
            imageView.setImageResource(R.drawable.warm1);
        } else if (status == 4) {
            imageView.setImageResource(R.drawable.critical1);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    public void showProgress(String message, boolean isBarVisible) {
        // Each call makes a new dialog and drops the old reference. A dialog still showing could
        // then no longer be closed through dismissProgress, so it is closed first.
        dismissProgress();
        progressDialog = null;
        progressDialog = new LoadingDialog(context, "");
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog has been made or it is already hidden; the reference is kept for
     * showProgress to replace.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    @SuppressLint("SetTextI18n")
    protected void showFilterDialog(final boolean isFromDate, final Permissions permission, final ResultCallback resultCallback) {
        if (filterDialog != null && filterDialog.isShowing()) {
            return;
        }
        filterDialog = new Dialog(getActivity());
        filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterDialog.setContentView(R.layout.dialog_filter_data);
        filterDialog.setCancelable(true);
        setDialogWidth(filterDialog);

        AppText tvFilterTitle = this.filterDialog.findViewById(R.id.tvFilterText);
        setLocalizedText(tvFilterTitle, "filter");

        final AppText date = this.filterDialog.findViewById(R.id.tvDialogDate);
        AppText tvGoText = this.filterDialog.findViewById(R.id.tvGo);
        setLocalizedText(tvGoText, "Go");
        final RelativeLayout rlDialogGo = this.filterDialog.findViewById(R.id.rlDialogGo);
        final RelativeLayout rlDialogClose = this.filterDialog.findViewById(R.id.rlClose);
        final LinearLayout llShiftClick = this.filterDialog.findViewById(R.id.lvShiftClick);
        final LinearLayout llAnimalClick = this.filterDialog.findViewById(R.id.lvAnimalClick);
        final LinearLayout llDateClick = this.filterDialog.findViewById(R.id.lvDateClick);
        final LinearLayout llSocietyName = this.filterDialog.findViewById(R.id.lvSocityName);
        LinearLayout llStockCash = this.filterDialog.findViewById(R.id.lvStockCash);
        RelativeLayout rlOperator = this.filterDialog.findViewById(R.id.rlOperator);
        final EditText edtAmount = this.filterDialog.findViewById(R.id.edtAmount);

        // Every optional row starts hidden, and only the permission checks below reveal them.
        llShiftClick.setVisibility(View.GONE);
        llAnimalClick.setVisibility(View.GONE);
        llSocietyName.setVisibility(View.GONE);
        llStockCash.setVisibility(View.GONE);
        llDateClick.setVisibility(View.GONE);

        if (permission.canPrint) {
            llDateClick.setVisibility(View.VISIBLE);
        }
        if (permission.canCreate) {
            llSocietyName.setVisibility(View.VISIBLE);
        }
        if (permission.canRead) {
            llShiftClick.setVisibility(View.VISIBLE);
        }
        if (permission.canUpdate) {
            llAnimalClick.setVisibility(View.VISIBLE);
        }
        if (permission.canExport) {
            // The days hint and label are localized only when that row is shown.
            edtAmount.setHint(GlobalContext.localizeTextView("Days", getActivity(), edtAmount));

            AppText textView = this.filterDialog.findViewById(R.id.tvStockCash);
            setLocalizedText(textView, "Days");
            llStockCash.setVisibility(View.VISIBLE);
        }


        final Spinner dialog_day_shift = this.filterDialog.findViewById(R.id.spShift);
        final Spinner dialog_animal_selected = this.filterDialog.findViewById(R.id.spAnimal);
        final Spinner ope_name = this.filterDialog.findViewById(R.id.spOperator);
        final TextView societyName = this.filterDialog.findViewById(R.id.spSocietyName);
        societyName.setText("Select society");
        List<String> dayShift = new ArrayList<>();
        List<String> animalSelected = new ArrayList();
        List<String> operatorSelected = new ArrayList();

        // With canViewAll each list gains a leading entry, which moves every real option down one
        // position; the Go handler and the evening preselection both correct for this.
        if (permission.canViewAll) {
            dayShift.add("alllabel");
            animalSelected.add("alllabel");
            operatorSelected.add("alllabel");
        }
        //shift list
        dayShift.add("morning");
        dayShift.add("evening");

        animalSelected.add("cow");
        animalSelected.add("buffalo");

        operatorSelected.add(">");
        operatorSelected.add(">=");
        operatorSelected.add("<");
        operatorSelected.add("<=");
        operatorSelected.add("=");

        List<String> localizedFilters = new ArrayList<>();
        for (int i = 0; i < localizedFilters.size(); i++) {
            localizedFilters.add(localizedFilters.get(i));
        }

        ArrayAdapter<String> localizedFilterAdapter = new LocalizedSpinnerAdapter(getActivity(), R.layout.item_sppiner, localizedFilters);
        localizedFilterAdapter.setDropDownViewResource(R.layout.item_sppiner);


        List<String> shifts = new ArrayList<>();
        for (int i = 0; i < dayShift.size(); i++) {
            shifts.add(dayShift.get(i));
        }

        // The adapter displays localized text for each stored key, while getSelectedItem still
        // returns the key itself, such as an operator symbol.
        ArrayAdapter<String> shiftAdapter = new LocalizedSpinnerAdapter(getActivity(), R.layout.item_sppiner, shifts);
        shiftAdapter.setDropDownViewResource(R.layout.item_sppiner);


        List<String> animals = new ArrayList<>();
        for (int i = 0; i < animalSelected.size(); i++) {
            animals.add(animalSelected.get(i));
        }

        ArrayAdapter<String> aa = new LocalizedSpinnerAdapter(getActivity(), R.layout.item_sppiner, animals);
        aa.setDropDownViewResource(R.layout.item_sppiner);


        List<String> operators = new ArrayList<>();
        for (int i = 0; i < operatorSelected.size(); i++) {
            operators.add(operatorSelected.get(i));
        }
        ArrayAdapter<String> ope_adapter_name = new LocalizedSpinnerAdapter(getActivity(), R.layout.item_sppiner, operators);
        ope_adapter_name.setDropDownViewResource(R.layout.item_sppiner);

        dialog_day_shift.setAdapter(shiftAdapter);
        dialog_animal_selected.setAdapter(aa);
        ope_name.setAdapter(ope_adapter_name);

        // Choosing an operator records its position, enables the amount field and gives it a white
        // background.
        ope_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {
                selectedIndex = position;
                edtAmount.setEnabled(true);
                edtAmount.setBackgroundColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });
        // One listener serves every clickable row. Shift, animal and operator rows break to
        // performClick on their spinner, so tapping anywhere on the row opens it. The date row
        // opens the picker, Go and Close return early, and any other id returns without action.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Spinner spinner = null;
                switch (view.getId()) {
                    case R.id.lvDateClick:
                        showDatePicker(date, llDateClick);
                        return;
                    case R.id.lvAnimalClick:
                        spinner = dialog_animal_selected;
                        break;
                    case R.id.lvShiftClick:
                        spinner = dialog_day_shift;
                        break;
                    case R.id.rlDialogGo:
                        String shiftMorning;
                        String shiftEvening;

                        // The shift position maps to a code: 0 is all (A), 1 morning, 2 evening.
                        // Morning and evening are 1 and 2 for user type 2, and M and E otherwise.
                        int catShift = dialog_day_shift.getSelectedItemPosition();
                        if (appContext.getUserType() == 2) {
                            shiftMorning = "1";
                            shiftEvening = "2";
                        } else {
                            shiftMorning = "M";
                            shiftEvening = "E";
                        }
                        // Without the "all" entry the positions start at the first real option
                        if (!permission.canViewAll)
                            catShift += 1;
                        // Example: without canViewAll, evening sits at position 1, becomes 2 here
                        // and yields the evening code; with canViewAll, position 1 is morning.
                        String shift = "";
                        switch (catShift) {
                            case 0:
                                shift = "A";
                                break;
                            case 1:
                                shift = shiftMorning;
                                break;
                            case 2:
                                shift = shiftEvening;
                                break;
                        }
                        // Animal positions use the same scheme: 0 is all (A), 1 cow (C) and 2
                        // buffalo (B), with the same +1 when the all entry is absent.
                        String animalType = "";
                        int catAnimal = dialog_animal_selected.getSelectedItemPosition();
                        if (!permission.canViewAll)
                            catAnimal += 1;
                        switch (catAnimal) {
                            case 0:
                                animalType = "A";
                                break;
                            case 1:
                                animalType = "C";
                                break;
                            case 2:
                                animalType = "B";
                                break;
                        }

                        selectedIndex = ope_name.getSelectedItemPosition();

                        String amount = edtAmount.getText().toString();
                        String selecteddate = date.getText().toString();
                        String selectedSociety = societyName.getText().toString();

                        // Checks run in order: society chosen when that row is visible, then days
                        // entered and non-zero when that row is visible, then a date containing
                        // the placeholder. The first failing check shows its toast, and the dialog
                        // stays open.
                        if (!permission.canCreate || !selectedSociety.equals("Select Society"))
                        {
                            if ((!permission.canExport || amount.length() != 0) &&
                                    (!permission.canExport || Integer.parseInt(amount) != 0))
                            {
                                if (selecteddate.contains(placeholder))
                                {
                                    // The dialog closes before the network check, so with no
                                    // connection the user sees the toast and must reopen the
                                    // filter.
                                    filterDialog.dismiss();
                                    boolean hasNetwork = NetworkUtils.isNetworkAvailable(getActivity());
                                    if (hasNetwork)
                                    {
                                        // A hidden or blank days field is sent as 0.
                                        if (amount.length() == 0) {
                                            amount = "0";
                                        }
                                        // The Record carries the shift and animal codes and the
                                        // operator symbol, and also the raw spinner positions. The
                                        // restore branch below reads those positions back when
                                        // this Record is later set as filter.
                                        resultCallback.onApply(new Record(filterSociety.key, filterSociety.value, 0,
                                                "" + shift, dialog_day_shift.getSelectedItemPosition(), animalType,
                                                dialog_animal_selected.getSelectedItemPosition(), amount, ope_name.getSelectedItemPosition(),
                                                ope_name.getSelectedItem().toString(), selecteddate));
                                    }
                                    else
                                    {
                                        GlobalContext.showToast(getString(R.string.error_internet));
                                    }
                                    return;
                                }
                                GlobalContext.showToast("Please set the date.");
                                return;
                            }
                            GlobalContext.showToast(GlobalContext.localizeTextView("enterdayslabel", getActivity(), edtAmount));
                            return;
                        }
                        GlobalContext.showToast("Please select the society.");
                        return;
                    case R.id.rlOperator:
                        spinner = ope_name;
                        break;
                    case R.id.rlClose:
                        filterDialog.dismiss();
                        resultCallback.onClose();
                        return;
                    default:
                        return;
                }
                spinner.performClick();
            }
        };
        rlDialogGo.setOnClickListener(onClickListener);
        rlDialogClose.setOnClickListener(onClickListener);
        llShiftClick.setOnClickListener(onClickListener);
        llAnimalClick.setOnClickListener(onClickListener);
        llDateClick.setOnClickListener(onClickListener);
        llSocietyName.setOnClickListener(onClickListener);
        rlOperator.setOnClickListener(onClickListener);
        // Restore or defaults: a stored filter brings back every choice; otherwise defaults apply,
        // partly taken from preferences.
        try {
            if (filter != null) {
                filterSociety = new KeyValue(filter.id, filter.code);
                societyName.setText(filter.code);
                dialog_day_shift.setSelection(filter.sortOrder);
                dialog_animal_selected.setSelection(filter.count);
                ope_name.setSelection(filter.type);
                edtAmount.setText(filter.description);
                date.setText("" + filter.note);
            } else {
                filterSociety = new KeyValue("", "");
                // Reads the "date" preference and formats it in the same pattern. If it is missing
                // or unparseable, the exception jumps to the outer catch, which resets every field
                // to its default and shows the dialog.
                date.setText(new SimpleDateFormat("dd-MMM-yyyy").format(new SimpleDateFormat("dd-MMM-yyyy").parse(AppPreferences.getStringValue("date")).getTime()));
                societyName.setText("Select Society");
                dialog_day_shift.setSelection(0);
                try {
                    // Evening is position 1, or 2 when canViewAll puts "all" first.
                    int time = AppPreferences.getIntValue("time", 1);
                    // A stored time above 15 preselects evening; a missing value defaults to 1 and
                    // keeps the first entry.
                    if (time > 15)
                        dialog_day_shift.setSelection(permission.canViewAll ? 2 : 1);

                } catch (Exception ex) {
                    GlobalContext.getInstance().onFailure(ex);
                    GlobalContext.getInstance().onSuccess("Error=", ex.toString());
                }
                dialog_animal_selected.setSelection(0);
                ope_name.setSelection(0);
                edtAmount.setText("");
            }
            filterDialog.show();
        } catch (Exception ex) {
            GlobalContext.getInstance().onFailure(ex);
            GlobalContext.getInstance().onSuccess("Error=", ex.toString());

            try {
                date.setText(new SimpleDateFormat("dd-MMM-yyyy").format(new SimpleDateFormat("dd-MMM-yyyy").parse(AppPreferences.getStringValue("date")).getTime()));
            } catch (Exception e) {
                GlobalContext.getInstance().onFailure(e);
                GlobalContext.getInstance().onSuccess("Error=", e.toString());
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                date.setText(sdf.format(cal.getTime()));
            }
            filterSociety = new KeyValue("", "");
            societyName.setText("Select Society");
            dialog_day_shift.setSelection(0);
            try {
                int time = AppPreferences.getIntValue("time", 1);
                if (time > 15)
                    dialog_day_shift.setSelection(permission.canViewAll ? 2 : 1);
            } catch (Exception e) {
                GlobalContext.getInstance().onFailure(e);
                GlobalContext.getInstance().onSuccess("Error=", e.toString());
            }
            dialog_animal_selected.setSelection(0);
            filterDialog.show();
        }
    }

    /**
     * Opens a date picker seeded from the shown date, or from AssetUtils.cachedData when the shown
     * text lacks the placeholder, and writes the chosen day back in dateFormat. Its range runs
     * from the mindate preference to the date preference, both parsed as dd-MMM-yyyy. Any failure,
     * including an unparseable seed or bound, is reported and no picker opens.
     */
    private void showDatePicker(final AppText dateView, final LinearLayout llPicker) {
        try {
            final Calendar myCalendar = Calendar.getInstance();
            final String selectedDate = dateView.getText().toString().contains(placeholder)
                    ? dateView.getText().toString() : AssetUtils.cachedData;
            if (selectedDate != null) {
                // A null seed skips this step and leaves the calendar at the current time.
                Date changed = new Date(selectedDate);
                myCalendar.setTime(changed);
            }
            final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
            Typeface font = GlobalContext.getInstance().getTypeface();
            dateView.setTypeface(font);
            // The view is rewritten at once in dateFormat, so the shown text is normalized even if
            // the user then cancels.
            dateView.setText(sdf.format(myCalendar.getTime()));
            final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The picker's month is zero-based like Calendar.MONTH, so it is stored
                    // unchanged.
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
                    dateView.setText(sdf.format(myCalendar.getTime()));
                }
            };
            datePickerDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, dateSetListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
            // The row is made unclickable while the picker is up, so a second tap cannot open
            // another one; the dismiss listener below makes it clickable again.
            llPicker.setClickable(false);
            datePickerDialog.getDatePicker().
                    setMinDate(new SimpleDateFormat("dd-MMM-yyyy").
                            parse(AppPreferences.getStringValue("mindate")).getTime());

            datePickerDialog.getDatePicker().
                    setMaxDate(new SimpleDateFormat("dd-MMM-yyyy").
                            parse(AppPreferences.getStringValue("date")).getTime());

            datePickerDialog.show();
            // The listener can be set after show, since it fires only when the picker is
            // dismissed.
            datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    llPicker.setClickable(true);
                }
            });
        } catch (Exception ex) {
            GlobalContext.getInstance().onSuccess(" Error=", "" + ex.toString());
            GlobalContext.getInstance().onFailure(ex);
        }
    }

    /**
     * Opens a chart dialog for one member's collection, unless a graph is already showing, and
     * fills it from GetLiveMilkCollectionGraphData sent through sendSecureRequest. The header
     * shows SCode, SName and the cattle type decoded from MType, and a progress view shows until a
     * reply arrives. handleResponse calls onResult for user type 2 and onSuccess for the others,
     * so both callbacks draw the chart; they differ only in reading quantity from Liter or Qty.
     */
    protected void showDailyMilkGraph(final Map<String, String> params, final String title, final Map<String, String> milkCollection) {
        if (graphDialog != null && graphDialog.isShowing()) {
            return;
        }
        graphDialog = new Dialog(getActivity());
        graphDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        graphDialog.setContentView(R.layout.dialog_graph);
        graphDialog.setCancelable(true);
        graphDialog.getWindow().setLayout(getResources().getDisplayMetrics().widthPixels * 80 / 100, LayoutParams.WRAP_CONTENT);

        // The Date parameter only anchors the six axis labels; the request date comes from
        // filter.note.
        final String selectedDate = params.get("Date");
        final LineChart chart = this.graphDialog.findViewById(R.id.lineChart);
        final RelativeLayout rlProgress = this.graphDialog.findViewById(R.id.rlProgress);

        String type = milkCollection.get("MType");
        // C, B and M map to Cow, Buffalo and Mix, ignoring case; any other code shows All.
        final String cattle = type.equalsIgnoreCase("C") ?
                "Cow" : type.equalsIgnoreCase("B") ?
                "Buffalo" : type.equalsIgnoreCase("M") ?
                "Mix" : "All";

        AppText textMemberCode = this.graphDialog.findViewById(R.id.tvMemberCode);
        AppText textMemberName = this.graphDialog.findViewById(R.id.tvMemberName);
        AppText textAnimalType = this.graphDialog.findViewById(R.id.tvMilkType);

        textMemberCode.setText(milkCollection.get("SCode"));
        textMemberName.setText("- " + milkCollection.get("SName"));
        textAnimalType.setText(cattle);

        // The progress view shows and the chart hides until a reply callback swaps them.
        rlProgress.setVisibility(View.VISIBLE);
        chart.setVisibility(View.GONE);

        chart.setDrawGridBackground(true);
        chart.setDescription("");
        chart.setDrawBorders(true);
        chart.setBorderColor(Color.GRAY);
        chart.setBorderWidth(2);

        chart.getAxisLeft().setDrawGridLines(true);
        chart.getAxisRight().setDrawGridLines(true);
        chart.getXAxis().setDrawAxisLine(true);
        chart.getXAxis().setDrawGridLines(true);


        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getResources().getColor(R.color.dbDarkTextColor));

        YAxis axisLeft = chart.getAxisLeft();
        // Left-axis labels always show two decimals, so 4 becomes 4.00 and 3.456 becomes 3.46.
        axisLeft.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis axis) {
                DecimalFormat df = new DecimalFormat("0.00");
                df.setMaximumFractionDigits(2);
                return df.format(value);
            }
        });
        axisLeft.setTextColor(getResources().getColor(R.color.dbDarkTextColor));

        YAxis axisRight = chart.getAxisRight();
        axisRight.setEnabled(false);

        chart.setTouchEnabled(true); // Let the user interact with the graph
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        // Dragging and scaling are on but pinch zoom is off, so the chart scales each axis on its
        // own.
        chart.setPinchZoom(false);

        try {
            JSONObject request = new JSONObject();
            request.put("Date", filter.note);
            request.put("Shift", filter.name);
            request.put("ItemCode", params.get("ItemCode"));
            request.put("FarmerCode", params.get("FarmerCode"));

            sendSecureRequest(request, "GetLiveMilkCollectionGraphData", TAG, new BaseActivity.ApiCallback() {
                // Reached for user type 2 on success and failure alike. A reply without a Data
                // array throws in the parse below, the list is cleared, and the chart shows empty.
                @Override
                public void onResult(boolean isSuccess, JSONObject response) {

                    List<Sample> entries = new ArrayList<>();
                    try {
                        JSONArray jsonArray = response.getJSONArray("Data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject ob = jsonArray.getJSONObject(i);
                                // Each row gives a date label plus fat, SNF and Liter values as
                                // strings. One row that fails to parse empties the whole list
                                // through the catch below.
                                Sample sample = new Sample(
                                        ob.getString("Date"),
                                        Float.parseFloat(ob.getString("Fat")),
                                        Float.parseFloat(ob.getString("Snf")),
                                        Float.parseFloat(ob.getString("Liter")));
                                entries.add(sample);
                            }
                        }
                    } catch (Exception ex) {
                        GlobalContext.getInstance().onFailure(ex);
                        GlobalContext.getInstance().onSuccess("Error=", ex.toString());
                        entries.clear();
                    }

                    // Progress hides whether or not data came, so an empty or failed reply leaves
                    // an empty chart visible.
                    rlProgress.setVisibility(View.GONE);
                    chart.setVisibility(View.VISIBLE);
                    if (entries.isEmpty()) {
                        return;
                    }
                    ArrayList<String> labels = new ArrayList<>();
                    List<String> datesLabels = new ArrayList<>();
                    List<Entry> emptyList = new ArrayList<>();

                    ArrayList<Entry> fatList = new ArrayList<>();
                    ArrayList<Entry> snfList = new ArrayList<>();
                    ArrayList<Entry> qtyList = new ArrayList<>();
                    try {
                        // The labels are the selected day and the five days before it, as dd-MMM
                        // in the default locale. If selectedDate does not parse, no labels are
                        // made and the chart gets empty series.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM", Locale.getDefault());
                        Date currentDate = sdf.parse(selectedDate);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(currentDate);
                        for (int l = 0; l < 6; l++) {
                            datesLabels.add(sdf.format(calendar.getTime()));
                            calendar.add(Calendar.DATE, -1);
                        }
                    } catch (Exception ex) {
                        GlobalContext.getInstance().onFailure(ex);
                        GlobalContext.getInstance().onSuccess("Error=", ex.toString());
                    }

                    labels.clear();
                    // Reversed so the oldest day sits at x index 0: for selected day D, the axis
                    // reads D-5 through D.
                    for (int k = datesLabels.size() - 1; k >= 0; k--) {
                        labels.add(datesLabels.get(k));
                    }

                    // Each label takes the first sample whose Date string is equal; a day with no
                    // sample plots 0 on all three lines. The type check is needed because, when
                    // nothing matched, sample still holds the last list entry.
                    for (int l = 0; l < labels.size(); l++) {
                        emptyList.add(new Entry(-1, 0));
                        Sample sample = null;
                        String type = "";
                        for (int n = 0; n < entries.size(); n++) {
                            sample = entries.get(n);
                            if (labels.get(l).equals(sample.label)) {
                                type = sample.label;
                                break;
                            }
                        }
                        if (type.length() > 0 && sample != null) {
                            // Entry takes the value first and the x index second; sample.rate
                            // carries the quantity read above.
                            fatList.add(new Entry(sample.fat, l));
                            snfList.add(new Entry(sample.snf, l));
                            qtyList.add(new Entry(sample.rate, l));

                        } else {
                            fatList.add(new Entry(0, l));
                            snfList.add(new Entry(0, l));
                            qtyList.add(new Entry(0, l));
                        }
                    }

                    // Three series are colored from resources and added in the order quantity,
                    // SNF, fat, which is also the legend order.
                    LineDataSet fatSet = new LineDataSet(fatList, "Fat");
                    fatSet.setDrawCircles(true);
                    fatSet.setDrawCircleHole(false);
                    fatSet.setDrawCubic(false);
                    fatSet.setLineWidth(3.0f);
                    fatSet.setCircleColor(getResources().getColor(R.color.graph_fat));
                    fatSet.setColor(getResources().getColor(R.color.graph_fat));

                    LineDataSet qtySet = new LineDataSet(qtyList, "Qty");
                    qtySet.setDrawCubic(false);
                    qtySet.setDrawCircleHole(false);
                    qtySet.setDrawCircles(true);
                    qtySet.setDrawValues(true);
                    qtySet.setLineWidth(3.0f);
                    qtySet.setCircleColor(getResources().getColor(R.color.graph_qty));
                    qtySet.setColor(getResources().getColor(R.color.graph_qty));

                    LineDataSet snfSet = new LineDataSet(snfList, "Snf");
                    snfSet.setDrawCubic(false);
                    snfSet.setDrawCircleHole(false);
                    snfSet.setDrawCircles(true);
                    snfSet.setDrawValues(true);
                    snfSet.setLineWidth(3.0f);
                    snfSet.setCircleColor(getResources().getColor(R.color.graph_snf));
                    snfSet.setColor(getResources().getColor(R.color.graph_snf));

                    ArrayList<LineDataSet> lineDataSets = new ArrayList<>();
                    lineDataSets.add(qtySet);
                    lineDataSets.add(snfSet);
                    lineDataSets.add(fatSet);

                    LineData data = new LineData(labels, lineDataSets);
                    data.setValueTextColor(Color.BLACK);
                    data.setDrawValues(true);
                    // Point labels use the same two-decimal format as the left axis.
                    data.setValueFormatter(new ValueFormatter() {
                        @Override
                        public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler iViewPortHandler) {
                            DecimalFormat df = new DecimalFormat("0.00");
                            df.setMaximumFractionDigits(2);
                            return df.format(value);
                        }
                    });

                    Legend l = chart.getLegend();
                    l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
                    l.setTextColor(getResources().getColor(R.color.dbDarkTextColor));
                    l.setXEntrySpace(7f);
                    l.setYEntrySpace(5f);

                    // invalidate redraws the chart with the new data.
                    chart.setData(data);
                    chart.invalidate();
                }

                // Reached for user types other than 2. It matches onResult step for step, except
                // that quantity comes from the Qty field.
                @Override
                public void onSuccess(boolean isResponse, JSONObject response) {

                    List<Sample> entries = new ArrayList<>();
                    try {
                        JSONArray jsonArray = response.getJSONArray("Data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject ob = jsonArray.getJSONObject(i);
                                Sample sample = new Sample(
                                        ob.getString("Date"),
                                        Float.parseFloat(ob.getString("Fat")),
                                        Float.parseFloat(ob.getString("Snf")),
                                        Float.parseFloat(ob.getString("Qty")));
                                entries.add(sample);
                            }
                        }
                    } catch (Exception ex) {
                        GlobalContext.getInstance().onFailure(ex);
                        GlobalContext.getInstance().onSuccess("Error=", ex.toString());
                        entries.clear();
                    }

                    rlProgress.setVisibility(View.GONE);
                    chart.setVisibility(View.VISIBLE);
                    if (entries.isEmpty()) {
                        return;
                    }
                    ArrayList<String> labels = new ArrayList<>();
                    List<String> datesLabels = new ArrayList<>();
                    List<Entry> emptyList = new ArrayList<>();

                    ArrayList<Entry> fatList = new ArrayList<>();
                    ArrayList<Entry> snfList = new ArrayList<>();
                    ArrayList<Entry> qtyList = new ArrayList<>();
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM", Locale.getDefault());
                        Date currentDate = sdf.parse(selectedDate);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(currentDate);
                        for (int l = 0; l < 6; l++) {
                            datesLabels.add(sdf.format(calendar.getTime()));
                            calendar.add(Calendar.DATE, -1);
                        }
                    } catch (Exception ex) {
                        GlobalContext.getInstance().onFailure(ex);
                        GlobalContext.getInstance().onSuccess("Error=", ex.toString());
                    }

                    labels.clear();
                    for (int k = datesLabels.size() - 1; k >= 0; k--) {
                        labels.add(datesLabels.get(k));
                    }

                    // Same matching as in onResult: the first sample with an equal label, zeros
                    // otherwise.
                    for (int l = 0; l < labels.size(); l++) {
                        emptyList.add(new Entry(-1, 0));
                        Sample sample = null;
                        String type = "";
                        for (int n = 0; n < entries.size(); n++) {
                            sample = entries.get(n);
                            if (labels.get(l).equals(sample.label)) {
                                type = sample.label;
                                break;
                            }
                        }
                        if (type.length() > 0 && sample != null) {
                            fatList.add(new Entry(sample.fat, l));
                            snfList.add(new Entry(sample.snf, l));
                            qtyList.add(new Entry(sample.rate, l));

                        } else {
                            fatList.add(new Entry(0, l));
                            snfList.add(new Entry(0, l));
                            qtyList.add(new Entry(0, l));
                        }
                    }

                    LineDataSet fatSet = new LineDataSet(fatList, "Fat");
                    fatSet.setDrawCircles(true);
                    fatSet.setDrawCircleHole(false);
                    fatSet.setDrawCubic(false);
                    fatSet.setLineWidth(3.0f);
                    fatSet.setCircleColor(getResources().getColor(R.color.graph_fat));
                    fatSet.setColor(getResources().getColor(R.color.graph_fat));

                    LineDataSet qtySet = new LineDataSet(qtyList, "Qty");
                    qtySet.setDrawCubic(false);
                    qtySet.setDrawCircleHole(false);
                    qtySet.setDrawCircles(true);
                    qtySet.setDrawValues(true);
                    qtySet.setLineWidth(3.0f);
                    qtySet.setCircleColor(getResources().getColor(R.color.graph_qty));
                    qtySet.setColor(getResources().getColor(R.color.graph_qty));

                    LineDataSet snfSet = new LineDataSet(snfList, "Snf");
                    snfSet.setDrawCubic(false);
                    snfSet.setDrawCircleHole(false);
                    snfSet.setDrawCircles(true);
                    snfSet.setDrawValues(true);
                    snfSet.setLineWidth(3.0f);
                    snfSet.setCircleColor(getResources().getColor(R.color.graph_snf));
                    snfSet.setColor(getResources().getColor(R.color.graph_snf));

                    ArrayList<LineDataSet> lineDataSets = new ArrayList<>();
                    lineDataSets.add(qtySet);
                    lineDataSets.add(snfSet);
                    lineDataSets.add(fatSet);

                    LineData data = new LineData(labels, lineDataSets);
                    data.setValueTextColor(Color.BLACK);
                    data.setDrawValues(true);
                    data.setValueFormatter(new ValueFormatter() {
                        @Override
                        public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler iViewPortHandler) {
                            DecimalFormat df = new DecimalFormat("0.00");
                            df.setMaximumFractionDigits(2);
                            return df.format(value);
                        }
                    });

                    Legend l = chart.getLegend();
                    l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
                    l.setTextColor(getResources().getColor(R.color.dbDarkTextColor));
                    l.setXEntrySpace(7f);
                    l.setYEntrySpace(5f);

                    chart.setData(data);
                    chart.invalidate();
                }
            });
        } catch (Exception ex) {
            GlobalContext.getInstance().onFailure(ex);
            GlobalContext.getInstance().onSuccess("Error=", ex.toString());
        }

        this.graphDialog.findViewById(R.id.rlClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                graphDialog.dismiss();
            }
        });
        // The dialog opens right after the request is sent, and the reply callback fills it in
        // later.
        graphDialog.show();
    }

    /**
     * Uses the same dialog and chart as showDailyMilkGraph, but with p-prefixed parameters. The
     * labels anchor on params pDate, and the body carries the stored token, language name, user
     * type 2, the filter's date and shift, pICode and pSabhasadId. Only onSuccess draws, and
     * handleResponse calls it for user types other than 2; onResult is empty.
     */
    protected void showMemberMilkGraph(final Map<String, String> params, final String title, final Map<String, String> milkCollection) {
        if (graphDialog != null && graphDialog.isShowing()) {
            return;
        }
        graphDialog = new Dialog(getActivity());
        graphDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        graphDialog.setContentView(R.layout.dialog_graph);
        graphDialog.setCancelable(true);
        graphDialog.getWindow().setLayout(getResources().getDisplayMetrics().widthPixels * 80 / 100, LayoutParams.WRAP_CONTENT);

        final String selectedDate = params.get("pDate");
        final LineChart chart = this.graphDialog.findViewById(R.id.lineChart);
        final RelativeLayout rlProgress = this.graphDialog.findViewById(R.id.rlProgress);

        String type = milkCollection.get("MType");
        final String cattle = type.equalsIgnoreCase("C") ?
                "Cow" : type.equalsIgnoreCase("B") ?
                "Buffalo" : type.equalsIgnoreCase("M") ?
                "Mix" : "All";

        AppText textMemberCode = this.graphDialog.findViewById(R.id.tvMemberCode);
        AppText textMemberName = this.graphDialog.findViewById(R.id.tvMemberName);
        AppText textAnimalType = this.graphDialog.findViewById(R.id.tvMilkType);

        textMemberCode.setText(milkCollection.get("SCode"));
        textMemberName.setText("- " + milkCollection.get("SName"));
        textAnimalType.setText(cattle);

        rlProgress.setVisibility(View.VISIBLE);
        chart.setVisibility(View.GONE);

        chart.setDrawGridBackground(true);
        chart.setDescription("");
        chart.setDrawBorders(true);
        chart.setBorderColor(Color.GRAY);
        chart.setBorderWidth(2);

        chart.getAxisLeft().setDrawGridLines(true);
        chart.getAxisRight().setDrawGridLines(true);
        chart.getXAxis().setDrawAxisLine(true);
        chart.getXAxis().setDrawGridLines(true);


        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getResources().getColor(R.color.dbDarkTextColor));

        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis axis) {
                DecimalFormat df = new DecimalFormat("0.00");
                df.setMaximumFractionDigits(2);
                return df.format(value);
            }
        });
        axisLeft.setTextColor(getResources().getColor(R.color.dbDarkTextColor));

        YAxis axisRight = chart.getAxisRight();
        axisRight.setEnabled(false);

        chart.setTouchEnabled(true); // Let the user interact with the graph
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);

        try {
            JSONObject request = new JSONObject();
            // This is the same token preference that session expiry blanks.
            request.put("pTokenNo", AppPreferences.getStringValue("Token"));
            request.put("pLang", getLanguageName());
            request.put("pUserType", "2");
            request.put("pDate", filter.note);
            request.put("pShift", filter.name);
            request.put("pICode", params.get("pICode"));
            request.put("pSabhasadId", params.get("pSabhasadId"));

            sendSecureRequest(request, "GetLiveMilkCollectionGraphData", TAG, new BaseActivity.ApiCallback() {
                // Quantity is read from Qty; the label, day window and zero-filling work as in
                // showDailyMilkGraph.
                @Override
                public void onSuccess(boolean isSuccess, JSONObject response) {
                    List<Sample> entries = new ArrayList<>();
                    try {
                        JSONArray jsonArray = response.getJSONArray("Data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject ob = jsonArray.getJSONObject(i);
                                Sample sample = new Sample(
                                        ob.getString("Date"),
                                        Float.parseFloat(ob.getString("Fat")),
                                        Float.parseFloat(ob.getString("Snf")),
                                        Float.parseFloat(ob.getString("Qty")));
                                entries.add(sample);
                            }
                        }
                    } catch (Exception ex) {
                        GlobalContext.getInstance().onFailure(ex);
                        GlobalContext.getInstance().onSuccess("Error=", ex.toString());
                        entries.clear();
                    }

                    rlProgress.setVisibility(View.GONE);
                    chart.setVisibility(View.VISIBLE);
                    if (entries.isEmpty()) {
                        return;
                    }

                    ArrayList<String> labels = new ArrayList<>();
                    List<String> datesLabels = new ArrayList<>();
                    List<Entry> emptyList = new ArrayList<>();

                    ArrayList<Entry> fatList = new ArrayList<>();
                    ArrayList<Entry> snfList = new ArrayList<>();
                    ArrayList<Entry> qtyList = new ArrayList<>();
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM", Locale.getDefault());
                        Date currentDate = sdf.parse(selectedDate);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(currentDate);
                        for (int l = 0; l < 6; l++) {
                            datesLabels.add(sdf.format(calendar.getTime()));
                            calendar.add(Calendar.DATE, -1);
                        }
                    } catch (Exception ex) {
                        GlobalContext.getInstance().onFailure(ex);
                        GlobalContext.getInstance().onSuccess("Error=", ex.toString());
                    }

                    labels.clear();
                    for (int k = datesLabels.size() - 1; k >= 0; k--) {
                        labels.add(datesLabels.get(k));
                    }

                    for (int l = 0; l < labels.size(); l++) {
                        emptyList.add(new Entry(-1, 0));
                        Sample sample = null;
                        String type = "";
                        for (int n = 0; n < entries.size(); n++) {
                            sample = entries.get(n);
                            if (labels.get(l).equals(sample.label)) {
                                type = sample.label;
                                break;
                            }
                        }
                        if (type.length() > 0 && sample != null) {
                            fatList.add(new Entry(sample.fat, l));
                            snfList.add(new Entry(sample.snf, l));
                            qtyList.add(new Entry(sample.rate, l));

                        } else {
                            fatList.add(new Entry(0, l));
                            snfList.add(new Entry(0, l));
                            qtyList.add(new Entry(0, l));
                        }
                    }
                    LineDataSet fatSet = new LineDataSet(fatList, "Fat");
                    fatSet.setDrawCircles(true);
                    fatSet.setDrawCircleHole(false);
                    fatSet.setDrawCubic(false);
                    fatSet.setLineWidth(3.0f);
                    fatSet.setCircleColor(getResources().getColor(R.color.graph_fat));
                    fatSet.setColor(getResources().getColor(R.color.graph_fat));

                    LineDataSet qtySet = new LineDataSet(qtyList, "Qty");
                    qtySet.setDrawCubic(false);
                    qtySet.setDrawCircleHole(false);
                    qtySet.setDrawCircles(true);
                    qtySet.setDrawValues(true);
                    qtySet.setLineWidth(3.0f);
                    qtySet.setCircleColor(getResources().getColor(R.color.graph_qty));
                    qtySet.setColor(getResources().getColor(R.color.graph_qty));

                    LineDataSet snfSet = new LineDataSet(snfList, "Snf");
                    snfSet.setDrawCubic(false);
                    snfSet.setDrawCircleHole(false);
                    snfSet.setDrawCircles(true);
                    snfSet.setDrawValues(true);
                    snfSet.setLineWidth(3.0f);
                    snfSet.setCircleColor(getResources().getColor(R.color.graph_snf));
                    snfSet.setColor(getResources().getColor(R.color.graph_snf));

                    ArrayList<LineDataSet> lineDataSets = new ArrayList<>();
                    lineDataSets.add(qtySet);
                    lineDataSets.add(snfSet);
                    lineDataSets.add(fatSet);

                    LineData data = new LineData(labels, lineDataSets);
                    data.setValueTextColor(Color.BLACK);
                    data.setDrawValues(true);
                    data.setValueFormatter(new ValueFormatter() {
                        @Override
                        public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler iViewPortHandler) {
                            DecimalFormat df = new DecimalFormat("0.00");
                            df.setMaximumFractionDigits(2);
                            return df.format(value);
                        }
                    });

                    Legend l = chart.getLegend();
                    l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
                    l.setTextColor(getResources().getColor(R.color.dbDarkTextColor));
                    l.setXEntrySpace(7f);
                    l.setYEntrySpace(5f);

                    chart.setData(data);
                    chart.invalidate();
                }

                @Override
                public void onResult(boolean isSuccess, JSONObject response) {
                }
            });
        } catch (Exception ex) {
            GlobalContext.getInstance().onFailure(ex);
            GlobalContext.getInstance().onSuccess("Error=", ex.toString());
        }

        this.graphDialog.findViewById(R.id.rlClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                graphDialog.dismiss();
            }
        });
        graphDialog.show();
    }

    /**
     * Shows a non-cancelable update prompt unless one is already up. Type 2 is optional: Later
     * dismisses it and the close control is hidden. Any other type is forced: Later is gone, and
     * close dismisses and ends the process with System.exit(0). Update dismisses and opens the
     * store page in both cases.
     */
    protected void showUpdateDialog(final int type) {
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }

        updateDialog = new Dialog(getActivity());
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateDialog.setContentView(R.layout.dialog_update);
        // Not cancelable, so back and outside taps cannot skip it; only its buttons close it.
        updateDialog.setCancelable(false);
        setDialogWidth(updateDialog);

        AppText textView = this.updateDialog.findViewById(R.id.tvMessage);
        AppText tvUpdate = this.updateDialog.findViewById(R.id.tvUpdate);
        AppText tvLater = this.updateDialog.findViewById(R.id.tvLater);

        AppText tvFilterTitle = this.updateDialog.findViewById(R.id.tvFilterText);
        setLocalizedText(tvFilterTitle, "update");
        setLocalizedText(tvUpdate, "update");
        setLocalizedText(tvLater, "later");

        if (type == 2) {
            String data = getString(R.string.update_info);
            // The resource string itself is used as the localization key.
            setLocalizedText(textView, data);
            this.updateDialog.findViewById(R.id.rlClose).setVisibility(View.INVISIBLE);
        } else {
            String data = getString(R.string.update__now_info);
            setLocalizedText(textView, data);
            tvLater.setVisibility(View.GONE);
            this.updateDialog.findViewById(R.id.rlClose).setVisibility(View.VISIBLE);
            this.updateDialog.findViewById(R.id.rlClose).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    updateDialog.dismiss();
                    System.exit(0);
                }
            });
        }

        tvUpdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateDialog.dismiss();
                openPlayStore();
            }
        });

        tvLater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });

        // The drawers are closed first; a null mainActivity throws here and the prompt is not
        // shown.
        mainActivity.drawerLayout.closeDrawers();
        updateDialog.show();
    }

    /**
     * Tries the market: scheme first. If no app handles it, ActivityNotFoundException falls back
     * to the store's web page for the same package.
     */
    private void openPlayStore() {
        final String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * True when both strings parse as dd-MMM-yyyy, ToDate is not before FromDate, and the two are
     * at most 30 whole days apart. Equal dates give 0 days and true, 30 days apart gives true, and
     * 31 gives false. An unparseable string gives false.
     */
    public boolean isDateWithinRange(String FromDate, String ToDate) {
        boolean withInDates = true;
        try {
            Calendar fromCal = Calendar.getInstance();
            Calendar toCal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            Date fromDate = sdf.parse(FromDate);
            Date toDate = sdf.parse(ToDate);
            fromCal.setTime(fromDate);
            toCal.setTime(toDate);
            if (fromCal.getTimeInMillis() > toCal.getTimeInMillis()) {
                withInDates = false;
            } else {
                long fromMillis = fromCal.getTimeInMillis();
                long toMillis = toCal.getTimeInMillis();
                long diff = toMillis - fromMillis;
                // Whole days come from integer division of milliseconds by 86,400,000, so any gap
                // short of a full day rounds down.
                long diffDays = diff / (24 * 60 * 60 * 1000);
                withInDates = (diffDays >= 0 && diffDays <= 30);
            }
        } catch (ParseException ex) {
            GlobalContext.getInstance().onFailure(ex);
            GlobalContext.getInstance().onSuccess("Error=", ex.toString());
            withInDates = false;
        }
        return withInDates;
    }

    /**
     * Language name from preferences, or empty when none is stored.
     */
    protected String getLanguageName() {
        return AppPreferences.getStringOrDefault("LanguageName", "");
    }

    /**
     * Marks one notification read, then passes the whole reply to onNotificationUpdated, which
     * refreshes the unread count when the data key is true. Only user type 2 fills SocietyId and
     * the id; for other users the body holds just the fields sendRequest adds, and their reply
     * reaches the empty onSuccess.
     */
    public void markNotificationRead(String pushNotificationId) {
        try {
            JSONObject request = new JSONObject();
            if (appContext.getUserType() == 2) {
                request.put("SocietyId", getSocietyId());
                request.put("pushNotificationId", pushNotificationId);
            }

            sendRequest(request, true, "UpdateReadNotification", TAG, new BaseActivity.ApiCallback() {
                @Override
                public void onSuccess(boolean isSuccess, JSONObject response) {

                }

                @Override
                public void onResult(boolean isSuccess, JSONObject response) {
                    try {
                        Log.e("LOG", "REspnse-> " + response.toString());
                        onNotificationUpdated(response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("Error=", e.toString());
                    }
                }
            });
        } catch (Exception ex) {
            Log.e("Error=", ex.toString());
        }
    }

    /**
     * Asks for the unread count, sending the mobile number and society id for user type 2, and
     * stores it through parseNotificationCount when onResult reports success. Failures and other
     * user types, whose replies reach the empty onSuccess, leave the stored counter unchanged.
     */
    public void fetchUnreadNotificationCount() {
        try {
            JSONObject request = new JSONObject();
            if (appContext.getUserType() == 2)
            {
                request.put("MobileNo", AppPreferences.getStringOrDefault("MobileNo", ""));
                request.put("SocietyId", getSocietyId());
            }

            sendRequest(request, true, "GetUnreadNotificationCount", "TAG", new BaseActivity.ApiCallback() {
                @Override
                public void onSuccess(boolean isSuccess, JSONObject response) {
                }

                @Override
                public void onResult(boolean isSuccess, JSONObject response) {
                    if (isSuccess)
                    {
                        try
                        {
                            GlobalContext.getInstance().onSuccess("@Response =", "" + response.toString());
                            parseNotificationCount(response.toString());
                        }
                        catch (Exception ex)
                        {
                            GlobalContext.getInstance().onSuccess(" Error =", "" + ex.toString());
                            GlobalContext.getInstance().onFailure(ex);
                        }
                    }
                }
            });

        } catch (Exception ex) {
            GlobalContext.getInstance().onSuccess(" Error =", "" + ex.toString());
            GlobalContext.getInstance().onFailure(ex);
        }
    }

    /**
     * Stores the integer found under AssetUtils.dataKey in PREF_NOTIFICATION_COUNTER. A missing or
     * non-numeric value stores 0, which replaces any earlier count.
     */
    private void parseNotificationCount(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            int count =0;
            try {
                count = responseJson.optInt(AssetUtils.dataKey, 0);
            } catch (Exception ignored) {
            }
            AppPreferences.putIntValue("PREF_NOTIFICATION_COUNTER", count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the count only when that same data key holds true; optBoolean also accepts the
     * string true, and anything else counts as false.
     */
    private void onNotificationUpdated(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            boolean isUpdated = responseJson.optBoolean(AssetUtils.dataKey, false);
            if (isUpdated) {
                fetchUnreadNotificationCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * Keeps the untranslated keys as its items and localizes each one whenever a view is built, so
     * selections and getSelectedItem work on keys. The item layout's root must be an AppText, or
     * the casts throw.
     */
    private static class LocalizedSpinnerAdapter extends ArrayAdapter<String> {

        List<String> items;

        private LocalizedSpinnerAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows are built through the getView path, so they use the constructor's
            // layout; here that is the same layout set as the drop-down resource.
            AppText text = (AppText)super.getView(position, convertView, parent);
            text.setText(GlobalContext.localizeText(this.items.get(position), getContext(), text));
            return text;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppText text = (AppText)super.getView(position, convertView, parent);
            text.setText(GlobalContext.localizeText(this.items.get(position), getContext(), text));

            return text;
        }
    }

    /**
     * Receiver for the filter dialog. onApply gets the validated Record after Go when a network is
     * present, and onClose runs when Close is tapped. Dismissing by back or an outside tap calls
     * neither.
     */
    public interface ResultCallback {
        void onClose();

        void onApply(Record filter);
    }
}
