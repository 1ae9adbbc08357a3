/*
 * Shows one farmer's details, received as the serializable extra "farmer", with localized labels
 * and the app font. Tapping the location label requests location permissions through
 * requestAppPermissions, and once they are granted it opens Act_RegisterLocation with the same
 * farmer.
 */
package com.renvenix.vdcs.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.core.base.listener.OnItemActionListener;
import app.core.base.model.Farmer;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.GlobalContext;

public class FarmerDetailActivity extends BaseActivity {

    AppText headerText;
    AppText sabhasadIdText;
    AppText nameText;
    AppText mobileText;
    AppText bankText;
    AppText accountNumberText;
    AppText countText;
    AppText rowNumberText;
    AppText locationLabel;

    AppText codeLabel;
    AppText nameLabel;
    AppText mobileLabel;
    AppText bankLabel;
    AppText accountLabel;
    AppText countLabel;
    AppText rowNumberLabel;

    Farmer farmer;

    /**
     * Passes the same Farmer object on, so the location screen works on this record.
     */
    private void openRegisterLocation() {
        Intent intent = new Intent(this, Act_RegisterLocation.class);
        intent.putExtra("farmer", farmer);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmer_detail);

        headerText = findViewById(R.id.tvHeader);
        sabhasadIdText = findViewById(R.id.tvSabhasadId);
        nameText = findViewById(R.id.tvSName);
        mobileText = findViewById(R.id.tvMobileNo);
        bankText = findViewById(R.id.tvBank);
        accountNumberText = findViewById(R.id.tvBankacno);
        countText = findViewById(R.id.tvCount);
        rowNumberText = findViewById(R.id.tvRowNumber);
        locationLabel = findViewById(R.id.lbl_location);

        // The back button only finishes this screen.
        RelativeLayout mClose = findViewById(R.id.btn_back);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        codeLabel = findViewById(R.id.lbl1);
        nameLabel = findViewById(R.id.lbl2);
        mobileLabel = findViewById(R.id.lbl3);
        bankLabel = findViewById(R.id.lbl4);
        accountLabel = findViewById(R.id.lbl5);
        countLabel = findViewById(R.id.lbl6);
        rowNumberLabel = findViewById(R.id.lbl7);

        // Label texts are resolved by key through GlobalContext rather than taken from string
        // resources.
        setLocalizedText(codeLabel, "code");
        setLocalizedText(nameLabel, "name");
        setLocalizedText(mobileLabel, "mobilenolabel");
        setLocalizedText(bankLabel, "bank");
        setLocalizedText(accountLabel, "backaccountnumberlabel");
        setLocalizedText(countLabel, "Count");
        setLocalizedText(rowNumberLabel, "Row Number");

        setLocalizedText(headerText, "farmerdetails");
        setLocalizedText(locationLabel, "LK_RegisterLocation");
        GlobalContext.setAppTextFont(this, headerText);
        GlobalContext.setAppTextFont(this, sabhasadIdText);
        GlobalContext.setAppTextFont(this, nameText);
        GlobalContext.setAppTextFont(this, mobileText);
        GlobalContext.setAppTextFont(this, bankText);
        GlobalContext.setAppTextFont(this, accountNumberText);
        GlobalContext.setAppTextFont(this, countText);
        GlobalContext.setAppTextFont(this, rowNumberText);
        GlobalContext.setAppTextFont(this, locationLabel);

        // The extra must be present: the setText calls below read it without a null check.
        farmer = (Farmer) getIntent().getSerializableExtra("farmer");

        sabhasadIdText.setText(farmer.getSabhasadId());
        nameText.setText(farmer.getName());
        mobileText.setText(farmer.getMobileNo());
        bankText.setText(farmer.getBankName());
        accountNumberText.setText(farmer.getBankAccountNo());
        countText.setText(farmer.getCount());
        rowNumberText.setText(farmer.getRowNumber());

        // The permission explanation is shown until its OK button stores permission_info, so it
        // appears once.
        if(!AppPreferences.getBooleanValue("permission_info")){
            showPermissionInfo();
        }

        locationLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] permissionArray = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION};
                // The callback gets true at once when both permissions are held or below API 23;
                // if the result is false, nothing is opened and the screen stays as it is.
                requestAppPermissions(permissionArray, new OnItemActionListener() {
                    @Override
                    public void onAction(boolean result) {
                        if (result) {
                            openRegisterLocation();
                        }
                    }
                });
            }
        });
    }
}
