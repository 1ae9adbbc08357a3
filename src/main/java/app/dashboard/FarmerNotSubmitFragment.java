/*
 * Shows a paged list of farmers from the "GetFarmerNotsubmittedmilk" request, filtered by a days
 * value and an operator chosen in a filter dialog. Each fresh load (dialog apply, onLoadFinished,
 * onDataLoaded) resets offset to page 0, empties the shared farmers list and calls loadFarmers.
 * The footer's load-more button calls loadNextPage, which advances offset by one page and appends.
 * Responses are parsed in one of two shapes, and the button and hasMore are set by comparing the
 * list size with the server's total count. The adapter reads that same list, wrapped by a header
 * row and a footer row.
 */
package app.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.Permissions;
import app.event.Record;
import app.event.Society;
import app.farmer.FarmerItem;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.activity.BaseActivity;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.GlobalContext;
import com.renvenix.vdcs.utils.DividerItemDecoration;
import com.renvenix.vdcs.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FarmerNotSubmitFragment extends DashboardFragment {
    /**
     * Cached, so onCreateView inflates the layout only on its first call and returns the same view
     * afterwards.
     */
    View rootView;
    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private FarmerAdapter adapter;
    /**
     * Handed by reference to FarmerAdapter, so clearing or appending here changes what the adapter
     * shows once it is notified.
     */
    private List<FarmerItem> farmers = new ArrayList<>();
    /**
     * Gate for loadNextPage; it starts true, and after each non-empty response it is true only
     * while fewer farmers are loaded than totalCount.
     */
    private boolean hasMore = true;
    AppText labelCode,labelName, labelDays, labelLastSubmitted;
    /**
     * Static, and assigned whenever a FooterViewHolder is created, so it holds the button of the
     * most recently created footer; the fragment shows and hides it directly.
     */
    public static Button loadMoreButton;
    /**
     * Tag passed with every request to sendSecureRequest.
     */
    String requestName = "FarmerList";
    /**
     * Option set given to every filter dialog this fragment opens; built in onCreateView.
     */
    Permissions listOptions;
    /**
     * Total number of matching farmers reported by the latest response; compared with
     * farmers.size() to decide whether another page exists.
     */
    int totalCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_farmer_not_sumitting, container, false);
        }
        // Rebuilt on each onCreateView call, before reloadList passes it to the dialog.
        listOptions = new Permissions(false, false, false, true,false, false, false);
        bindViews(rootView);

        // Without a network the first load is skipped and only a toast is shown; the list stays
        // empty until a later reload.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            reloadList();
        } else
            GlobalContext.showToast(getString(R.string.error_internet));

        return rootView;
    }

    /**
     * Finds the header labels and the list, localizes the header texts by key, and attaches a new
     * FarmerAdapter over the farmers list with a vertical linear layout, default animator and
     * divider decoration.
     */
    private void bindViews(View v) {
        labelCode = (AppText) v.findViewById(R.id.lbl1);
        labelName = (AppText) v.findViewById(R.id.lbl2);
        labelLastSubmitted = (AppText) v.findViewById(R.id.lbl3);
        labelDays = (AppText) v.findViewById(R.id.lbl4);

        // Label order matches the columns of each row: code, name, last submitted date, days.
        setLocalizedText(labelCode, "code");
        setLocalizedText(labelName, "name");
        setLocalizedText(labelLastSubmitted, "milklastsubmittedonlabel");
        setLocalizedText(labelDays, "Days");

        EditText itemNameInput = (EditText) v.findViewById(R.id.edtItemName);

        ImageView closeImage = (ImageView) v.findViewById(R.id.imgDialogClose);

        LinearLayout searchLayout = (LinearLayout) v.findViewById(R.id.rlSearch);
        RelativeLayout clearLayout = (RelativeLayout) v.findViewById(R.id.rlClear);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());

        adapter = new FarmerAdapter(getActivity(), farmers);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        layoutManager.findFirstVisibleItemPosition();
    }

    /**
     * Called from the footer button. With a page size of 10 and a total of 25: offset 0 loads 10
     * rows (10 < 25, button shown); a click sets offset 1 and reaches 20; another sets offset 2
     * and reaches 25, which is not below 25, so the button is hidden and hasMore stays false.
     */
    public void loadNextPage() {
        if (hasMore) {
            // Cleared before the request so repeated clicks send only one page request. It becomes
            // true again when a response shows fewer farmers loaded than totalCount, or at once
            // when there is no network to send on.
            hasMore = false;

            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // offset is sent as the page index, so it counts pages, not rows.
                offset = offset + 1;
                loadFarmers();
            } else {
                hasMore = true;
                GlobalContext.showToast(getString(R.string.error_internet));
            }
        }
    }
    /**
     * Opens the filter dialog; nothing is fetched until the user applies a filter.
     */
    public void reloadList() {
        showFilterDialog(true, listOptions, new ResultCallback() {
            @Override
            public void onApply(Record filterRecord) {
                // Applying starts a new search: first page, empty list, and the footer button
                // hidden until a response shows more rows.
                offset = 0;

                farmers.clear();
                if (loadMoreButton.getVisibility() == View.VISIBLE) {
                    loadMoreButton.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();

                // Stored before loadFarmers, which sends its description and extra as the days
                // value and the operator.
                filter = filterRecord;
                loadFarmers();
            }

            @Override
            public void onClose() {


            }

        });
    }



    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        reloadList();

    }

    @Override
    public void onDataLoaded(Society society) {
        super.onDataLoaded(society);
        offset = 0;
        farmers.clear();
        if (loadMoreButton.getVisibility() == View.VISIBLE) {
            loadMoreButton.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        loadFarmers();
    }

    /**
     * Sends one page request for the current filter and offset and appends the returned rows to
     * farmers; it never clears the list, so callers reset offset and the list first when a new
     * search starts.
     */
    private void loadFarmers() {
        try {

            JSONObject params = new JSONObject();
            // user type 2 sends the parameters without the "p" prefix
            if (appContext.getUserType() == 2) {
                params.put("Days", filter.description);
                params.put("Operator", filter.extra);
                // Page size and index are sent as strings in both parameter sets.
                params.put("PageSize", "" + pageSize);
                params.put("PageIndex", "" + offset);
            } else {
                // The token is read from preferences on every request.
                params.put("pTokenNo", AppPreferences.getStringValue("Token"));
                params.put("pLang", getLanguageName());
                params.put("pUserType", "2");
                params.put("pDaysDiff",filter.description);
                params.put("pOperator",filter.extra);
                params.put("pPageSize", "" + pageSize);
                params.put("pPageIndex", "" + offset);
            }

            // The callback overrides two methods that read different response shapes; both append
            // rows, then update the adapter and footer on the UI thread.
            sendSecureRequest(params, "GetFarmerNotsubmittedmilk", requestName, new BaseActivity.ApiCallback() {

                // "Data" is the row array itself; every row carries the total count
                @Override
                public void onSuccess(boolean result, JSONObject responseJson) {
                    try {
                        if (result) {
                            // getJSONArray throws if Data is missing or not an array, which ends
                            // in the catch below.
                            JSONArray dataList = responseJson.getJSONArray("Data");
                            // An empty page posts no UI update, so hasMore and the button keep
                            // their current state.
                            if (dataList != null && dataList.length() > 0) {
                                for (int i = 0; i < dataList.length(); i++) {
                                    JSONObject jsonObject = dataList.getJSONObject(i);
                                    // Overwritten for every row, so the last row's Count becomes
                                    // totalCount; a non-numeric Count throws NumberFormatException
                                    // and stops parsing in the catch, keeping the rows already
                                    // added.
                                    totalCount = Integer.parseInt(jsonObject.getString("Count"));
                                    farmers.add(new FarmerItem(jsonObject.getString("SabhasadId")
                                            , jsonObject.getString("SName")
                                            , jsonObject.getString("LastSubmittedDate")
                                            , jsonObject.getString("DaysDiff")
                                            , jsonObject.getString("Count")
                                            , jsonObject.getString("RowNumber")
                                    ));

                                }

                                // Adapter notification and button visibility are posted through
                                // runOnUiThread, since view changes must run on the main thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        adapter.notifyDataSetChanged();
                                        // More pages exist only while the loaded count is below
                                        // the total; for example 20 loaded of 25 shows the button.
                                        if (farmers.size() < totalCount) {
                                            loadMoreButton.setVisibility(View.VISIBLE);
                                            hasMore = true;
                                        } else {
                                            hasMore = false;
                                            loadMoreButton.setVisibility(View.GONE);
                                        }

                                    }
                                });
                            }
                        } else {

                            // A failed result ends paging for this list.
                            hasMore = false;
                            loadMoreButton.setVisibility(View.GONE);

                        }
                    } catch (Exception ex) {
                        // Any parsing error is reported through GlobalContext both as a logged
                        // message and as a failure.
                        GlobalContext.getInstance().onSuccess(" Error=", "" + ex.toString());
                        GlobalContext.getInstance().onFailure(ex);
                    }
                }

                // "Data" is an object holding the total count and the row array
                @Override
                public void onResult(boolean result, JSONObject responseJson) {
                    try {
                        if (result) {
                            JSONObject jsonData = responseJson.getJSONObject("Data");
                            // In this shape the total comes once from the wrapper object instead
                            // of from each row.
                            totalCount = jsonData.getInt("Count");

                            JSONArray dataList = jsonData.getJSONArray("Data");
                            if (dataList != null && dataList.length() > 0) {

                                for (int i = 0; i < dataList.length(); i++) {
                                    JSONObject jsonObject = dataList.getJSONObject(i);
                                    // Same FarmerItem fields as in onSuccess, but the code and
                                    // name are read from FarmerCode and FarmerName.
                                    farmers.add(new FarmerItem(jsonObject.getString("FarmerCode")
                                            , jsonObject.getString("FarmerName")
                                            , jsonObject.getString("LastSubmittedDate")
                                            , jsonObject.getString("DaysDiff")
                                            , jsonObject.getString("Count")
                                            , jsonObject.getString("RowNumber")
                                    ));

                                }

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        adapter.notifyDataSetChanged();
                                        if (farmers.size() < totalCount) {
                                            loadMoreButton.setVisibility(View.VISIBLE);
                                            hasMore = true;
                                        } else {
                                            hasMore = false;
                                            loadMoreButton.setVisibility(View.GONE);
                                        }

                                    }
                                });
                            }
                        } else {

                            hasMore = false;
                            loadMoreButton.setVisibility(View.GONE);

                        }
                    } catch (Exception ex) {
                        GlobalContext.getInstance().onSuccess(" Error=", "" + ex.toString());
                        GlobalContext.getInstance().onFailure(ex);
                    }
                }
            });
        } catch (Exception e) {
            // Catches errors thrown while building the parameters or sending the request.
            GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    /**
     * View type 0 is the header, 1 a farmer row and 2 the footer; the list it shows is the
     * fragment's farmers list.
     */
    public class FarmerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<FarmerItem> items;
        Context context;

        public FarmerAdapter(Context context, List<FarmerItem> items) {
            this.items = items;
            this.context = context;
        }

        // position 0 is the header row, the last position the load-more footer
        private boolean isHeaderPosition(int position) {
            return position == 0;
        }

        private boolean isFooterPosition(int position) {
            // With three farmers getItemCount is 5, so position 4 is the footer; with an empty
            // list the count is 2 and position 1 is the footer, so header and footer always show.
            return position == getItemCount() - 1;
        }

        @Override
        public int getItemCount() {
            // Two extra rows for the header and the footer.
            return items.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeaderPosition(position)) {
                return 0;
            } else if (isFooterPosition(position)) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeaderViewHolder) {

            } else if (holder instanceof FooterViewHolder) {
                FooterViewHolder footerHolder = (FooterViewHolder) holder;
                // The listener is attached at bind time to the static button, which the footer
                // holder's constructor pointed at this footer's button.
                loadMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadNextPage();
                    }
                });
            } else if (holder instanceof FarmerViewHolder) {
                FarmerViewHolder farmerHolder = (FarmerViewHolder) holder;
                // Subtracting one skips the header; position 1 shows items[0].
                FarmerItem currentFarmer = items.get(position - 1);

                farmerHolder.idText.setText(currentFarmer.getCode());
                farmerHolder.nameText.setText(currentFarmer.getName());
                farmerHolder.dateText.setText(currentFarmer.getLastSubmittedDate());
                farmerHolder.daysText.setText(currentFarmer.getDaysDiff());
                // Rows alternate colors by adapter position, so the first farmer (position 1) gets
                // oddColor and the second evenColor.
                int cardno = (position % 2);
                farmerHolder.rowLayout.setBackgroundColor(cardno == 0 ? context.getResources().getColor(R.color.evenColor) :
                        context.getResources().getColor(R.color.oddColor));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType only returns 0, 1 or 2, so each branch here matches one of those.
            if (viewType == 0) {

                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);
                return new HeaderViewHolder(v);
            } else if (viewType == 2) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
                return new FooterViewHolder(v);
            } else if (viewType == 1) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_farmernotsubmit_list, parent, false);
                return new FarmerViewHolder(v);
            }
            return null;
        }

        /**
         * Holds the inflated header layout; it binds nothing.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(View itemView) {
                super(itemView);

            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);
                // Points the fragment's static loadMoreButton at this footer's button and
                // localizes its text, so the fragment can show or hide it after each response.
                loadMoreButton = (Button) itemView.findViewById(R.id.btnLoad);
                loadMoreButton.setText(GlobalContext.localizeTextView("load_more", FarmerNotSubmitFragment.this.context, loadMoreButton));

            }
        }

        public class FarmerViewHolder extends RecyclerView.ViewHolder {
            public AppText idText,nameText, dateText, daysText;
            RelativeLayout rowLayout;

            /**
             * Finds the four text views and the row container once per created view and applies
             * the app font to each text view.
             */
            public FarmerViewHolder(View itemView) {
                super(itemView);
                idText = (AppText) itemView.findViewById(R.id.tvSabhasadId);
                nameText = (AppText) itemView.findViewById(R.id.tvSName);
                dateText = (AppText) itemView.findViewById(R.id.tvDate);
                daysText = (AppText) itemView.findViewById(R.id.tvDay);
                rowLayout = (RelativeLayout) itemView.findViewById(R.id.rlFarmerItem);
                GlobalContext.setAppTextFont(context, idText);
                GlobalContext.setAppTextFont(context, nameText);
                GlobalContext.setAppTextFont(context, dateText);
                GlobalContext.setAppTextFont(context, daysText);
            }
        }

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
