/*
 * Shows the details of one notification. onCreate reads the notification id, society and type from
 * the launching intent and sets the header from the type. When the network is available,
 * loadNotificationDetail posts a GetNotificationDetail request, and the reply fills the date,
 * title and message texts and stores the file path. The PDF button reads that stored path when
 * tapped. A tap before the reply arrives, or after a reply with no file, shows the localized
 * file-not-available toast instead of starting a download.
 */
package com.renvenix.vdcs.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renvenix.vdcs.R;
import app.event.Member;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.AssetUtils;
import com.renvenix.vdcs.utils.GlobalContext;
import com.renvenix.vdcs.utils.NetworkUtils;

import org.json.JSONObject;

/**
 * Activity displaying the details of a milkbill or paripatra notification.
 */
public class MilkBillDetailActivity extends BaseActivity {

    /**
     * Taken from the serialized notification's id when one is passed, otherwise from the
     * notificationId extra; it stays null when neither extra is present.
     */
    String notificationId;
    /**
     * Optional; when non-empty it replaces notificationId as the id handed to the download.
     */
    String pushNotificationId;
    /**
     * Value 2 selects the paripatradetails header and 4 the milkbillDetail header; any other value
     * leaves the header text as the layout set it. It is 0 when the extra is absent, because
     * getInt returns 0 for a missing key.
     */
    int notificationType;
    String societyId;

    AppText headerText, dateLabel, dateText, nameLabel, nameText, messageText, messageLabel, generatePdfButton;

    String tag = "ParipatraDetails";
    /**
     * Filled from the detail reply; while notificationFile is empty, the PDF button shows the
     * file-not-available message instead of downloading.
     */
    String notificationTitle = "", notificationDate = "", notificationMessage = "", notificationFile = "";
    Member notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_milkbill_detail);

        headerText = findViewById(R.id.tvHeader);
        dateLabel = findViewById(R.id.lblDate);
        dateText = findViewById(R.id.tvDate);
        nameLabel = findViewById(R.id.lblName);
        nameText = findViewById(R.id.tvName);
        messageLabel = findViewById(R.id.lblMessage);
        messageText = findViewById(R.id.tvMessage);
        generatePdfButton = findViewById(R.id.lblGeneratePDF);
        // Back button
        ((RelativeLayout) findViewById(R.id.btn_back)).setOnClickListener(v -> finish());

        // Set localized labels
        setLocalizedText(dateLabel, "date");
        setLocalizedText(nameLabel, "name");
        setLocalizedText(messageLabel, "Message");
        setLocalizedText(generatePdfButton, "generatepdf");

        GlobalContext.setAppTextFont(this, headerText);
        GlobalContext.setAppTextFont(this, dateText);
        GlobalContext.setAppTextFont(this, nameText);
        GlobalContext.setAppTextFont(this, messageText);

        // Read incoming intent data
        if (getIntent().hasExtra("notificationItemData")) {
            // The serialized notification takes precedence over a bare notificationId extra when
            // both are present.
            notification = (Member) getIntent().getSerializableExtra("notificationItemData");
            notificationId = "" + notification.getId();
        } else if (getIntent().hasExtra("notificationId")) {
            notificationId = getIntent().getExtras().getString("notificationId");
        }

        // Extract societyId and pushNotificationId if present
        if (getIntent().hasExtra("societyId")) {
            societyId = getIntent().getExtras().getString("societyId");
        }
        if (getIntent().hasExtra("pushNotificationId")) {
            pushNotificationId = getIntent().getExtras().getString("pushNotificationId");
        }
        notificationType = getIntent().getExtras().getInt("notificationType");

        // Use pushNotificationId if available, else default to notificationId
        String id = AssetUtils.isNotEmpty(pushNotificationId) ? pushNotificationId : notificationId;

        // Determine title text based on notification type
        switch (notificationType) {
            case 2:
                setLocalizedText(headerText, "paripatradetails");
                break;
            case 4:
                setLocalizedText(headerText, "milkbillDetail");
                break;
        }

        // Exceptions from the network check or the request setup go to the shared failure handler,
        // so onCreate still finishes and the button listener is attached.
        try {
            if (NetworkUtils.isNetworkAvailable(this)) {
                loadNotificationDetail();
            } else {
                GlobalContext.showToast(getString(R.string.error_internet));
            }
        } catch (Exception e) {
            GlobalContext.getInstance().onFailure(e);
        }

        generatePdfButton.setOnClickListener(view -> {
            if (AssetUtils.isNotEmpty(notificationFile)) {
                prepareAndDownload(notificationFile, notificationType, id);
            } else {
                // The message text is looked up in the local culture table under the saved
                // LanguageId.
                String fileNotAvailableMsg = appDatabase.getCultureValue(AppPreferences.getStringValue("LanguageId"), "filenotavailable");
                Toast.makeText(MilkBillDetailActivity.this, fileNotAvailableMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the notification details from the API.
     */
    private void loadNotificationDetail() {
        try {
            JSONObject jsonObject = new JSONObject();
            // User type 2 sends the plain names; other users send the token, language, society
            // and the p-prefixed names.
            if (GlobalContext.getInstance().getUserType() == 2) {
                jsonObject.put("NotificationId", notificationId);
                jsonObject.put("NotificationType", notificationType);
            } else {
                jsonObject.put("pTokenNo", AppPreferences.getStringValue("Token"));
                jsonObject.put("pLang", getLanguageName());
                jsonObject.put("pNotificationId", notificationId);
                jsonObject.put("pNotificationType", notificationType);
                jsonObject.put("pSocietyid", societyId);
            }

            // societyId is passed as the routing argument for both user types. onSuccess forwards
            // to onResult, so both callback paths share the same parsing.
            callApiWithPlatform(jsonObject, societyId, "GetNotificationDetail", tag, new ApiCallback() {
                @Override
                public void onSuccess(boolean isResultFound, JSONObject responseJsonObject) {
                    onResult(isResultFound, responseJsonObject);
                }

                @Override
                public void onResult(boolean isResultFound, JSONObject response) {
                    // With no result, the texts keep their layout values and notificationFile
                    // stays empty.
                    if (!isResultFound) return;

                    try {
                        Log.e("LOG", "RESPONSE-> " + response.toString());
                        // A missing Data object or field throws JSONException, which is caught
                        // below. Fields assigned before the missing one keep their new values, but
                        // none of the texts are set.
                        JSONObject jsonData = response.getJSONObject("Data");
                        if (jsonData != null) {
                            notificationTitle = jsonData.getString("NotificationTitle");
                            notificationDate = jsonData.getString("NotificationDate");
                            notificationMessage = jsonData.getString("NotificationMessage");
                            notificationFile = jsonData.getString("NotificationFile");

                            // Populate UI
                            dateText.setText(notificationDate);
                            nameText.setText(notificationTitle);
                            messageText.setText(notificationMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // The exception text is logged through the shared context and then reported as a
            // failure.
            GlobalContext.getInstance().onSuccess(" Error ServiceCallDetail=", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }
}
