/*
 * Shows a tabbed list of service calls for one category: CallsPagerAdapter supplies the pages to a
 * ViewPager tied to the TabLayout, and the header is built from the EXTRA_CALL_CATAGORY extra. The
 * bottom bar shows the current society from AppPreferences, and tapping it opens SocietyActivity
 * for a result, with the label refreshed when it returns OK. The static reloadPending flag decides
 * in onResume whether the pager is built.
 */
package com.renvenix.vdcs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.event.Society;
import app.servicecall.adapter.CallsPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.renvenix.vdcs.R;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.AppPreferences;

public class ServiceCallDetailActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    // Set in onCreate so the pager is built on the first resume only.
    public static boolean reloadPending;

    CallsPagerAdapter adapter;
    AppText headerText;

    AppText societyText;
    private RelativeLayout bottomLayout;
    String catagory = "Service Call List";

    private void setupBackButton() {

        ((RelativeLayout) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        headerText = (AppText) findViewById(R.id.tvHeader);
        RelativeLayout rigtView = (RelativeLayout) findViewById(R.id.rlRightCorner);
        bottomLayout = (RelativeLayout) findViewById(R.id.rlBottom);

        societyText = (AppText) findViewById(R.id.tvSociety);
        societyText.setText(AppPreferences.getStringValue("society"));
        // The intent is built once and reused by every tap on the bottom bar, always with request
        // code 1, which onActivityResult matches.
        final Intent intent = new Intent(this, SocietyActivity.class);
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(intent, 1);
            }
        });

        // Replaces the default title with the caller's extra; "Plumbing" gives "Plumbing Call
        // List", and an absent extra yields null, shown as "null Call List".
        catagory = getIntent().getStringExtra("EXTRA_CALL_CATAGORY");
        headerText.setText(catagory+" Call List");
    }

    private void setupViewPager() {
        adapter = new CallsPagerAdapter(getSupportFragmentManager(), this);
        // Keeps three pages on each side of the current one alive, so switching between nearby
        // tabs does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The label is reread from the "society" preference rather than from the returned
                // extras; a result other than RESULT_OK leaves it unchanged.
                Bundle extras = data.getExtras();
                Society s = (Society) extras.getSerializable("SOCIETY");
                societyText.setText(AppPreferences.getStringValue("society"));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_call_detail);
        reloadPending = true;
        setupViews();
        setupBackButton();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Because the flag is static, any code that sets it true before this activity resumes gets
        // a fresh adapter here; it is cleared right after, so later resumes keep the existing
        // pages.
        if (reloadPending == true) {
            setupViewPager();
        }
        reloadPending = false;


    }

}
