/*
 * Shows one service call's header details and its spare or charge lines, and lets the user approve
 * the call, approve its spares, or raise a query. onCreate binds the views, reads the call keys
 * from the launching Intent and starts the GetCallDetail request, then builds the list and wires
 * the buttons. The request's callback fills the shared fields (status, approval flags, spareList,
 * totalAmount) and then calls updateButtonVisibility, which decides which action is offered and
 * sets useSpareApi for the query screen. The approve buttons post to separate endpoints and raise
 * ServiceCallDetailActivity.reloadPending on success. A tap on the bottom bar opens
 * SocietyActivity, and onActivityResult refreshes the society label.
 */
package com.renvenix.vdcs.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.servicecall.adapter.ServiceCallDetailAdapter;
import app.event.Society;
import app.model.PendingItem;
import app.model.ServiceCallDetail;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.uc.AppButton;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.GlobalContext;
import com.renvenix.vdcs.utils.NetworkUtils;
import com.renvenix.vdcs.utils.DateFormatter;
import com.renvenix.vdcs.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity : Service Call Detail
 */
public class ServiceCallDetailMainActivity extends BaseActivity {

    /**
     * Label views get bold captions in bindViews; the value views are filled from the call detail
     * response.
     */
    AppText societyText, headerText, callNumberLabel, callNumberText, dateLabel, dateText,
            callStatusLabel, callStatusText, visitDateLabel, visitDateText, detailLabel,
            startLabel, codeLabel, nameLabel, qtyLabel, amountLabel, totalLabel, totalAmountText, noDataText;
    /**
     * Empty defaults; when the Intent carries extras, readIntentExtras replaces these, and
     * callStatus and callSubStatus are overwritten again by each result row.
     */
    String productType = "", callNumber = "", callStatus = "", callSubStatus = "";
    private Context context;
    private AppButton queryButton, approveButton, spareApproveButton;
    private RecyclerView recyclerView;
    private RelativeLayout bottomLayout;
    private ServiceCallDetailAdapter adapter;
    LinearLayoutManager layoutManager;

    Bundle extras;
    private boolean dataLoaded;
    String logTag = "ServiceCallDetailList";
    /**
     * The adapter holds this same list object, so rows appended in the fetch callback appear after
     * notifyDataSetChanged.
     */
    private List<ServiceCallDetail> spareList = new ArrayList<>();
    private List<PendingItem> chargeList = new ArrayList<>();
    Bundle queryBundle;
    AlertDialog.Builder dialogBuilder;
    /**
     * Running sum of every charge line's Amt across all result rows; it is shown through
     * formatPrice after parsing.
     */
    double totalAmount = 0;

    /**
     * Filled from the response with optBoolean, so a missing key reads as false;
     * updateButtonVisibility uses these three flags.
     */
    private boolean spareApprovalRequired = false;
    private boolean spareApproved = false;
    private boolean callApproved = false;
    /**
     * Set by updateButtonVisibility and passed to QueryListActivity, so the query screen knows
     * whether the spare approval case or the call approval case is active.
     */
    private boolean useSpareApi = false;

