/*
 * Shows one date and shift of milk collection entries as a table: a header row, the entries in
 * `milkList`, and a footer with a load-more button. The filter dialog in `loadSession` picks the
 * date and shift. On the first apply after the view is built, a RemoveSession call goes out first,
 * and its response starts `loadLiveMilkCollection`, which appends pages to `milkList`. `onResume`
 * raises the "real" preference flag, so the first finished load starts a handler loop that polls
 * every ten seconds while the filter date equals the stored "date". Each poll runs one of two
 * real-time fetches, which prepend new rows and replace rows with the same sample. User type 2
 * picks one request and field layout, every other type the other. `dataPending` and `hasMore` gate
 * polling and paging, and `onDestroy` stops the loop, cancels requests and sends RemoveSession.
 */
package app.dashboard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.Permissions;
import app.event.Record;
import app.event.Society;
import app.core.ui.title.TitleListener;
import app.model.MilkCollection;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.activity.BaseActivity;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.DividerItemDecoration;
import com.renvenix.vdcs.utils.GlobalContext;
import com.renvenix.vdcs.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dashboard fragment whose list, adapter, paging flags and polling handler all live on the
 * instance, so every callback below reads and changes the same `milkList` and flags.
 */
public class LiveMilkFragment extends DashboardFragment {
    View rootView;
    private RecyclerView recyclerView;
    public MilkAdapter adapter;
    LinearLayoutManager layoutManager;
    AppText sampleText, milkTypeText, memberText, qtyText, fatText, amountText, timeText, userText;
    /**
     * Page loads and real-time fetches are both queued under `requestTag`, so a single `cancelAll`
     * in `cancelRequests` drops either kind. RemoveSession uses `sessionTag` so that cancel does
     * not touch it.
     */
    String requestTag = "json_obj_req", sessionTag = "json_obj_session";
    /**
     * Delay in milliseconds between polling ticks, so 10000 is ten seconds. Each tick reposts
     * itself after its own work runs, so the gap is measured from the end of one tick's run.
     */
    private long refreshInterval = 10000;
    /**
     * Assigned only by `FooterViewHolder` when the adapter inflates a footer, so it stays null
     * until the list has been laid out at least once. Because it is static, it always points at
     * the most recently created footer's button.
     */
    public static Button loadMoreButton;
    /**
     * True when no real-time request is outstanding; it is cleared before each fetch and restored
     * by every response path, and by cancelRequests.
     */
    public boolean dataPending = false;
    /**
     * The adapter holds this same list object, so every add, set or clear here shows on screen
     * only after `notifyDataSetChanged`. Its order is the display order below the header, and
     * paging reads its size or its last sample to ask for the next page.
     */
    private List<MilkCollection> milkList = new ArrayList<>();
    TitleListener titleListener;
    /**
     * Scratch list for the rows of one real-time response that carry the update flag. They are
     * collected here first and then merged into `milkList` by sample.
     */
    private List<MilkCollection> realTimeList = new ArrayList<>();
    String title;
    Permissions listParams;
    String shiftKey;
    /**
     * Allows `loadMore` to send a request. A full page sets it true and a short page sets it
     * false, so the footer button and this flag move together.
     */
    private boolean hasMore = true;

    /**
     * Runs the polling loop started by `startPeriodicRefresh`. `onDestroy` removes all its
     * callbacks, which is the only place the loop stops.
     */
    private Handler handler = new Handler();

