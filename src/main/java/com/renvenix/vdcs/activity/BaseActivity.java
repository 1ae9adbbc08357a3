/*
 * Base class for the app's screens. It sets up shared singletons in onCreate, sends JSON POST
 * requests through AndroidNetworking and passes each reply to the caller's ApiCallback. It also
 * turns a Base64 zip into files and opens the result. A request stores its callback in
 * apiCallback, and the listener built for it captures that value and restores it when the reply
 * arrives. One LoadingDialog is shared: every request shows it and every reply path closes it.
 * Downloads run through prepareAndDownload, the permission check, UnzipTask and then unzipFile.
 */
package com.renvenix.vdcs.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import app.db.DataRepository;
import app.callback.ConfirmListener;
import app.core.base.listener.OnItemActionListener;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.ApiConfig;
import com.renvenix.vdcs.utils.AssetUtils;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.DialogHelper;
import com.renvenix.vdcs.utils.FcmPreferences;
import com.renvenix.vdcs.utils.GlobalContext;
import com.renvenix.vdcs.utils.LoadingDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {
    Context context;
    private Toolbar toolbar;
    private AppText toolTitle;
    public int pageIndex = 0;
    public int pageSize = 10;
    /**
     * Holds the name of the entry unzipFile read last; after the loop it names the file that gets
     * opened.
     */
    private String zipEntryName = "";
    /**
     * Kept between requestAppPermissions and onRequestPermissionsResult, because the system
     * delivers the answer later in a separate call; a newer request replaces it.
     */
    private OnItemActionListener permissionCallback;
    GlobalContext globalContext;
    /**
     * Callback of the most recent request; each response listener puts its own captured value back
     * here before dispatching.
     */
    ApiCallback apiCallback;
    public static boolean openedFromNotification;
    Timer notificationTimer;
    Timer refreshTimer;

    /**
     * The single progress dialog shared by all requests; showProgress replaces it and every reply
     * path dismisses it.
     */
    LoadingDialog loadingDialog;

    /**
     * Target folder under the public Documents directory and the zip name prefix;
     * prepareAndDownload may change both, and createFolder and saveBase64Zip read them, so they
     * must be set before UnzipTask runs.
     */
    String folderName = "/MilkBill";
    String filePrefix = "milkbill_";

    DataRepository appDatabase;

    /**
     * Builds the listener for callCrmApi replies; it must be created after apiCallback is
     * assigned, since it copies the field at that moment.
     */
    private JSONObjectRequestListener createResponseListener() {
        final ApiCallback callback = apiCallback;
        return new JSONObjectRequestListener() {
            // On a network failure the dialog is closed and the error code and detail are logged;
            // the caller's callback is not invoked.
            @Override
            public void onError(ANError error) {
                dismissLoadingDialog();
                GlobalContext.getInstance().onSuccess("@API ERROR Code - :", error.getErrorCode() + "");
                GlobalContext.getInstance().onSuccess("@API ERROR Detail- :", error.getErrorDetail() + "");
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The reply goes to the callback of its own request, not of a later one.
                    apiCallback = callback;
                    handleResponse(response);
                } catch (Exception exp) {
                    GlobalContext.getInstance().onFailure(exp);
                }
            }
        };
    }


    /**
     * Same as createResponseListener but sends replies to handleStatusResponse; callApi and
     * callApiWithPlatform use this one.
     */
    private JSONObjectRequestListener createStatusResponseListener() {
        final ApiCallback callback = apiCallback;
        return new JSONObjectRequestListener() {
            @Override
            public void onError(ANError error) {
                dismissLoadingDialog();
                GlobalContext.getInstance().onSuccess("@API ERROR Code - :", error.getErrorCode() + "");
                GlobalContext.getInstance().onSuccess("@API ERROR Detail- :", error.getErrorDetail() + "");
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The reply goes to the callback of its own request, not of a later one.
                    apiCallback = callback;
                    handleStatusResponse(response);
                } catch (Exception exp) {
                    GlobalContext.getInstance().onFailure(exp);
                }
            }
        };
    }

    /**
     * Parses the reply text again and stores the int under AssetUtils.dataKey as the notification
     * counter; a missing or non-numeric value stores 0, and a parse failure stores nothing.
     */
    private void saveNotificationCount(String response) {
        try {
            JSONObject dataObj = new JSONObject(response);
            int count = 0;
            try {
                count = dataObj.optInt(AssetUtils.dataKey, 0);
            } catch (Exception ignored) {
            }
            AppPreferences.putIntValue("PREF_NOTIFICATION_COUNTER", count);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    //unzip
    public class UnzipTask extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground and read in onPostExecute; null means the zip could not be
         * written, and unzipping is then skipped.
         */
        File zipFile;
        boolean unzipSucceeded;
        String base64Data;

        UnzipTask(String paramBase64Data) {
            base64Data = paramBase64Data;
        }

        /**
         * Runs off the main thread: creates the target folder, then decodes and writes the zip.
         */
        @Override
        protected String doInBackground(String... paramStrings) {
            createFolder();
            zipFile = saveBase64Zip(base64Data);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The Handler is created on the main thread here, so the delayed runnable also runs
            // there; after 1000 ms it closes the dialog and extracts, which also starts the viewer
            // activity.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    if (zipFile != null) {
                        unzipSucceeded = unzipFile(zipFile.getPath(), zipFile.getName());
                        Log.e("LOG", "UNZIP Result-> " + unzipSucceeded);
                    }
                }
            }, 1000);
        }

        /**
         * Shows the dialog on the main thread before the background work starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("Please wait...", true);
        }
    }

    /**
     * Returns true only when every entry was written and openFile was called; any IOException,
     * including a rejected entry, returns false. Entries are written by name under filesDir, so an
     * entry inside a subfolder needs that folder to exist already.
     */
    private boolean unzipFile(String zipPath, String fileName) {
        // Extracts every entry into the app's files directory, then opens the last extracted one.
        try {
            int size;
            FileInputStream fileInputStream = new FileInputStream(zipPath);
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
            ZipEntry zipEntry;
            byte[] buffer = new byte[1024];
            // basePath ends with a separator so that a sibling folder whose name merely starts
            // with the same text fails the prefix test.
            File filesDir = context.getFilesDir();
            String basePath = filesDir.getCanonicalPath() + File.separator;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                zipEntryName = zipEntry.getName();
                File unzipFile = new File(filesDir, zipEntryName);
                // An entry named ../x canonicalizes to the parent of filesDir, lacks the basePath
                // prefix, and ends the whole extraction with an IOException.
                if (!unzipFile.getCanonicalPath().startsWith(basePath)) {
                    zipInputStream.close();
                    throw new IOException("Zip entry outside target directory: " + zipEntryName);
                }
                // An existing file of the same name is replaced, not appended to.
                if(unzipFile.exists()){
                  unzipFile.delete();
                }
                unzipFile.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(unzipFile.getPath());
                while ((size = zipInputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, size);
                }
                fileOutputStream.close();
                zipInputStream.closeEntry();
            }
            zipInputStream.close();

            // Only the last entry of the archive is opened: for a zip holding a.pdf then b.pdf,
            // b.pdf is shown.
            File extractedFile = new File(context.getFilesDir(), zipEntryName);
            openFile(extractedFile);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * For user type 2 the body carries the stored mobile number and society id; other user types
     * send an empty body, to which callApi then adds pAppType.
     */
    public void fetchUnreadNotificationCount() {
        try {
            JSONObject jsonObject = new JSONObject();
            if (globalContext.getUserType() == 2) {
                jsonObject.put("MobileNo", AppPreferences.getStringOrDefault("MobileNo", ""));
                jsonObject.put("SocietyId", getSocietyId());
            }

            callApi(jsonObject, true, "GetUnreadNotificationCount", "TAG", new ApiCallback() {
                @Override
                public void onSuccess(boolean status, JSONObject response) {

                }

                // Only this method saves the count. handleStatusResponse calls onResult only for
                // user type 2 with StatusCode 200, so other user types reach the empty onSuccess
                // and the stored count stays as it was.
                @Override
                public void onResult(boolean status, JSONObject response) {
                    if (status) {
                        try {
                            GlobalContext.getInstance().onSuccess("@Response =", response.toString() + "");
                            saveNotificationCount(response.toString());
                        } catch (Exception exp) {
                            GlobalContext.getInstance().onSuccess(" Error =", exp.toString() + "");
                            GlobalContext.getInstance().onFailure(exp);
                        }
                    }
                }
            });
        } catch (Exception exp) {
            GlobalContext.getInstance().onSuccess(" Error =", exp.toString() + "");
            GlobalContext.getInstance().onFailure(exp);
        }
    }

    /**
     * Asks for the storage permissions, then picks folder and prefix from type and starts
     * UnzipTask from the callback.
     */
    public void prepareAndDownload(final String base64Data, final int type, String id) {
        String[] permissionArray = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestAppPermissions(permissionArray, new OnItemActionListener() {
            @Override
            public void onAction(boolean result) {
                // Types 2 and 4 each select their folder; any other type keeps the values left by
                // the previous call, initially /MilkBill and milkbill_.
                switch (type) {
                    case 2: {
                        folderName = "/Paripatra";
                        filePrefix = "paripatra_";
                        break;
                    }
                    case 4: {
                        folderName = "/MilkBill";
                        filePrefix = "milkbill_";
                        break;
                    }
                }
                new UnzipTask(base64Data).execute();
            }
        });
    }

    /**
     * Calls back with true at once below API 23 or when every permission is already held;
     * otherwise only the missing ones are requested with code 101, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public void requestAppPermissions(final String[] requestedPermissions, final OnItemActionListener callback) {
        permissionCallback = callback;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final int requestCode = 101;
            ArrayList permissionsList = new ArrayList();
            for (int i = 0; i < requestedPermissions.length; i++) {
                // Example: with fine location granted and coarse denied, only coarse goes into the
                // request.
                if (androidx.core.content.ContextCompat.checkSelfPermission(BaseActivity.this, requestedPermissions[i]) == PackageManager.PERMISSION_DENIED) {
                    permissionsList.add(requestedPermissions[i]);
                }
            }
            if (!permissionsList.isEmpty()) {
                requestPermissions((String[]) permissionsList.toArray(new String[permissionsList.size()]), requestCode);
            } else {
                if (permissionCallback != null) {
                    permissionCallback.onAction(true);
                }
            }
        } else {
            if (callback != null) {
                callback.onAction(true);
            }
        }
    }

    /**
     * Same flow as callApi, but for user type 2 the caller's filter is sent as SocietyId; for
     * other user types filter is overwritten with 0 or 1 and sent as pAppType, so the passed value
     * is not used there.
     */
    public void callApiWithPlatform(final JSONObject jsonObject, String filter, String url, final String tag, final ApiCallback apiCallback) {
        this.apiCallback = apiCallback;
        try {
            // A url equal to ApiConfig.apiUrl is used as is; anything else is taken as an endpoint
            // and appended to globalContext.getUrl().
            if (!url.equals(ApiConfig.apiUrl)) {
                url = globalContext.getUrl() + url;
            }
            if (globalContext.getUserType() == 2) {
                jsonObject.put("APPPlatForm", "3");
                jsonObject.put("ApiVersion", "1.0.1");
                jsonObject.put("AppType", "5");
                jsonObject.put("AppVersion", GlobalContext.getInstance().getVersionName(this));
                jsonObject.put("Cultureid", AppPreferences.getStringValue("LanguageId"));
                jsonObject.put("SocietyId", filter);
            } else {
                if (!GlobalContext.getInstance().isSupported())
                    filter = "0";
                else
                    filter = "1";
                jsonObject.put("pAppType", filter);
            }
            showProgress("", true);
            GlobalContext.getInstance().onSuccess("@API Url  - ", url);
            GlobalContext.getInstance().onSuccess("@API Param  - ", jsonObject.toString() + "");
            ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
            Map<String, String> headers = new HashMap<>();
            headers.put("ContentType", "application/json");
            headers.put("X-ApiVersion", "1.0.1");
            headers.put("Accept", "1.0.1");
            // Only user type 2 gets a bearer token header.
            if (globalContext.getUserType() == 2) {
                headers.put("Authorization", "Bearer " + GlobalContext.getInstance().buildAuthToken());
            }
            request.addHeaders(headers);
            GlobalContext.getInstance().onSuccess("@API Header  - ", headers.keySet().toString() + "");
            request.addJSONObjectBody(jsonObject);
            request.setTag(url);
            request.setPriority(Priority.MEDIUM);

            // The listener is built last, after apiCallback was set at the top, so it captures
            // this request's callback.
            request.build().getAsJSONObject(createStatusResponseListener());
        } catch (Exception exp) {
            dismissLoadingDialog();
            GlobalContext.getInstance().onSuccess("@API ERROR - :", exp.toString() + "");
            GlobalContext.getInstance().onFailure(exp);
        }

    }

    /**
     * Adds platform fields to jsonObject in place and posts it; replies go through
     * handleStatusResponse. If building the request throws, the dialog is closed and the error
     * logged, and apiCallback is never called.
     */
    public void callApi(final JSONObject jsonObject, final boolean isProgress, String url, final String tag, final ApiCallback apiCallback) {
        this.apiCallback = apiCallback;
        try {
            if (!url.equals(ApiConfig.apiUrl)) {
                url = globalContext.getUrl() + url;
            }
            // User type 2 gets app, version and language fields plus the stored society id; other
            // types get only pAppType: 1 when GlobalContext reports support, 0 otherwise.
            if (globalContext.getUserType() == 2) {
                jsonObject.put("APPPlatForm", "3");
                jsonObject.put("ApiVersion", "1.0.1");
                jsonObject.put("AppType", "5");
                jsonObject.put("AppVersion", GlobalContext.getInstance().getVersionName(this));
                jsonObject.put("Cultureid", AppPreferences.getStringValue("LanguageId"));
                jsonObject.put("SocietyId", AppPreferences.getStringValue("society_id"));
            } else {
                String appType = "0";
                if (GlobalContext.getInstance().isSupported()) {
                    appType = "1";
                }
                jsonObject.put("pAppType", appType);
            }

            showProgress("", true);

            GlobalContext.getInstance().onSuccess("@API Url  - ", url);
            GlobalContext.getInstance().onSuccess("@API Param  - ", jsonObject.toString() + "");
            ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
            Map<String, String> headers = new HashMap<>();
            headers.put("ContentType", "application/json");
            headers.put("X-ApiVersion", "1.0.1");
            headers.put("Accept", "1.0.1");
            if (globalContext.getUserType() == 2) {
                headers.put("Authorization", "Bearer " + GlobalContext.getInstance().buildAuthToken());
            }
            request.addHeaders(headers);
            GlobalContext.getInstance().onSuccess("@API Header  - ", headers.keySet().toString() + "");
            request.addJSONObjectBody(jsonObject);
            request.setTag(url);
            request.setPriority(Priority.MEDIUM);
            request.build().getAsJSONObject(createStatusResponseListener());

        } catch (Exception exp) {
            dismissLoadingDialog();
            GlobalContext.getInstance().onSuccess("@API ERROR - :", exp.toString() + "");
            GlobalContext.getInstance().onFailure(exp);
        }
    }


    /**
     * Posts to a fixed CRM base address plus endPoint without the platform fields or version
     * headers, and passes the reply to handleResponse, not handleStatusResponse.
     */
    public void callCrmApi(final JSONObject jsonObject, String endPoint, final String tag, final ApiCallback apiCallback) {
        this.apiCallback = apiCallback;
        try {
            String url = "https://crm.service.example/CRMAPI/" + endPoint;
            if (loadingDialog != null && loadingDialog.isShowing()) {
                dismissLoadingDialog();
            }
            showProgress("", true);

            GlobalContext.getInstance().onSuccess("@API Url  - ", url);
            GlobalContext.getInstance().onSuccess("@API Param  - ", jsonObject.toString() + "");
            ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
            Map<String, String> headers = new HashMap<>();
            headers.put("ContentType", "application/json");
            request.addHeaders(headers);
            GlobalContext.getInstance().onSuccess("@API Header  - ", headers.toString() + "");
            request.addJSONObjectBody(jsonObject);
            request.setTag(url);
            request.setPriority(Priority.MEDIUM);

            request.build().getAsJSONObject(createResponseListener());

        } catch (Exception exp) {
            GlobalContext.getInstance().onSuccess("@API ERROR - :", exp.toString() + "");
            GlobalContext.getInstance().onFailure(exp);
            exp.printStackTrace();
        }
    }


    /**
     * mkdir creates only the last level, so the public Documents directory must already exist; a
     * failure here is ignored and shows up later when saveBase64Zip cannot open its output.
     */
    public void createFolder() {
        File docsFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath() + File.separator + folderName);
        if (!docsFolder.exists()) {
            docsFolder.mkdir();
        }
    }

    protected String getLanguageName() {
        return AppPreferences.getStringOrDefault("LanguageName", "");
    }

    /**
     * Handles CRM replies. Only user type 2 is dispatched, using status and message; replies for
     * other user types are logged and otherwise dropped.
     */
    public void handleResponse(JSONObject response) {
        GlobalContext.getInstance().onSuccess("@APIResponse -", response.toString());
        dismissLoadingDialog();

        if (response != null) {
            try {

                if (globalContext.getUserType() == 2) {
                    int resCode = 0;
                    String msg = "";
                    // Without a status key resCode stays 0, so the failure branch runs and
                    // onResult receives false.
                    if (response.has("status")) {
                        resCode = response.getInt("status");
                        msg = response.getString("message");
                    }

                    if (resCode == 200) {
                        if (apiCallback != null) {
                            apiCallback.onResult(true, response);
                        }
                    } else {
                        GlobalContext.showToast(msg);
                        if (apiCallback != null) {
                            apiCallback.onResult(false, response);
                        }
                    }
                }
            } catch (Exception exp) {
                GlobalContext.getInstance().onSuccess("@API ERROR - :", exp.toString() + "");
                GlobalContext.getInstance().onFailure(exp);
            }
        } else {
            GlobalContext.showToast("Please Try Again");
        }
    }

    /**
     * Handles replies from callApi and callApiWithPlatform. Type 2 replies carry StatusCode and
     * Message, others a Status object with SC and SM. Only a success code reaches apiCallback:
     * onResult for type 2, onSuccess otherwise.
     */
    public void handleStatusResponse(JSONObject response) {
        GlobalContext.getInstance().onSuccess("@APIResponse -", response.toString());
        dismissLoadingDialog();

        if (response != null) {
            try {

                if (globalContext.getUserType() == 2) {
                    int resCode = response.getInt("StatusCode");
                    String msg = "";

                    if (resCode == 200) {
                        if (apiCallback != null) {
                            apiCallback.onResult(true, response);
                        }
                    } else {
                        // These three codes clear the stored token, restart the app at
                        // Act_Select_language in a new, cleared task and finish this screen; no
                        // toast is shown and the callback is not called.
                        if (response.getInt("StatusCode") == 1009 || response.getInt("StatusCode") == 1020 || response.getInt("StatusCode") == 1005) {
                            AppPreferences.putStringValue("Token", "");
                            Intent i = new Intent(BaseActivity.this, Act_Select_language.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();
                        } else {
                            msg = response.getString("Message");
                            GlobalContext.showToast(msg);
                        }
                    }
                } else {
                    // A reply without a Status object throws a JSONException, which the catch
                    // below logs.
                    int resCode = response.getJSONObject("Status").getInt("SC");
                    if (resCode == 1) {
                        if (apiCallback != null) {
                            apiCallback.onSuccess(true, response);
                        }
                    } else {
                        // SC 4 clears the token and restarts at Act_Select_language like the type
                        // 2 codes, but the SM message is still shown as a toast afterwards.
                        if (response.getJSONObject("Status").getInt("SC") == 4) {
                            AppPreferences.putStringValue("Token", "");
                            Intent i = new Intent(BaseActivity.this, Act_Select_language.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();

                        }
                        String msg = response.getJSONObject("Status").getString("SM");
                        GlobalContext.showToast(msg);
                    }
                }
            } catch (Exception exp) {
                GlobalContext.getInstance().onSuccess("@API ERROR - :", exp.toString() + "");
                GlobalContext.getInstance().onFailure(exp);
            }
        } else {
            GlobalContext.showToast("Please Try Again");
        }
    }

    /**
     * Does nothing when no dialog is showing; an exception from dismiss is logged instead of
     * thrown.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception ex) {
                GlobalContext.getInstance().onSuccess(" Error= ", ex.toString() + "");
                GlobalContext.getInstance().onFailure(ex);
            }

        }
    }

    /**
     * From API 24 the file is shared through a FileProvider content URI with read permission
     * granted, because plain file URIs cannot be passed to other apps there; the authority must
     * match the app's declared provider. Below 24 a path URI with the PDF type goes through a
     * chooser.
     */
    public void openFile(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileUri = FileProvider.getUriForFile(this, "com.renvenix.vdcs.provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(fileUri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //starting the activity with intent
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(file.getPath()), "application/pdf");
            Intent openInChooser = Intent.createChooser(intent, "Open File");
            openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(openInChooser);

        }
    }

    public String getCompanyUnionId() {
        return AppPreferences.getStringValue("PREF_COMPANY_CRMUnionId");
    }


    public String getSocietyCode() {
        return AppPreferences.getStringValue("PREF_SOCIETY_CODE");
    }

    /**
     * Reads the society id stored in AppPreferences; callApi sends this same value as SocietyId.
     */
    public String getSocietyId() {
        return AppPreferences.getStringValue("society_id");
    }

    public String getSocietyName() {
        return AppPreferences.getStringValue("society");
    }


    /**
     * Decodes data and writes it to folderName as filePrefix plus the current time in milliseconds
     * plus .zip, for example paripatra_<millis>.zip. Returns null when the file cannot be opened
     * or written; an existing file is returned unchanged.
     */
    public File saveBase64Zip(String data) {
        String path = null;
        byte[] zipBytes = Base64.decode(data, Base64.DEFAULT);
        File zipFile = null;
        String fileName = filePrefix + Calendar.getInstance().getTimeInMillis();

        try {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath() + folderName;
            zipFile = new File(path, fileName + ".zip");
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        if (zipFile != null && !zipFile.exists()) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(zipFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            BufferedOutputStream bos = new BufferedOutputStream(out);
            try {
                bos.write(zipBytes);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.e("LOG", "FILEEEE=> " + zipFile.getPath());
        }

        return zipFile;
    }

    /**
     * Expects the layout to hold R.id.toolbar and R.id.toolTitle; if either is missing, the
     * exception is reported and the title stays unset.
     */
    protected void setupToolbar(boolean isEnableBack) {
        try {
            toolbar = findViewById(R.id.toolbar);
            toolTitle = findViewById(R.id.toolTitle);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(isEnableBack);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            setToolbarTitle(getResources().getString(R.string.app_name));
        } catch (Exception exp) {
            GlobalContext.getInstance().onFailure(exp);
        }
    }

    /**
     * Sets the given text as the toolbar title.
     *
     * @param title pass the string which we want to set on the toolbar as title
     */
    protected void setToolbarTitle(String title) {
        try {
            toolTitle.setText(title);
        } catch (Exception exp) {
            GlobalContext.getInstance().onFailure(exp);
        }
    }

    /**
     * Takes value as a localization key, resolves it through GlobalContext and shows the result in
     * txtView.
     */
    public void setLocalizedText(AppText txtView, String value) {
        String localizedText = GlobalContext.localizeText(value, BaseActivity.this, txtView);
        txtView.setText(localizedText);
    }

    public void showProgress(String message, boolean isProgress) {
        // A dialog still showing is closed first: once its reference is replaced, nothing could.
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog(this, "");
        loadingDialog.show();
    }

    /**
     * Pressing OK stores permission_info as true, which FarmerDetailActivity checks so that the
     * dialog appears only once.
     */
    public void showPermissionInfo() {
        String message = GlobalContext.getLocalizedString("permissioninfo", BaseActivity.this);
        new android.app.AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.app_name))
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppPreferences.putBooleanValue("permission_info", true);
                        return;
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    /**
     * Single-button dialog: the negative label is null, and the title and OK text are localized
     * through GlobalContext.
     */
    public void showConfirmDialog(String message, ConfirmListener listener) {
        String title = GlobalContext.getLocalizedString("Message", BaseActivity.this);
        String positiveButton = GlobalContext.getLocalizedString("ok", BaseActivity.this);
        DialogHelper.getInstance().showDialog(BaseActivity.this, title, message, positiveButton, null, false, listener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Subclasses must call this first: it sets context, the database, the current activity in
     * GlobalContext, both preference stores and globalContext, all of which the request and dialog
     * helpers read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        appDatabase = DataRepository.getInstance(getApplicationContext());
        GlobalContext.getInstance().setCurrentActivity(this);
        AppPreferences.init(context);
        FcmPreferences.init(context);
        globalContext = GlobalContext.getInstance();
    }

    /**
     * Cancels and clears both timers so none fires while paused and new ones can be created on
     * return.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (notificationTimer != null) {
            notificationTimer.cancel();
            notificationTimer = null;
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Forwards the system's answer to the callback stored by requestAppPermissions, whatever the
     * request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean permissionGranted = false;
        for (int i = 0; i < grantResults.length; i++) {
            permissionGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (permissionCallback != null) {
            permissionCallback.onAction(permissionGranted);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * onSuccess receives replies for user types other than 2 and onResult those for type 2; the
     * flag tells success from failure.
     */
    public interface ApiCallback {
        public void onSuccess(boolean status, JSONObject response);

        public void onResult(boolean status, JSONObject response);

    }
}