    /**
     * Method: initList() --> Initialize RecyclerView and Adapter
     */
    private void initList() {
        // The Intent is built once and captured by the click listener below; it is reused on every
        // tap of the bottom bar.
        final Intent societyIntent = new Intent(this, SocietyActivity.class);
        societyText.setText(AppPreferences.getStringValue("society"));
        layoutManager = new LinearLayoutManager(this);
        // Copies each list and then clears it, so both start empty; the adapter below receives
        // this new spareList object, which the fetch callback later appends to.
        spareList = new ArrayList<>(spareList);
        chargeList = new ArrayList<>(chargeList);
        spareList.clear();
        chargeList.clear();
        // onResult uses this adapter and this list, so the response is expected to arrive after
        // onCreate has run initList.
        adapter = new ServiceCallDetailAdapter(context, spareList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the value that onActivityResult checks for the society picker.
                startActivityForResult(societyIntent, 1);
            }
        });
        // Runs once with the statuses from the Intent and an empty spareList, so only the Resolved
        // case can show buttons before the response arrives.
        updateButtonVisibility();
    }

    /**
     * Method: fetch Call Detail
     */
    private void fetchCallDetail() {
        try {
            JSONObject object = new JSONObject();
            // The payload is filled only for user type 2; any other type sends an empty JSON
            // object.
            if (GlobalContext.getInstance().getUserType() == 2) {
                object.put("ProductType", productType);
                object.put("CallNo", callNumber);
                object.put("UnionId", getCompanyUnionId());
                object.put("SocietyCode", getSocietyCode());
                object.put("APIKey", "YOUR_API_KEY");
            }
            // Only onResult is handled; onSuccess is left empty.
            callCrmApi(object, "GetCallDetail.aspx", logTag, new ApiCallback() {
                @Override
                public void onSuccess(boolean status, JSONObject object) {

                }

                @Override
                public void onResult(boolean status, JSONObject object) {
                    try {
                        // On failure the screen keeps whatever it already shows and only clears
                        // dataLoaded.
                        if (!status) {
                            dataLoaded = false;
                            return;
                        }
                        // getJSONArray throws JSONException when "result" is missing, and the
                        // catch below only prints the stack trace.
                        JSONArray array = object.getJSONArray("result");
                        if (array == null || array.length() <= 0) {
                            return;
                        }
                        // Each result row overwrites the header texts and flags, so the last row
                        // wins, while charge lines from every row are added to the same list and
                        // total.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String statusText = "";

                            callNumberText.setText(obj.getString("CallNumber") + "");

                            callStatus = obj.optString("CallStatus", "");
                            callSubStatus = obj.optString("CallSubStatus", "");
                            // Example: "Resolved" with sub status "Closed" gives "Resolved /
                            // Closed"; an empty status with sub status "X" gives " / X".
                            statusText = !callStatus.isEmpty() ? callStatus : "";
                            if (!callSubStatus.isEmpty()) {
                                statusText = callStatus + " / " + callSubStatus;
                            }
                            callStatusText.setText(statusText);

                            // Dates arrive in MM-dd-yyyy, optionally followed by a space and a
                            // time; only the part before the first space is reformatted to
                            // dd-MMM-yyyy.
                            if (!obj.getString("CALLDate").isEmpty()) {
                                String rawDate = obj.getString("CALLDate");
                                String[] newDate = rawDate.split(" ");

                                DateFormatter df = DateFormatter.getInstance();
                                String formattedDate = df.convertDateFormat(newDate[0], "MM-dd-yyyy", "dd-MMM-yyyy");
                                dateText.setText(formattedDate + "");
                            }
                            if (!obj.getString("VisitDate").isEmpty()) {
                                String rawDate = obj.getString("VisitDate");
                                String[] newDate = rawDate.split(" ");

                                DateFormatter df = DateFormatter.getInstance();
                                String formattedDate = df.convertDateFormat(newDate[0], "MM-dd-yyyy", "dd-MMM-yyyy");
                                visitDateText.setText(formattedDate + "");
                            }

                            // These flags drive updateButtonVisibility after the loop.
                            spareApprovalRequired = obj.optBoolean("SpareApprovalRequired");
                            spareApproved = obj.optBoolean("SpareApprovedOrNot");
                            callApproved = obj.optBoolean("CallApprovedOrNot");

                            // A missing ListTableForCharges key throws JSONException and ends the
                            // whole callback before the buttons and total are updated.
                            JSONArray childArray = obj.getJSONArray("ListTableForCharges");
                            if (childArray != null && childArray.length() > 0) {
                                // A single empty object is treated the same as an empty list and
                                // shows the no-data text.
                                if (childArray.toString().equals("[{}]")) {
                                    noDataText.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);

                                } else {
                                    noDataText.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    for (int j = 0; j < childArray.length(); j++) {
                                        JSONObject childObject = childArray.getJSONObject(j);
                                        // Each numeric field is read as a string with "0.00" as
                                        // the default and parsed through parseDoubleSafe, then
                                        // formatted back for display.
                                        double amt = GlobalContext.getInstance().parseDoubleSafe(childObject.optString("Amt", "0.00"));
                                        double qty = GlobalContext.getInstance().parseDoubleSafe(childObject.optString("Qty", "0.00"));
                                        double rate = GlobalContext.getInstance().parseDoubleSafe(childObject.optString("Rate", "0.00"));

                                        spareList.add(new ServiceCallDetail(childObject.optString("SrNo", ""),
                                                childObject.optString("Code", ""), childObject.optString("Name", ""),
                                                childObject.optString("SpareMode"), GlobalContext.getInstance().formatPrice(qty),
                                                GlobalContext.getInstance().formatPrice(rate), GlobalContext.getInstance().formatPrice(amt)));
                                        // Example: lines with Amt 120.50 and 30 add 150.50 to the
                                        // total.
                                        totalAmount += amt;
                                    }
                                }

                            } else {
                                noDataText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                        // Called after the loop so the spare approval check sees the filled
                        // spareList and the final flags.
                        updateButtonVisibility();
                        adapter.notifyDataSetChanged();
                        totalAmountText.setText(GlobalContext.getInstance().formatPrice(totalAmount));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions raised while building or sending the request are passed to GlobalContext
            // with their text.
            GlobalContext.getInstance().onSuccess(" Error ServiceCallDetail=", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    /**
     * Method: submit call Approval
     */
    private void submitCallApproval() {
        try {
            JSONObject object = new JSONObject();
            // Same payload shape as the detail request plus Query, QueryBy and IsApproved; it is
            // filled only for user type 2.
            if (GlobalContext.getInstance().getUserType() == 2) {
                object.put("ProductType", productType);
                object.put("CallNo", callNumber);
                // "Approval" with IsApproved true marks the whole call as approved, as opposed to
                // the spare approval below.
                object.put("Query", "Approval");
                object.put("QueryBy", "" + AppPreferences.getStringOrDefault("UserName", ""));
                object.put("UnionId", getCompanyUnionId());
                object.put("SocietyCode", getSocietyCode());
                object.put("APIKey", "YOUR_API_KEY");
                object.put("IsApproved", true);
            }
            callCrmApi(object, "GetApprovalOrQueryforCall.aspx", logTag, new ApiCallback() {
                @Override
                public void onSuccess(boolean status, JSONObject object) {

                }

                @Override
                public void onResult(boolean status, JSONObject object) {
                    try {
                        if (!status) {
                            dataLoaded = false;
                            return;
                        }
                        // The server's result string is shown to the user as is.
                        String str = object.getString("result");
                        GlobalContext.getInstance().showToast("" + str);
                        // A static flag on ServiceCallDetailActivity, left set for that screen to
                        // read.
                        ServiceCallDetailActivity.reloadPending = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            GlobalContext.getInstance().onSuccess(" Error GetApprovalOrQueryforCall=", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    /**
     * Method: submit Spare Approval
     */
    private void submitSpareApproval() {
        try {
            JSONObject object = new JSONObject();
            // Mirrors submitCallApproval, but with Query "SpareApproval" and its own endpoint.
            if (GlobalContext.getInstance().getUserType() == 2) {
                object.put("ProductType", productType);
                object.put("CallNo", callNumber);
                // This is the only field in the payload besides the endpoint that separates spare
                // approval from call approval.
                object.put("Query", "SpareApproval");
                object.put("QueryBy", "" + AppPreferences.getStringOrDefault("UserName", ""));
                object.put("UnionId", getCompanyUnionId());
                object.put("SocietyCode", getSocietyCode());
                object.put("APIKey", "YOUR_API_KEY");
                object.put("IsApproved", true);
            }
            callCrmApi(object, "GetSpareApprovalOrQueryforCall.aspx", logTag, new ApiCallback() {
                @Override
                public void onSuccess(boolean status, JSONObject object) {

                }

                @Override
                public void onResult(boolean status, JSONObject object) {
                    try {
                        if (!status) {
                            dataLoaded = false;
                            return;
                        }
                        String str = object.getString("result");
                        GlobalContext.getInstance().showToast("" + str);
                        // Same reload flag as call approval, so either kind of approval marks the
                        // pending list.
                        ServiceCallDetailActivity.reloadPending = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            GlobalContext.getInstance().onSuccess(" Error GetSpareApprovalOrQueryforCall=", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    /**
     * Method: read Intent Values
     */
    private void readIntentExtras() {
        // Runs before initList, so the fetch is already in progress when the list and adapter are
        // built.
        extras = getIntent().getExtras();

        // Without extras no request is made and the fields keep their empty defaults.
        if (extras != null) {
            productType = extras.getString("productType");
            callNumber = extras.getString("callNumber");
            callStatus = extras.getString("CallMainStatus");
            callSubStatus = extras.getString("CallSubStatus");

            extras.getString("SelectedTab");

            // The detail is requested only when a network is available; otherwise only a toast is
            // shown.
            if (NetworkUtils.isNetworkAvailable(context)) {
                fetchCallDetail();
            } else {
                GlobalContext.showToast(getString(R.string.error_internet));
            }
        }
    }

    /**
     * Method: setup Listeners
     */
    private void setupListeners() {
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        // Opens the query screen for this call, passing useSpareApi so it follows the same
        // approval case as the visible approve button.
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryBundle = new Bundle();
                // The product type sent here comes from the stored preference, not from the
                // productType read from the Intent.
                queryBundle.putString("productType", AppPreferences.getStringValue("PREF_PRODUCT_TYPE"));
                queryBundle.putString("callNumber", callNumber + "");
                queryBundle.putString("CallMainStatus", callStatus + "");
                queryBundle.putBoolean("useSpareApi", useSpareApi);
                Intent intent = new Intent(context, QueryListActivity.class);
                intent.putExtras(queryBundle);
                startActivity(intent);
            }

        });

        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; only Submit with a network available sends the call
                // approval.
                dialogBuilder = new AlertDialog.Builder(ServiceCallDetailMainActivity.this)
                        .setTitle("Are you sure you want to Approved?")
                        .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Without a network a toast is shown and no request is sent.
                                if (NetworkUtils.isNetworkAvailable(ServiceCallDetailMainActivity.this)) {
                                    submitCallApproval();
                                    dialog.dismiss();
                                } else {
                                    GlobalContext.showToast(getString(R.string.error_internet));
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
            }
        });

        // Same confirmation flow as approveButton, but Submit sends the spare approval.
        spareApproveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder = new AlertDialog.Builder(ServiceCallDetailMainActivity.this)
                        .setTitle("Are you sure you want to Approved?")
                        .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (NetworkUtils.isNetworkAvailable(ServiceCallDetailMainActivity.this)) {
                                    submitSpareApproval();
                                    dialog.dismiss();
                                } else {
                                    GlobalContext.showToast(getString(R.string.error_internet));
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Method: bind Views
     */
    private void bindViews() {
        // Every view used later is looked up here, so this must run before readIntentExtras and
        // initList.
        headerText = (AppText) findViewById(R.id.tvHeader);
        callNumberLabel = (AppText) findViewById(R.id.lblCallNumber);
        callNumberText = (AppText) findViewById(R.id.tvCalNumber);
        dateLabel = (AppText) findViewById(R.id.lblDate);
        dateText = (AppText) findViewById(R.id.tvDate);
        callStatusLabel = (AppText) findViewById(R.id.lblCallStatus);
        callStatusText = (AppText) findViewById(R.id.tvCallStatus);
        visitDateLabel = (AppText) findViewById(R.id.lblCallVisitDate);
        visitDateText = (AppText) findViewById(R.id.tvCallVisitDate);
        detailLabel = (AppText) findViewById(R.id.lblDetail);
        startLabel = (AppText) findViewById(R.id.lblStart);
        codeLabel = (AppText) findViewById(R.id.lblCode);
        nameLabel = (AppText) findViewById(R.id.lblName);
        qtyLabel = (AppText) findViewById(R.id.lblQty);
        amountLabel = (AppText) findViewById(R.id.lblAmount);
        totalLabel = (AppText) findViewById(R.id.lblTotal);
        totalAmountText = (AppText) findViewById(R.id.tvTotalAmount);
        recyclerView = (RecyclerView) findViewById(R.id.rvServiceCallDetailMain);
        queryButton = (AppButton) findViewById(R.id.btnQuery);
        spareApproveButton = (AppButton) findViewById(R.id.btnSpareApproved);
        approveButton = (AppButton) findViewById(R.id.btnApproved);
        bottomLayout = (RelativeLayout) findViewById(R.id.rlBottom);
        societyText = (AppText) findViewById(R.id.tvSociety);
        noDataText = (AppText) findViewById(R.id.tvNoDataFound);
        // Change text Style into Bold
        callNumberLabel.setText(Html.fromHtml("<b>Call Number </b>"));
        // Html.fromHtml with <b> tags renders each caption in bold.
        dateLabel.setText(Html.fromHtml("<b>Date </b>"));
        callStatusLabel.setText(Html.fromHtml("<b>Call Status </b>"));
        visitDateLabel.setText(Html.fromHtml("<b>Visit Date </b>"));
        detailLabel.setText(Html.fromHtml("<b>Spare or Charge Details</b>"));
        startLabel.setText(Html.fromHtml("<b># </b>"));
        codeLabel.setText(Html.fromHtml("<b>Code </b>"));
        nameLabel.setText(Html.fromHtml("<b>Name </b>"));
        qtyLabel.setText(Html.fromHtml("<b>Qty </b>"));
        amountLabel.setText(Html.fromHtml("<b>Amount </b>"));
        totalLabel.setText(Html.fromHtml("<b>Total </b>"));

        // The header is fixed text, not taken from a resource.
        headerText.setText("Call Detail");
    }

    /**
     * Method: update Button Visibility
     */
    private void updateButtonVisibility() {
        // Hide all action buttons by default
        queryButton.setVisibility(View.GONE);
        // Resetting all three first means a later call can hide a button that an earlier call
        // showed.
        spareApproveButton.setVisibility(View.GONE);
        approveButton.setVisibility(View.GONE);

        // 1. Approve Call => Show Approve + Query
        if (callStatus.equalsIgnoreCase("Resolved") && !callApproved) {
            // The call approval case comes first: a call whose status equals "Resolved" in any
            // letter case and is not yet approved shows Approve and Query, even when spares also
            // need approval.
            queryButton.setVisibility(View.VISIBLE);
            approveButton.setVisibility(View.VISIBLE);
            useSpareApi = false;
        }

        // 2. Approve Spare => Show Spare Approve + Query
        else if (!spareList.isEmpty() && spareApprovalRequired && !spareApproved) {
            // Only when the call case does not match: at least one charge line, approval required
            // and not yet given shows Spare Approve and Query.
            queryButton.setVisibility(View.VISIBLE);
            spareApproveButton.setVisibility(View.VISIBLE);
            useSpareApi = true;
        }
        // 3. No condition matched => Keep all hidden
    }

    /**
     * Handles the society picker's return; SocietyActivity sets RESULT_OK only when a different
     * society was chosen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the bottom bar launch in initList.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            Society society = (Society) extras.getSerializable("SOCIETY");

            // The label is reread from the "society" preference that SocietyActivity has just
            // written, not from the returned object.
            societyText.setText(AppPreferences.getStringValue("society"));
        }
    }

    /**
     * Order matters: views are bound first, the fetch starts next, then the list and adapter that
     * its callback needs are built, then the listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_call_detail_main);
        this.context = this;

        bindViews(); //  Bind views
        readIntentExtras(); //  Get intent data
        initList();
        setupListeners();
    }
}