    /**
     * Binds the column header labels to localized text and wires the RecyclerView to an adapter
     * over `milkList`. It runs on every `onCreateView`, so a reused root view gets a fresh adapter
     * over the same list.
     */
    private void initViews(View view){
        recyclerView = view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        sampleText = (AppText) view.findViewById(R.id.tvSample);
        milkTypeText = (AppText) view.findViewById(R.id.tvMilkType);
        memberText = (AppText) view.findViewById(R.id.tvMember);
        qtyText = (AppText) view.findViewById(R.id.tvQty);
        fatText = (AppText) view.findViewById(R.id.tvFat);
        amountText = (AppText) view.findViewById(R.id.tvAmount);
        timeText = (AppText) view.findViewById(R.id.tvTime);
        userText = (AppText) view.findViewById(R.id.tvUser);

        setLocalizedText(sampleText, "sample");
        setLocalizedText(milkTypeText, "cow/buffshortlabel");
        setLocalizedText(memberText, "member");
        setLocalizedText(qtyText, "quantity");
        setLocalizedText(fatText, "fat");
        setLocalizedText(amountText, "AmountShortLabel");
        setLocalizedText(timeText, "time");
        setLocalizedText(userText, "user");

        // The adapter gets the live `milkList` reference rather than a copy, which is why later
        // code changes the list directly and only calls notify.
        adapter = new MilkAdapter(getActivity(), milkList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    }

    /**
     * Asks the server to drop the current session for the chosen date, shift and society. With
     * action 1 the list is reloaded once the server answers; any other action, such as the 2 sent
     * from `onDestroy`, sends the call and does nothing more. When the stored token is empty, no
     * request is sent at all.
     */
    private void removeSession(int action){
        if(!AppPreferences.getStringValue("Token").equalsIgnoreCase("") && AppPreferences.getStringValue("Token") != null) {
            String url;
            try {
                JSONObject params = new JSONObject();

                // User type 2 sends date, shift and society id and gets a bearer header below.
                // Every other type sends the token, language and society id in the "p"-prefixed
                // layout with no bearer header.
                if (appContext.getUserType() == 2){
                    params.put("Date", filter.note);
                    params.put("Shift", filter.name);
                    params.put("Societyid", AppPreferences.getStringValue("society_id"));
                    url = appContext.getUrl() + "RemoveSession";
                }else {
                    params.put("pTokenNo", AppPreferences.getStringValue("Token"));
                    params.put("pLang", getLanguageName());
                    params.put("pSocietyid", AppPreferences.getStringValue("society_id"));
                    url = appContext.getUrl() + "RemoveSession";
                }

                Log.e("URL=", url);
                Log.e("Params=", "" + params.toString());

                JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                        url, params, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Only a successful response continues to the first page load. This makes
                        // RemoveSession and the load run in sequence instead of racing each other.
                        if (action == 1)
                            loadLiveMilkCollection();
                    }
                }, new Response.ErrorListener() {
                    // Errors are swallowed. After an action 1 call fails, no load follows and the
                    // list stays as `loadSession` left it, which is empty.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("ContentType", "application/json");

                        // The API version and bearer token are added only for user type 2,
                        // matching the parameter layout chosen above.
                        if (appContext.getUserType() == 2) {
                            headers.put("X-ApiVersion", "1.0.1");
                            headers.put("Authorization", "Bearer " + GlobalContext.getInstance().buildAuthToken());
                            Log.e("Authorization:", "Bearer token added");
                        }
                        return headers;
                    }
                    @Override
                    protected Map<String, String> getParams() {
                        return new HashMap<String, String>();
                    }
                };
                // Queued under `sessionTag`, so the `cancelRequests` call made just before this in
                // `onDestroy` cannot cancel it.
                GlobalContext.getInstance().addToRequestQueue(jsObjRequest, sessionTag);
            } catch (Exception e) {
                GlobalContext.getInstance().onSuccess(" Error= ", "" + e.toString());
                GlobalContext.getInstance().onFailure(e);
            }
        }
    }

    /**
     * Requests the next page of entries and appends it to `milkList`, then sets the footer button
     * from the page size. It also consumes the "real" flag to start polling. The next page is
     * worked out from what is already listed, so the list must be cleared before calling this when
     * a fresh first page is wanted.
     */
    private void loadLiveMilkCollection() {
        // Drops any queued page load or real-time poll so their results cannot interleave with
        // this page. It also marks no poll as outstanding, so the next tick is free to poll again.
        cancelRequests();
        try {
            JSONObject params = new JSONObject();

            if (appContext.getUserType() == 2) {
                params.put("Date", filter.note);
                params.put("Shift", filter.name);
                params.put("PageSize", "" + pageSize);

                // Paging by key for user type 2. With no rows the key is "0"; if the last listed
                // row has sample 57, the server is asked for entries after 57.
                String lastSample = milkList.size() == 0 ? "0" : milkList.get(milkList.size() - 1).getSample() + "";
                params.put("LastTransactioNo", lastSample);
            }else {
                params.put("pTokenNo", AppPreferences.getStringValue("Token"));
                params.put("pLang", getLanguageName());
                params.put("pUserType", "2");
                params.put("pDate", filter.note);
                params.put("pShift", filter.name);
                params.put("pRecCount", pageSize+"");
                // Paging by position for other user types. With 40 rows already listed, pStart is
                // "40" and pRecCount is the page size.
                params.put("pStart", milkList.size() + "");
            }

            // The callback has two entry points that read different field names. `onResult` uses
            // the Sample/SabhasadId/Qty/MemDetail/ICon layout that
            // `fetchRealTimeMilkByTransaction` also reads. `onSuccess` uses the
            // TransactionNo/FarmerCode/Litre/FarmerName/Icon layout of `fetchRealTimeMilk`. Rows
            // built here are marked not real-time, so they never get a status color.
            sendSecureRequest(params, "GetLiveMilkCollection", requestTag, new BaseActivity.ApiCallback() {
                @Override
                public void onResult(boolean success, JSONObject response) {
                    try {
                        if(success) {
                            JSONArray details = response.getJSONArray("Data");
                            // An empty page changes nothing on screen and leaves `hasMore` and the
                            // button as they were. So after `loadMore` has cleared `hasMore`,
                            // further taps do nothing.
                            if (details != null && details.length() > 0) {
                                MilkCollection milkCollection;
                                for (int i = 0; i < details.length(); i++) {
                                    JSONObject obj = details.getJSONObject(i);
                                    milkCollection = new MilkCollection(obj.getString("MilkType"),
                                            obj.getString("Sample"),
                                            obj.getString("SabhasadId"),
                                            obj.getString("Qty"),
                                            obj.getString("Fat"),
                                            obj.getString("Rate"),
                                            obj.getString("Amount"),
                                            obj.getString("EntryTime"),
                                            obj.getString("UserCode"),
                                            obj.getString("UserName"),
                                            obj.getString("MemDetail"),
                                            obj.getString("ICon"),
                                            obj.getString("IConMessage"),
                                            obj.getString("InsertUpdateFlag"),
                                            false);
                                    milkList.add(milkCollection);
                                }

                                // The list was changed on the callback's thread, and the adapter
                                // notify and button visibility are applied on the UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                        // A short page means the server has no more rows. For
                                        // example, with a page size of 20, a page of 7 rows hides
                                        // the button and blocks `loadMore`, while a page of 20
                                        // shows it again.
                                        if (details.length() < pageSize){
                                            hasMore = false;
                                            loadMoreButton.setVisibility(View.GONE);
                                        } else{
                                            loadMoreButton.setVisibility(View.VISIBLE);
                                            hasMore = true;
                                        }
                                    }
                                });
                            }

                            // The "real" flag is set to 1 by onResume and consumed here by the first
                            // finished load. This starts the periodic refresh once rather than on
                            // every page, and it starts whether or not the load succeeded.
                            if (AppPreferences.getIntValue("real", 0) == 1) {
                                AppPreferences.putIntValue("real", 0);
                                dataPending = true;
                                startPeriodicRefresh();
                            }
                        } else {
                            // On failure the rows already listed stay, the adapter is refreshed
                            // and the footer button is hidden. The "real" flag is still consumed
                            // here, so polling starts even when the first load fails.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });

                            if (AppPreferences.getIntValue("real", 0) == 1) {
                                AppPreferences.putIntValue("real", 0);
                                dataPending = true;
                                startPeriodicRefresh();
                            }

                            loadMoreButton.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        GlobalContext.getInstance().onSuccess(" Error= ", "" + e.toString());
                        GlobalContext.getInstance().onFailure(e);
                    }
                }

                @Override
                public void onSuccess(boolean success, JSONObject resp) {
                    try {
                        if(success) {
                            JSONArray details = resp.getJSONArray("Data");
                            if (details != null && details.length() > 0) {
                                MilkCollection milkCollection;
                                for (int i = 0; i < details.length(); i++) {
                                    JSONObject obj = details.getJSONObject(i);
                                    // The user code column is filled with the literal text
                                    // "UserCode" rather than read from the response. That matches
                                    // what `fetchRealTimeMilk` stores.
                                    milkCollection = new MilkCollection(obj.getString("MilkType"),
                                            obj.getString("TransactionNo"),
                                            obj.getString("FarmerCode"),
                                            obj.getString("Litre"),
                                            obj.getString("Fat"),
                                            obj.getString("Rate"),
                                            obj.getString("Amount"),
                                            obj.getString("EntryTime"),
                                            "UserCode",
                                            obj.getString("UserName"),
                                            obj.getString("FarmerName"),
                                            obj.getString("Icon"),
                                            obj.getString("IconMessage"),
                                            obj.getString("InsertUpdateFlag"),
                                            false);
                                    milkList.add(milkCollection);
                                }

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                        if (details.length() < pageSize){
                                            hasMore = false;
                                            loadMoreButton.setVisibility(View.GONE);
                                        } else{
                                            loadMoreButton.setVisibility(View.VISIBLE);
                                            hasMore = true;
                                        }
                                    }
                                });
                            }

                            if (AppPreferences.getIntValue("real", 0) == 1) {
                                AppPreferences.putIntValue("real", 0);
                                dataPending = true;
                                startPeriodicRefresh();
                            }
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });

                            if (AppPreferences.getIntValue("real", 0) == 1) {
                                AppPreferences.putIntValue("real", 0);
                                dataPending = true;
                                startPeriodicRefresh();
                            }

                            loadMoreButton.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        GlobalContext.getInstance().onSuccess(" Error= ", "" + e.toString());
                        GlobalContext.getInstance().onFailure(e);
                    }
                }
            });
        }catch (Exception e) {
            GlobalContext.getInstance().onSuccess(" Error= ", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    /**
     * Polling fetch for user type 2, run from the refresh loop. It asks for the first page of the
     * current date and shift with a bearer header. Rows not flagged "1" are prepended to
     * `milkList` without any check against rows already listed. Rows flagged "1" replace listed
     * rows with the same sample. Every path that ends a request sets `dataPending` back to true,
     * so the next tick can poll.
     */
    private void fetchRealTimeMilk() {
        try {
            JSONObject params = new JSONObject();
            params.put("Date", filter.note);
            params.put("Shift", filter.name);
            params.put("PageSize", "" + pageSize);
            // Always the first page, so each poll sees the latest entries rather than continuing
            // the paging done by `loadLiveMilkCollection`.
            params.put("PageIndex", "0");
            params.put("SocietyId", AppPreferences.getStringValue("society_id"));
            params.put("Cultureid", AppPreferences.getStringValue("LanguageId"));

            String url = appContext.getUrl() + "GetRealTimeMilkCollection";
            Log.e("URL:", "GetRealTimeMilkCollection");
            Log.e("PARAM:", params.toString());

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                    url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("@@@Real", response.toString());
                    try {
                        int actionStatus = response.getInt("StatusCode");
                        // Any status other than 200 leaves the list untouched; only `dataPending`
                        // is reset at the end.
                        if (actionStatus == 200) {
                            JSONArray details = response.getJSONArray("Data");
                            if (details != null && details.length() > 0) {
                                MilkCollection milkCollection;
                                // Cleared only when rows arrived, so an empty response leaves
                                // whatever the previous poll collected in it.
                                realTimeList.clear();

                                for (int i = 0; i < details.length(); i++) {
                                    JSONObject obj = details.getJSONObject(i);
                                    milkCollection = new MilkCollection(obj.getString("MilkType"),
                                            obj.getString("TransactionNo"),
                                            obj.getString("FarmerCode"),
                                            obj.getString("Litre"),
                                            obj.getString("Fat"),
                                            obj.getString("Rate"),
                                            obj.getString("Amount"),
                                            obj.getString("EntryTime"),
                                            "UserCode",
                                            obj.getString("UserName"),
                                            obj.getString("FarmerName"),
                                            obj.getString("Icon"),
                                            obj.getString("IconMessage"),
                                            obj.getString("InsertUpdateFlag"),
                                            true);

                                    // Flag "1" marks an update to an existing entry in this
                                    // response layout. The transaction-based fetch uses "2" for
                                    // the same role.
                                    if (milkCollection.getInsertUpdateFlag().equalsIgnoreCase("1"))
                                        realTimeList.add(milkCollection);
                                    else
                                        milkList.add(0, milkCollection);
                                }

                                // flagged entries replace the row with the same sample, or are prepended if none matches
                                for (int j = 0; j < realTimeList.size(); j++) {
                                    MilkCollection mc = realTimeList.get(j);
                                    boolean isTransExist = false;
                                    for (int k = 0; k < milkList.size(); k++) {
                                        MilkCollection m = milkList.get(k);
                                        // Samples are matched case-insensitively and the scan does
                                        // not stop at the first hit, so every listed row with that
                                        // sample is replaced by the same object.
                                        if (mc.getSample().equalsIgnoreCase(m.getSample())) {
                                            milkList.set(k, mc);
                                            isTransExist = true;
                                        }
                                    }

                                    if (!isTransExist)
                                        milkList.add(0, mc);
                                }

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        GlobalContext.getInstance().onSuccess(" Error= ", "" + e.toString());
                        GlobalContext.getInstance().onFailure(e);
                        dataPending = true;
                    }

                    // Reached after both a successful parse and a caught `JSONException`, which
                    // reopens polling for the next tick.
                    dataPending = true;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or server error also reopens polling, so a failed poll is retried
                    // on the next tick.
                    dataPending = true;
                    VolleyLog.d("milk", "Error: " + error.getMessage());
                }
            }) {

                // Unlike `removeSession`, this request always sends the API version and bearer
                // token, because it only runs for user type 2.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("ContentType", "application/json");
                    headers.put("X-ApiVersion", "1.0.1");
                    headers.put("Authorization", "Bearer " + GlobalContext.getInstance().buildAuthToken());
                    Log.e("Authorization:", "Bearer token added");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<String, String>();
                }
            };

            // Queued under `requestTag`, so a page load or `cancelRequests` drops an unfinished
            // poll.
            GlobalContext.getInstance().addToRequestQueue(jsObjRequest, requestTag);
        } catch (Exception e) {
            GlobalContext.getInstance().onSuccess(" Error= ", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    /**
     * Polling fetch for user types other than 2, run from the refresh loop. It posts the
     * token-based parameters for the first page and reads the status from Status.SC, where 1 means
     * success. Rows flagged "2" replace listed rows with the same sample; all others are
     * prepended. `dataPending` is restored on every completed or failed request.
     */
    private void fetchRealTimeMilkByTransaction() {
        // Cleared before sending, so only rows from this response are merged below.
        realTimeList.clear();

        try {
            String url = appContext.getUrl() + "GetRealTimeMilkCollection";

            JSONObject params = new JSONObject();
            params.put("pTokenNo", AppPreferences.getStringValue("Token"));
            params.put("pLang", getLanguageName());
            params.put("pUserType", "2");
            params.put("pAppType", "1");
            params.put("pDate", filter.note);
            params.put("pShift", filter.name);
            params.put("pRecCount", pageSize+"");
            params.put("pStart", "0");
            params.put("pSocietyid", AppPreferences.getStringValue("society_id"));

            Log.e("URL=", url);
            Log.e("Params=", "" + params.toString());

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                    url, params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.e("@Real", response.toString());
                    try {
                        // A response without a "Status" object or "SC" throws into the catch,
                        // which only logs and reopens polling.
                        JSONObject status = response.getJSONObject("Status");
                        int actionStatus = status.getInt("SC");

                        if(actionStatus == 1) {
                            JSONArray details = response.getJSONArray("Data");
                            if (details != null && details.length() > 0) {
                                Log.e("real", details.toString());
                                MilkCollection milkCollection;
                                for (int i = 0; i < details.length(); i++) {
                                    JSONObject obj = details.getJSONObject(i);
                                    milkCollection = new MilkCollection(obj.getString("MilkType"),
                                            obj.getString("Sample"),
                                            obj.getString("SabhasadId"),
                                            obj.getString("Qty"),
                                            obj.getString("Fat"),
                                            obj.getString("Rate"),
                                            obj.getString("Amount"),
                                            obj.getString("EntryTime"),
                                            obj.getString("UserCode"),
                                            obj.getString("UserName"),
                                            obj.getString("MemDetail"),
                                            obj.getString("ICon"),
                                            obj.getString("IConMessage"),
                                            obj.getString("InsertUpdateFlag"),
                                            true);

                                    // Flag "2" marks an update in this layout, unlike the "1"
                                    // checked by `fetchRealTimeMilk`.
                                    if (milkCollection.getInsertUpdateFlag().equalsIgnoreCase("2"))
                                        realTimeList.add(milkCollection);
                                    else
                                        milkList.add(0,milkCollection);
                                }

                                // flagged entries replace the row with the same sample, or are prepended if none matches
                                for (int j = 0; j < realTimeList.size(); j++) {
                                    MilkCollection mc = realTimeList.get(j);
                                    boolean isTransExist = false;
                                    for (int k = 0; k < milkList.size(); k++) {
                                        MilkCollection m = milkList.get(k);
                                        if (mc.getSample().equalsIgnoreCase(m.getSample())) {
                                            milkList.set(k, mc);
                                            isTransExist = true;
                                        }
                                    }

                                    if (!isTransExist)
                                        milkList.add(0, mc);
                                }

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        GlobalContext.getInstance().onSuccess(" Error= ", "" + e.toString());
                        GlobalContext.getInstance().onFailure(e);
                        dataPending = true;
                    }

                    dataPending = true;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors reopen polling so the next tick tries again.
                    dataPending = true;
                    VolleyLog.d("milk", "Error: " + error.getMessage());
                }
            }) {
                // There is no `getHeaders` override here, so Volley's default empty header map is
                // used and no bearer token is sent.
                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<String, String>();
                }
            };

            GlobalContext.getInstance().addToRequestQueue(jsObjRequest, requestTag);
        } catch (Exception e) {
            GlobalContext.getInstance().onSuccess(" Error= ", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    /**
     * Adapter that wraps `milkList` with a header at position 0 and a footer after the last entry.
     * Positions 1 to size map to list indices 0 to size minus 1. Its click handlers call back into
     * the fragment for graphs, paging and toasts.
     */
    public class MilkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<MilkCollection> milkItems;

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Creating a footer also publishes its button into the fragment's static `loadMoreButton`.
         * That is how the paging code gets hold of the button, and why a new footer replaces the
         * old reference.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View view) {
                super(view);
                loadMoreButton = (Button) view.findViewById(R.id.btnLoad);
                loadMoreButton.setText(GlobalContext.localizeTextView("load_more", context, loadMoreButton));
            }
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            AppText sampleView, milkView, memberView, qtyView, fatView, amountView, timeView, userView;
            ImageView symbolImage, graphImage;
            TableRow itemRow;

            public ItemViewHolder(View view) {
                super(view);
                symbolImage = (ImageView)view.findViewById(R.id.item_imgSymbol);
                graphImage = (ImageView)view.findViewById(R.id.item_imgSymbolGraph);

                sampleView = (AppText)view.findViewById(R.id.tvItem_Sample);
                milkView = (AppText)view.findViewById(R.id.tvItem_Milk);
                memberView = (AppText)view.findViewById(R.id.tvItem_Member);
                qtyView = (AppText)view.findViewById(R.id.tvItem_Qty);
                fatView = (AppText)view.findViewById(R.id.tvItem_Fat);
                amountView = (AppText)view.findViewById(R.id.tvItem_Amount);
                timeView = (AppText)view.findViewById(R.id.tvItem_Time);
                userView = (AppText)view.findViewById(R.id.tvItem_User);
                itemRow = view.findViewById(R.id.row);

                GlobalContext.setAppTextFont(getActivity(), sampleView);
                GlobalContext.setAppTextFont(getActivity(), milkView);
                GlobalContext.setAppTextFont(getActivity(), memberView);
                GlobalContext.setAppTextFont(getActivity(), qtyView);
                GlobalContext.setAppTextFont(getActivity(), fatView);
                GlobalContext.setAppTextFont(getActivity(), timeView);
                GlobalContext.setAppTextFont(getActivity(), userView);
            }
        }

        /**
         * The context argument is not kept. Only the list reference is stored, and it is shared
         * with the fragment.
         */
        public MilkAdapter(Context context, List<MilkCollection> milkItems) {
            this.milkItems = milkItems;
        }

        private boolean isHeaderPosition(int position) {
            return position == 0;
        }

        /**
         * With 3 entries the footer sits at position 4, which is size plus 1.
         */
        private boolean isFooterPosition(int position) {
            return position == milkItems.size() + 1;
        }

        @Override
        public int getItemCount() {
            // Two extra slots for the header and footer. An empty list still shows both, for a
            // count of 2.
            return milkItems.size() + 2;
        }

        /**
         * Types 0, 1 and 2 stand for header, item and footer, and `onCreateViewHolder` inflates
         * the matching layout for each.
         */
        @Override
        public int getItemViewType(int position) {
            if (isHeaderPosition(position))
                return 0;
            if (isFooterPosition(position))
                return 2;
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof HeaderViewHolder) {
                // the header has nothing to bind
            } else if (holder instanceof FooterViewHolder) {
                FooterViewHolder footerHolder = (FooterViewHolder)holder;
                // The listener goes on the static button. Binding the footer again just reattaches
                // the same `loadMore` call.
                loadMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadMore();
                    }
                });
            } else if (holder instanceof ItemViewHolder) {
                final ItemViewHolder itemHolder = (ItemViewHolder)holder;
                // Shifts past the header, so position 1 shows `milkList` index 0.
                final MilkCollection item = milkItems.get(position - 1);

                itemHolder.sampleView.setText(item.getSample());
                // The milk type value is used as a localization key, so the column shows the
                // translated label rather than the raw code.
                setLocalizedText(itemHolder.milkView, item.getMilkType());
                itemHolder.memberView.setText(item.getMemberCode());
                itemHolder.qtyView.setText(item.getQuantity());
                itemHolder.fatView.setText(item.getFat());
                itemHolder.amountView.setText(item.getAmount());
                itemHolder.timeView.setText(item.getEntryTime());
                itemHolder.userView.setText(item.getUserName());

                // Opens a graph for this row's member and milk type on the current filter date and
                // shift. Both branches name the same endpoint but pass different parameter names
                // and call different graph methods.
                itemHolder.graphImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = new HashMap<String, String>();
                        Map<String, String> data = new HashMap<String, String>();

                        // User type 2 uses the Date/Shift/FarmerCode/ItemCode names and the daily
                        // graph. Other types use the "p"-prefixed names and the member graph. The
                        // SCode, SName and MType display data is the same in both.
                        if (appContext.getUserType() == 2) {
                            params.put("Date", filter.note);
                            params.put("Shift", filter.name);
                            params.put("FarmerCode", item.getMemberCode());
                            params.put("ItemCode", item.getMilkType());

                            data.put("SCode", item.getMemberCode());
                            data.put("SName", item.getMemberName());
                            data.put("MType", item.getMilkType());
                            showDailyMilkGraph(params, "GetLiveMilkCollectionGraphData", data);
                        } else {
                            params.put("pICode", item.getMilkType());
                            params.put("pShift", filter.name);
                            params.put("pDate", filter.note);
                            params.put("pSabhasadId", item.getMemberCode());

                            data.put("SCode", item.getMemberCode());
                            data.put("SName", item.getMemberName());
                            data.put("MType", item.getMilkType());
                            showMemberMilkGraph(params, "GetLiveMilkCollectionGraphData", data);
                        }
                    }
                });

                // The icon value must be an integer string, because `parseInt` throws on anything
                // else, including an empty string.
                setStatusIcon(itemHolder.symbolImage, Integer.parseInt(item.getIcon()));

                // The stripe is set on every bind, so a recycled row's background is reset each
                // time. The first entry, at position 1, gets the odd color.
                if (position % 2 == 0)
                    itemHolder.itemRow.setBackgroundColor(getResources().getColor(R.color.evenColor));
                else
                    itemHolder.itemRow.setBackgroundColor(getResources().getColor(R.color.oddColor));

                // Only rows from the real-time fetches go through `setStatusColor`, and this
                // happens after the stripe so it can override it.
                if (item.isRealTime())
                    setStatusColor(itemHolder.itemRow, Integer.parseInt(item.getIcon()));

                itemHolder.symbolImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GlobalContext.showToast(item.getIconMessage());
                    }
                });

                itemHolder.memberView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GlobalContext.showToast(item.getMemberName());
                    }
                });
            }
        }

        /**
         * Inflates one of three layouts by view type. Creating a footer also rebinds the
         * fragment's `loadMoreButton`, through the holder's constructor.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.header, parent, false);
                return new HeaderViewHolder(view);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.footer, parent, false);
                return new FooterViewHolder(view);
            } else if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_live_milk_collection, parent, false);
                return new ItemViewHolder(view);
            }
            // Not reached, since `getItemViewType` only returns 0, 1 or 2.
            return null;
        }
    }

    /**
     * Cancels every queued request under `requestTag`, which covers page loads and polls. It is
     * called before each page load and from `onDestroy`.
     */
    public void cancelRequests() {
        GlobalContext.getInstance().getRequestQueue().cancelAll(requestTag);
        // A cancelled real-time fetch never answers, so none is outstanding any more.
        dataPending = true;
    }

    /**
     * Starts a self-reposting handler task. The first tick runs after one `refreshInterval`, and
     * each tick posts the next one. Each call starts its own chain, and all chains run until
     * `onDestroy` clears the handler.
     */
    public void startPeriodicRefresh() {
        handler.postDelayed(new Runnable() {
            public void run() {
                // A poll is sent only when the filter date matches the stored "date" (compared
                // case-insensitively) and no earlier poll is still outstanding. Past dates
                // therefore tick without fetching.
                if (filter.note.equalsIgnoreCase(AppPreferences.getStringValue("date")) && dataPending) {
                    // Cleared before sending, so the following ticks skip until this fetch's
                    // response or error sets it back.
                    dataPending = false;
                    if (appContext.getUserType() == 2)
                        fetchRealTimeMilk();
                    else
                        fetchRealTimeMilkByTransaction();
                }

                // Reposted whether or not a fetch was sent, so the loop keeps ticking and starts
                // polling again once the date matches.
                handler.postDelayed(this, refreshInterval);
            }
        }, refreshInterval);
    }

    /**
     * Inflates the layout once and reuses it when the view is rebuilt, then rebuilds the adapter
     * around it. Resetting "PREF_First" to 0 makes the next filter apply go through RemoveSession
     * before loading.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_livemilk_collection, container, false);
        }

        // Fixed flag set passed to the filter dialog in `loadSession`.
        listParams = new Permissions(true, false, false, false, false, true, false);
        AppPreferences.putIntValue("PREF_First", 0);
        initViews(rootView);
        return rootView;
    }

    /**
     * Each resume resets `offset` and raises the "real" flag, so the next finished load starts
     * polling. If the "live" preference is 1, it is cleared and the filter dialog opens, and the
     * load happens from its apply. Otherwise any open filter dialog is closed and the list reloads
     * from its first page.
     */
    @Override
    public void onResume() {
        super.onResume();
        offset = 0;
        AppPreferences.putIntValue("real", 1);
        if(AppPreferences.getIntValue("live", 0) == 1) {
            AppPreferences.putIntValue("live", 0);
            if (NetworkUtils.isNetworkAvailable(getActivity()))
                loadSession();
            else
                GlobalContext.showToast(getString(R.string.error_internet));
        } else {
            // The reload below uses the filter already held, so a dialog still showing from
            // earlier is closed rather than left over a list it did not produce.
            if(filterDialog != null && filterDialog.isShowing()) {
                filterDialog.dismiss();
            }
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // Both lists are emptied before loading, so paging starts from the first page ("0"
                // key or pStart 0).
                milkList.clear();
                realTimeList.clear();
                loadLiveMilkCollection();
            }
            else
                GlobalContext.showToast(getString(R.string.error_internet));
        }
    }

    /**
     * Teardown order: stop the polling loop, cancel queued page and poll requests, then send
     * RemoveSession with action 2 so no reload follows.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        cancelRequests();
        removeSession(2);
    }

    /**
     * Requests the next page only while `hasMore` is true. The page is chosen from the current
     * `milkList` contents inside `loadLiveMilkCollection`.
     */
    public void loadMore() {
        if (hasMore) {
            // Cleared before the request so repeated taps cannot send duplicate pages. It is set
            // back when a non-empty page arrives, or at once when there is no network to send on.
            hasMore = false;
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                offset += 1;
                loadLiveMilkCollection();
            } else {
                hasMore = true;
                GlobalContext.showToast(getString(R.string.error_internet));
            }
        }
    }

    /**
     * Shows the filter dialog. On apply it stores the chosen filter, sets the title from the
     * shift, and empties the list and hides the footer button. It then either goes through
     * RemoveSession (first apply since the view was built) or loads directly. Closing the dialog
     * without applying does nothing.
     */
    public void loadSession() {
        showFilterDialog(true, listParams, new ResultCallback() {
            @Override
            public void onClose() {
            }

            @Override
            public void onApply(Record appliedFilter) {
                try {
                    offset = 0;
                    filter = appliedFilter;
                    shiftKey = filter.name;
                    // Shift "1" or "M" in any case selects "morning". Every other value, including
                    // "2" or "E", selects "evening".
                    shiftKey = shiftKey.equalsIgnoreCase("1") || shiftKey.equalsIgnoreCase("M") ? "morning" : "evening";
                    title = GlobalContext.getLocalizedString("livemilkcollection", getActivity()) + " - " + GlobalContext.getLocalizedString(shiftKey, getActivity());
                    titleListener.updateTitle(title);

                    milkList.clear();
                    realTimeList.clear();

                    // The button is hidden because the list is now empty; the next full page shows
                    // it again.
                    if (loadMoreButton.getVisibility() == View.VISIBLE)
                        loadMoreButton.setVisibility(View.GONE);

                    adapter.notifyDataSetChanged();

                    // The default of 1 means that if the preference was never written, the load
                    // runs directly. After `onCreateView` writes 0, only the first apply takes the
                    // RemoveSession route.
                    if (AppPreferences.getIntValue("PREF_First", 1) == 0) {
                        AppPreferences.putIntValue("PREF_First", 1);
                        // The page load starts from the RemoveSession response handler. If no
                        // token is stored or that call fails, no load follows.
                        removeSession(1);
                    } else {
                        loadLiveMilkCollection();
                    }
                } catch (Exception e) {
                    GlobalContext.getInstance().onSuccess(" Error= ", "" + e.toString());
                    GlobalContext.getInstance().onFailure(e);
                }
            }
        });
    }

    /**
     * The host activity must implement `TitleListener`; the cast throws otherwise. The title
     * updates in `loadSession` and `onDataLoaded` depend on this reference.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        titleListener = (TitleListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * When the base class reports its load as finished, the filter dialog opens so the user picks
     * a date and shift before any page is fetched.
     */
    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        loadSession();
    }

    /**
     * The society result goes only to the base class. The title comes from the filter already
     * held, so the filter must have been set before this runs, or reading `filter.name` fails into
     * the catch.
     */
    @Override
    public void onDataLoaded(Society result) {
        super.onDataLoaded(result);
        try {
            // Resets paging, title and lists the same way as onApply in loadSession. The list is
            // loaded by onResume, which follows when the society picker returns; a load here too
            // would show the first page twice.
            offset = 0;
            shiftKey = filter.name;
            shiftKey = shiftKey.equalsIgnoreCase("1") || shiftKey.equalsIgnoreCase("M") ? "morning" : "evening";
            title = GlobalContext.getLocalizedString("livemilkcollection", getActivity()) + " - " + GlobalContext.getLocalizedString(shiftKey, getActivity());
            titleListener.updateTitle(title);

            milkList.clear();
            realTimeList.clear();

            if (loadMoreButton.getVisibility() == View.VISIBLE)
                loadMoreButton.setVisibility(View.GONE);

            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            GlobalContext.getInstance().onSuccess(" Error= ", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }
}
