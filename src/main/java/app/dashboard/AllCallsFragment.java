/*
 * Lists service calls of one main status, given to the constructor, in a RecyclerView, fetched
 * page by page from GetPendingCallList.aspx through sendCrmRequest. Building the view wires the
 * list and calls reloadCalls, which resets paging and requests page 0. When the
 * EndlessScrollListener wants more, loadMoreItems sets isLoading, advances pageNumber and calls
 * loadNextPage. Each successful response refills calls with that page's rows, takes totalPages
 * from them, and showCalls appends them to the adapter and flags the last page, which stops
 * further scroll loads.
 */
package app.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.servicecall.adapter.PendingCallAdapter;
import app.core.ui.listener.EndlessScrollListener;
import app.model.CallItem;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.activity.BaseActivity;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.GlobalContext;
import com.renvenix.vdcs.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCallsFragment extends DashboardFragment {
    private RecyclerView callList;
    private PendingCallAdapter adapter;
    private LinearLayoutManager layoutManager;
    private List<CallItem> calls = new ArrayList<>();
    /**
     * Passed as the key argument of every sendCrmRequest call.
     */
    String listKey = "AllServiceCallList";
    private boolean isListLoadFailed;
    /**
     * True from loadMoreItems until a response clears it, so the scroll listener does not ask for
     * another page meanwhile.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Zero-based page index sent as PageNumber; reloadCalls resets it to 0.
     */
    private int pageNumber = 0;
    /**
     * This tab's page count, as its last response gave it.
     */
    private int totalPages;
    /**
     * Sent as CallMainStatus and handed to the adapter.
     */
    private String callStatus="PENDING";
    View rootView;
    private Context activityContext;
    public AppText dateLabel;
    public AppText callNumberLabel;
    public AppText callStatusLabel;


    /**
     * Requests the page in pageNumber, then adds or removes the adapter's progress row by
     * comparing pageNumber with totalPages.
     */
    private void loadNextPage() {
        try {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                fetchCalls();
                // Uses totalPages as this tab's last response set it, not the page just
                // requested.
                if (pageNumber != totalPages) {
                    GlobalContext.getInstance().onSuccess("@PAGE", "loadNextPage - " + pageNumber);
                    // The progress row is removed again by showCalls or by the failure branch of
                    // the response.
                    adapter.addProgressItem();
                } else {
                    isLastPage = true;
                    adapter.removeProgressItem();
                }
            } else {
                GlobalContext.showToast(getString(R.string.error_internet));
            }
        } catch (Exception e) {
            GlobalContext.getInstance().onFailure(e);
        }
    }

    /**
     * Ends a load: clears isLoading, drops the progress row and appends the new rows.
     */
    private void showCalls(List<CallItem> data) {
        isLoading = false;
        adapter.removeProgressItem();
        adapter.addAll(data);
        // pageNumber is zero-based and totalPages a count, so with totalPages 4 the last page is 3
        // (3 >= 4 - 1). If totalPages is 0, any page counts as last.
        if (pageNumber >= totalPages - 1) {
            GlobalContext.getInstance().onSuccess("@PAGE", "manageData - " + pageNumber);
            isLastPage = true;
        }
    }

    private void fetchCalls() {
        try {
            JSONObject json = new JSONObject();
            // Body fields are filled only for user type 2; for any other type an empty JSON object
            // is sent.
            if (GlobalContext.getInstance().getUserType() == 2) {
                json.put("ProductType", AppPreferences.getStringValue("PREF_PRODUCT_TYPE"));
                json.put("CallMainStatus", callStatus);
                json.put("UnionId", getCompanyUnionId());
                json.put("SocietyCode", getSocietyCode());
                json.put("APIKey", "YOUR_API_KEY");
                json.put("PageNumber",""+pageNumber);
                // Page size of 15, sent as a string like PageNumber.
                json.put("PageOffset","15");
            }
            sendCrmRequest(json, "GetPendingCallList.aspx", listKey, new BaseActivity.ApiCallback() {
                @Override
                public void onSuccess(boolean status, JSONObject data) {
                }

                @Override
                public void onResult(boolean status, JSONObject response) {
                    try {
                        if (status) {
                            // A missing "result" key throws JSONException, which the catch below
                            // prints.
                            JSONArray resArray =response.getJSONArray("result");
                            // An empty result changes nothing: calls, totalPages and the adapter
                            // keep their state.
                            if (resArray != null && resArray.length() > 0) {
                                if (calls != null) {
                                    // calls holds only this response's rows when passed to
                                    // showCalls.
                                    calls.clear();
                                }
                                for (int i = 0; i < resArray.length(); i++) {
                                    JSONObject item = resArray.getJSONObject(i);
                                    // CallNumber, WebUrl and TotalNoOfPages are read with
                                    // getString, so a row missing one throws and ends the loop;
                                    // the other fields default to "".
                                    calls.add(new CallItem(item.optString("Date", ""), item.getString("CallNumber"), item.optString("CallStatus", ""), item.optString("CallSubStatus", ""), item.getString("WebUrl"),item.getString("TotalNoOfPages")));
                                    // Set from every row, so the last row's value wins; a missing
                                    // value parses from "0".
                                    totalPages=GlobalContext.getInstance().parseIntSafe(item.optString("TotalNoOfPages","0"));
                                }
                                showCalls(calls);
                            }
                        } else {
                            // Clearing isLoading and the progress row lets the scroll listener ask
                            // again; pageNumber stays at the page that failed.
                            isListLoadFailed = true;
                            isLoading = false;
                            adapter.removeProgressItem();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            GlobalContext.getInstance().onSuccess(" Error AllServiceCall=", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    private void setupRecyclerView(View rootView) {

        callList = (RecyclerView) rootView.findViewById(R.id.rvAllServiceCall);
        new LinearLayoutManager(getActivity());
        // calls becomes a new, empty list before the adapter is built.
        calls = new ArrayList<>(calls);
        calls.clear();
        adapter = new PendingCallAdapter(activityContext,callStatus);
        layoutManager = new LinearLayoutManager(getMainActivity(), LinearLayoutManager.VERTICAL, false);
        callList.setLayoutManager(layoutManager);
        callList.setItemAnimator(new DefaultItemAnimator());
        callList.setAdapter(adapter);
        callList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public boolean isLastPage() {
                GlobalContext.getInstance().onSuccess("@Page", "isLastPage - " + AllCallsFragment.this.isLastPage);
                return AllCallsFragment.this.isLastPage;
            }

            @Override
            public boolean isLoading() {
                GlobalContext.getInstance().onSuccess("@Page", "isLoading - " + AllCallsFragment.this.isLoading);
                return AllCallsFragment.this.isLoading;
            }

            @Override
            protected void loadMoreItems() {
                GlobalContext.getInstance().onSuccess("@Page", "loadMoreItems");
                // Set before the request so the listener makes no second load while this one runs.
                AllCallsFragment.this.isLoading = true;
                // Advanced before loadNextPage, which reads it to build the request.
                pageNumber += 1;
                loadNextPage();
            }
        });
        // Every call here, including each view rebuild, starts again from page 0.
        reloadCalls();
    }

    public AllCallsFragment(String callStatus){
        this.callStatus=callStatus;
    }
    /**
     * Resets paging state and fetches page 0; unlike loadNextPage it adds no progress row.
     */
    private void reloadCalls() {
        try {
            pageNumber = 0;
            isLastPage = false;
            isLoading = false;
            calls.clear();
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                fetchCalls();
            } else {
                GlobalContext.showToast(getString(R.string.error_internet));
            }
        } catch (Exception e) {
            GlobalContext.getInstance().onFailure(e);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here so setupRecyclerView, run from onCreateView, can pass it to the adapter.
        this.activityContext=getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root view is inflated once and reused, but setupRecyclerView still runs each time,
        // building a new adapter and reloading.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_all_calls, container, false);
        }
        setupRecyclerView(rootView);
        dateLabel = (AppText) rootView.findViewById(R.id.lblDate);
        callNumberLabel = (AppText) rootView.findViewById(R.id.lblCalNumber);
        callStatusLabel = (AppText) rootView.findViewById(R.id.lblCal);

        // Each header is the localized string for its key, wrapped in <b> and rendered bold
        // through Html.fromHtml.
        dateLabel.setText(Html.fromHtml( "<b>" + GlobalContext.getLocalizedString("date",getActivity())+"</b>"));
        callNumberLabel.setText(Html.fromHtml( "<b>" + GlobalContext.getLocalizedString("callnumber",getActivity())+"</b>"));
        callStatusLabel.setText(Html.fromHtml( "<b>" + GlobalContext.getLocalizedString("callstatus",getActivity())+"</b>"));
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
