/*
 * Lists the queries raised on one service call and lets the user add a new one. onCreate runs
 * initViews, readIntentExtras and setupAdapter in that order, then loads the list. loadQueries
 * calls GetCallDetail.aspx and appends the parsed rows into a regular list and, in spare mode, a
 * spare list; the adapter is bound to only one of these. The submit button opens a dialog whose OK
 * button sends the text to the regular or spare submit endpoint. A successful reply clears the
 * bound list, reloads it and closes the dialog. Request bodies are filled only for user type 2;
 * other users send an empty object.
 */
package com.renvenix.vdcs.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvenix.vdcs.R;
import app.servicecall.adapter.QueryAdapter;
import app.model.PendingItem;
import com.renvenix.vdcs.uc.AppButton;
import com.renvenix.vdcs.uc.AppEditText;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.GlobalContext;
import com.renvenix.vdcs.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to display and submit queries related to a service call.
 */
public class QueryListActivity extends BaseActivity {

    private AppText headerText, noDataText, srLabel, queryOnLabel, queryLabel, queryByLabel;
    private Context context;
    private RecyclerView queryRecyclerView;
    private AppButton submitQueryButton;

    /**
     * Regular rows are appended to queries on every load; spareQueries receives rows only in spare
     * mode. The adapter shows spareQueries when useSpareApi is set and queries otherwise, so new
     * rows appear by adding to the bound list and notifying the adapter.
     */
    private List<PendingItem> queries = new ArrayList<>(), spareQueries = new ArrayList<>();
    private QueryAdapter adapter;
    /**
     * Replaced on each tap of the submit button; the submit callbacks dismiss whichever dialog was
     * created last.
     */
    private Dialog queryDialog;

    /**
     * productType and callNumber come from the intent and identify the call in every request;
     * queryText holds the last trimmed text sent from the dialog.
     */
    String productType = "", callNumber = "", serviceTag = "QueryDetailList", queryText = "";

    /**
     * Hold the two tables from the result element parsed most recently.
     */
    JSONArray queryList, spareQueryList;
    Bundle extras;
    /**
     * useSpareApi is read once from the intent and decides the bound list, whether the spare table
     * is parsed, and which submit endpoint is called.
     */
    private boolean loading, useSpareApi = false;
    LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_list);

        context = this;
        // Order matters here. setupAdapter reads useSpareApi, which readIntentExtras sets, and
        // uses queryRecyclerView, which initViews finds. loadQueries then appends into the lists
        // the adapter already holds.
        try {
            initViews();
            readIntentExtras();
            setupAdapter();
            setListeners();
            if (NetworkUtils.isNetworkAvailable(context)) {
                loadQueries();
            } else {
                GlobalContext.showToast(getString(R.string.error_internet));
            }
        } catch (Exception e) {
            GlobalContext.getInstance().onFailure(e);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the list from its current contents on return to the screen; it does not fetch
        // again.
        adapter.notifyDataSetChanged();
    }

    /**
     * Prepares the RecyclerView adapter based on whether query or spare queries are shown.
     */
    private void setupAdapter() {
        layoutManager = new LinearLayoutManager(this);
        // The lists are copied and then cleared, so the adapter starts empty. It keeps references
        // to these exact instances, so later loads must add to them for rows to appear.
        queries = new ArrayList<>(queries);
        spareQueries = new ArrayList<>(spareQueries);
        queries.clear();
        spareQueries.clear();

        // Example: with useSpareApi true, spareQueries is bound, so rows added to queries during a
        // load are kept but not displayed.
        adapter = useSpareApi ? new QueryAdapter(context, spareQueries)
                : new QueryAdapter(context, queries);

        queryRecyclerView.setAdapter(adapter);
        queryRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Fetches query data from the API and populates the query list.
     */
    private void loadQueries() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Only user type 2 gets a filled body; for any other type the request carries an empty
            // JSON object.
            if (GlobalContext.getInstance().getUserType() == 2) {
                jsonObject.put("ProductType", productType);
                jsonObject.put("CallNo", callNumber);
                jsonObject.put("UnionId", getCompanyUnionId());
                jsonObject.put("SocietyCode", getSocietyCode());
                jsonObject.put("APIKey", "YOUR_API_KEY");
            }

            // onSuccess does nothing here; all parsing happens in onResult.
            callCrmApi(jsonObject, "GetCallDetail.aspx", serviceTag, new ApiCallback() {
                @Override
                public void onSuccess(boolean isResultFound, JSONObject responseJsonObject) {
                }

                @Override
                public void onResult(boolean isResultFound, JSONObject jsonObject) {
                    try {
                        if (!isResultFound) {
                            loading = false;
                            return;
                        }

                        // Each element of result carries its own query table and spare query
                        // table. The elements are processed in turn, so the final visibility of
                        // the list and the no-data text comes from the last element.
                        JSONArray arr = jsonObject.getJSONArray("result");
                        if (arr != null && arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject callDetail = arr.getJSONObject(i);

                                queryList = callDetail.getJSONArray("ListTableForQuery");
                                spareQueryList = callDetail.getJSONArray("ListTableForSpareQuery");

                                // Handle regular query list
                                if (queryList != null && queryList.length() > 0 && !queryList.toString().equals("[{}]")) {
                                    // A table whose only entry is an empty object, serialized as
                                    // [{}], counts as no data, just like a null or empty array.
                                    noDataText.setVisibility(View.GONE);
                                    queryRecyclerView.setVisibility(View.VISIBLE);
                                    for (int j = 0; j < queryList.length(); j++) {
                                        JSONObject row = queryList.getJSONObject(j);
                                        // getString throws JSONException for any missing column.
                                        // That ends the parse and skips the notify below, so rows
                                        // added so far stay hidden until the adapter is next
                                        // notified, for example in onResume.
                                        queries.add(new PendingItem(row.getString("SrNo"), row.getString("Query"),
                                                row.getString("QueryBy"), row.getString("QueryOn"), row.getString("Reply"), row.getString("ReplyBy"), row.getString("ReplyOn")));
                                    }
                                } else {
                                    noDataText.setVisibility(View.VISIBLE);
                                    queryRecyclerView.setVisibility(View.GONE);
                                }

                                // Handle spare query list
                                if (useSpareApi && spareQueryList != null && spareQueryList.length() > 0 && !spareQueryList.toString().equals("[{}]")) {
                                    // Outside spare mode this block is skipped, so the spare table
                                    // never affects visibility. In spare mode its outcome
                                    // overrides the regular table's: regular rows present with a
                                    // spare table of [{}] ends with the no-data text shown.
                                    noDataText.setVisibility(View.GONE);
                                    queryRecyclerView.setVisibility(View.VISIBLE);
                                    for (int j = 0; j < spareQueryList.length(); j++) {
                                        JSONObject row = spareQueryList.getJSONObject(j);
                                        spareQueries.add(new PendingItem(row.getString("SrNo"), row.getString("Query"),
                                                row.getString("QueryBy"), row.getString("QueryOn"), row.getString("Reply"), row.getString("ReplyBy"), row.getString("ReplyOn")));
                                    }
                                } else if (useSpareApi) {
                                    noDataText.setVisibility(View.VISIBLE);
                                    queryRecyclerView.setVisibility(View.GONE);
                                }
                            }
                            // One notify after all elements are parsed; it is skipped when result
                            // is empty.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            GlobalContext.getInstance().onSuccess(" Error QueryCallDetail=", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    /**
     * Submits a standard query to the API.
     */
    private void submitQuery(final String query) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The new query is sent unapproved, with QueryBy set to the saved UserName or an empty
            // string when none is stored.
            if (GlobalContext.getInstance().getUserType() == 2) {
                jsonObject.put("ProductType", productType);
                jsonObject.put("CallNo", callNumber);
                jsonObject.put("Query", query);
                jsonObject.put("QueryBy", "" + AppPreferences.getStringOrDefault("UserName", ""));
                jsonObject.put("UnionId", getCompanyUnionId());
                jsonObject.put("SocietyCode", getSocietyCode());
                jsonObject.put("APIKey", "YOUR_API_KEY");
                jsonObject.put("IsApproved", false);
            }

            callCrmApi(jsonObject, "GetApprovalOrQueryforCall.aspx", serviceTag, new ApiCallback() {
                @Override
                public void onSuccess(boolean isResultFound, JSONObject responseJsonObject) {
                }

                @Override
                public void onResult(boolean isResultFound, JSONObject jsonObject) {
                    try {
                        if (!isResultFound) {
                            loading = false;
                            return;
                        }

                        // The server's result text is shown to the user as a toast.
                        String msg = jsonObject.getString("result");
                        GlobalContext.getInstance();
                        GlobalContext.showToast("" + msg);
                        // Clearing before the reload stops the fresh rows from being appended
                        // after the old ones.
                        queries.clear();
                        adapter.notifyDataSetChanged();
                        // Without network the cleared list stays empty until another load, and the
                        // dialog still closes.
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            loadQueries();
                        } else {
                            GlobalContext.showToast(getString(R.string.error_internet));
                        }
                        // Dismissal happens only after a result was found and parsed, so a reply
                        // with no result or a parse error leaves the dialog open for another try.
                        queryDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            GlobalContext.getInstance().onSuccess(" Error GetApprovalOrQueryForCall=", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    /**
     * Submits a spare query to the API.
     */
    private void submitSpareQuery(final String query) {
        // Mirrors submitQuery but posts to the spare endpoint and clears spareQueries, the list
        // bound in spare mode.
        try {
            JSONObject jsonObject = new JSONObject();
            if (GlobalContext.getInstance().getUserType() == 2) {
                jsonObject.put("ProductType", productType);
                jsonObject.put("CallNo", callNumber);
                jsonObject.put("Query", query);
                jsonObject.put("QueryBy", "" + AppPreferences.getStringOrDefault("UserName", ""));
                jsonObject.put("UnionId", getCompanyUnionId());
                jsonObject.put("SocietyCode", getSocietyCode());
                jsonObject.put("APIKey", "YOUR_API_KEY");
                jsonObject.put("IsApproved", false);
            }

            callCrmApi(jsonObject, "GetSpareApprovalOrQueryforCall.aspx", serviceTag, new ApiCallback() {
                @Override
                public void onSuccess(boolean isResultFound, JSONObject responseJsonObject) {
                }

                @Override
                public void onResult(boolean isResultFound, JSONObject jsonObject) {
                    try {
                        if (!isResultFound) {
                            loading = false;
                            return;
                        }

                        String msg = jsonObject.getString("result");
                        GlobalContext.getInstance();
                        GlobalContext.showToast("" + msg);
                        // spareQueries is the bound list in spare mode, so clearing it empties the
                        // screen before the reload refills it.
                        spareQueries.clear();
                        adapter.notifyDataSetChanged();
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            loadQueries();
                        } else {
                            GlobalContext.showToast(getString(R.string.error_internet));
                        }
                        queryDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            GlobalContext.getInstance().onSuccess(" Error GetApprovalOrQueryForCall=", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    /**
     * Reads parameters passed through Intent.
     */
    private void readIntentExtras() {
        try {
            if (getIntent() != null && getIntent().getExtras() != null) {
                extras = getIntent().getExtras();
                // Absent keys default to empty strings through getString's default argument.
                productType = "" + extras.getString("productType", "");
                callNumber = "" + extras.getString("callNumber", "");
                String CallMainStatus = "" + extras.getString("CallMainStatus", "");

                // Defaults to false, the regular query mode, when the extra is absent.
                useSpareApi = extras.getBoolean("useSpareApi", false);
                GlobalContext.getInstance().onSuccess("@use", "" + useSpareApi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up UI listeners like back button and submit query button.
     */
    private void setListeners() {
        ((RelativeLayout) findViewById(R.id.btn_back)).setOnClickListener(view -> QueryListActivity.this.finish());
        submitQueryButton.setOnClickListener(view -> showQueryDialog());
    }

    /**
     * Initializes UI components and the column header labels.
     */
    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        headerText = findViewById(R.id.tvHeader);
        noDataText = findViewById(R.id.tvNoDataFound);
        submitQueryButton = findViewById(R.id.btnSubmitQuery);
        RelativeLayout rlRightCorner = findViewById(R.id.rlRightCorner);
        queryRecyclerView = (RecyclerView) findViewById(R.id.rvQueryList);
        srLabel = findViewById(R.id.lblSr);
        queryOnLabel = findViewById(R.id.lblQueryOn);
        queryLabel = findViewById(R.id.lblQuery);
        queryByLabel = findViewById(R.id.lblQueryBy);

        // The column headers are fixed bold English text parsed from HTML; only the screen header
        // goes through localization.
        srLabel.setText(Html.fromHtml("<b>Sr.No </b>"));
        queryOnLabel.setText(Html.fromHtml("<b>Query On </b>"));
        queryLabel.setText(Html.fromHtml("<b>Query </b>"));
        queryByLabel.setText(Html.fromHtml("<b>Query By </b>"));
        // Set localized labels
        setLocalizedText(headerText, "querydetail");

        // Apply custom fonts
        GlobalContext.setAppTextFont(this, headerText);
    }

    /**
     * Displays a dialog to enter the query.
     */
    private void showQueryDialog() {
        try {
            // A new dialog is built on each call. It cannot be cancelled by back or outside taps,
            // only by Cancel or a successful submit.
            queryDialog = new Dialog(context);
            queryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            queryDialog.setCancelable(false);
            queryDialog.setContentView(R.layout.dialog_query_call);

            Window window = queryDialog.getWindow();
            // Full width, height fitted to the content, centered on screen.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);

            AppEditText queryEdit = queryDialog.findViewById(R.id.edtCallQuery);
            Button okButton = (AppButton) queryDialog.findViewById(R.id.btnOK);
            Button cancelButton = (AppButton) queryDialog.findViewById(R.id.btnCancel);

            // Without network nothing is sent and the dialog stays open.
            okButton.setOnClickListener(view -> {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // The text is trimmed before sending; an entry that is blank after trimming is
                    // sent as an empty string.
                    queryText = queryEdit.getText().toString().trim();
                    if (useSpareApi) {
                        submitSpareQuery(queryText);
                    } else {
                        submitQuery(queryText);
                    }
                } else {
                    GlobalContext.showToast(getString(R.string.error_internet));
                }
            });

            cancelButton.setOnClickListener(view -> queryDialog.dismiss());
            queryDialog.show();

        } catch (Exception e) {
            GlobalContext.getInstance().onFailure(e);
        }
    }
}
