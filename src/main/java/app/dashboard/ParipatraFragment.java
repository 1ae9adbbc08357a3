/*
 * Shows a paged list of notifications fetched through a "GetNotifilcationList" secure request,
 * filtered by a date kept in the "ndate" preference. The fragment holds every row loaded so far,
 * the server's total Count and the current page index (offset). Each successful response appends
 * its rows and then copies the whole list into the adapter, which adds a header row and a footer
 * row around it. The footer's load-more button calls loadNextPage for the next page, and it stays
 * visible only while fewer rows are loaded than Count. A filter dialog with a date picker writes
 * "ndate", and its Go button restarts the list from the first page.
 */
package app.dashboard;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.Member;
import app.event.Society;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.activity.BaseActivity;
import com.renvenix.vdcs.activity.MilkBillDetailActivity;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.DividerItemDecoration;
import com.renvenix.vdcs.utils.GlobalContext;
import com.renvenix.vdcs.utils.NetworkUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParipatraFragment extends DashboardFragment {
    private RecyclerView recyclerView;
    /**
     * Static, so it always holds the button of the most recently created footer holder; it is null
     * until the adapter has created a footer.
     */
    public  static Button loadMoreButton;
    private ParipatraAdapter adapter;
    View rootView;
    String requestTag="Paripatra";
    LinearLayoutManager layoutManager;
    public Dialog paripatraFilterDialog;
    /**
     * Gate for loadNextPage: cleared before a page request and set again by the two visibility
     * helpers below.
     */
    private boolean hasMore = true;
    int rowOffset = 0;
    /**
     * Total row count reported by the server in the last successful response.
     */
    int totalCount = 0;
    /**
     * All rows loaded so far across pages; the adapter keeps its own copy, refreshed through
     * setItems.
     */
    private List<Member> items = new ArrayList<>();
    /**
     * Compares loaded rows with the server total: with Count 25, 20 loaded rows keep the button
     * and hasMore on, and 25 turn both off.
     */
    private void updateLoadMoreVisibility() {
        if (items.size() < totalCount) {
            hasMore = true;
            loadMoreButton.setVisibility(View.VISIBLE);
        } else {
            hasMore = false;
            loadMoreButton.setVisibility(View.GONE);
        }
    }
    /**
     * Called with false when a request fails, so no further page can be asked for.
     */
    private void setLoadMoreVisible(boolean visible) {
        if (visible) {
            loadMoreButton.setVisibility(View.VISIBLE);
            hasMore = true;
        } else {
            hasMore = false;
            loadMoreButton.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the full accumulated list, not just the new page, so the adapter is rebuilt from
     * scratch each time.
     */
    private void updateAdapter(List<Member> items) {
        adapter.setItems(items);

    }
    /**
     * Sends one page request built from "ndate", pageSize and offset, then appends the returned
     * rows to items and refreshes the adapter and button state.
     */
    private void fetchNotifications() {
        try {
            JSONObject requestBody = new JSONObject();
            // Only user type 2 fills the body; any other user type sends an empty JSON object.
            if (appContext.getUserType() == 2) {
                // An unset or empty "ndate" is sent as an empty Date string, as on the first load.
                if (TextUtils.isEmpty(AppPreferences.getStringValue("ndate"))) {
                    requestBody.put("Date", "");
                } else {
                    requestBody.put("Date", AppPreferences.getStringValue("ndate"));
                }
                requestBody.put("NotificationType", 2);

                // Both values go as strings; PageIndex is the page number in offset, 0 for the
                // first page, not a row count.
                requestBody.put("PageSize", ("" + pageSize));
                requestBody.put("PageIndex", "" + offset);
            }
            sendSecureRequest(requestBody, "GetNotifilcationList", requestTag, new BaseActivity.ApiCallback() {
                @Override
                public void onSuccess(boolean success, JSONObject response) {

                }

                // Results are handled here; the onSuccess callback above does nothing.
                @Override
                public void onResult(boolean success, JSONObject response) {
                    try {
                        if (success) {
                            // Expected shape: {"Data": {"Count": n, "Data": [rows]}}; a missing
                            // key throws and lands in the catch below.
                            JSONObject data = response.getJSONObject("Data");
                            totalCount = data.getInt("Count");
                            JSONArray jsonArray = data.getJSONArray("Data");
                            // A successful but empty page leaves the list, the button and hasMore
                            // as they were.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject row = jsonArray.getJSONObject(i);
                                    items.add(new Member(row.getString("NotificationDate"), row.getString("NotificationTitle"), row.getInt("NotificationId")));
                                }
                                // Stacking from the end keeps the view anchored at the bottom,
                                // where newly appended rows and the footer appear.
                                layoutManager.setStackFromEnd(true);
                                updateAdapter(items);
                                // Must run after the rows are appended, so items.size() includes
                                // the new page.
                                updateLoadMoreVisibility();
                            }
                        } else {
                            setLoadMoreVisible(false);
                        }

                    } catch (Exception e) {
                        // Parsing errors are passed to GlobalContext both as a message and as the
                        // exception.
                        GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
                        GlobalContext.getInstance().onFailure(e);
                    }
                }
            });
        } catch (Exception e) {
            GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }
    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        showFilterDialog();
    }

    @Override
    public void onDataLoaded(Society society) {
        super.onDataLoaded(society);
        offset = 0;
        items.clear();
        if (loadMoreButton.getVisibility() == View.VISIBLE) {
            loadMoreButton.setVisibility(View.GONE);
        }
        // Empties the adapter before fetching so rows from the previous society are not shown
        // while the request runs.
        adapter.setItems(items);
        fetchNotifications();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view tree is inflated only once and reused on later calls, while the layout manager
        // and adapter are replaced on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_paripatra, container, false);
        }
        recyclerView = rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ParipatraAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Clears the filter so the first request sends an empty Date, for the first page.
        AppPreferences.putStringValue("ndate", "");
        // Resets rows and page index so a recreated view always starts from the first page.
        items.clear();
        offset = 0;
        try {
            // Offline, only a toast is shown and no request is sent.
            if (NetworkUtils.isNetworkAvailable(getActivity()))
                fetchNotifications();
            else {
                String msg = getString(R.string.error_internet);
                GlobalContext.showToast(msg);
            }
        } catch (Exception e) {
            GlobalContext.getInstance().onFailure(e);
        }
        return rootView;
    }
    /**
     * Wraps the row list with a header at position 0 and a footer after the last row, so row i
     * sits at adapter position i + 1.
     */
    public class ParipatraAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * A separate list from the fragment's items; it is only filled through setItems.
         */
        private List<Member> items = new ArrayList<>();
        Context context;
        public ParipatraAdapter(Context context) {
            this.context = context;
        }
        private boolean isHeaderPosition(int position) {
            return position == 0;
        }
        /**
         * With 3 rows, positions 1 to 3 are rows and position 4 is the footer.
         */
        private boolean isFooterPosition(int position) {
            return position == items.size() + 1;
        }
        /**
         * Copies the given rows rather than keeping the caller's list, then redraws every
         * position.
         */
        public void setItems(List<Member> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public AppText sabhasadIdText;
            public AppText sabhasadNameText;
            RelativeLayout itemLayout;

            public ItemViewHolder(View itemView) {
                super(itemView);
                sabhasadIdText = itemView.findViewById(R.id.tvSabhasadId);
                sabhasadNameText = itemView.findViewById(R.id.tvSabhasadName);
                itemLayout = itemView.findViewById(R.id.rlFarmerItem);
                GlobalContext.setAppTextFont(context, sabhasadIdText);
                GlobalContext.setAppTextFont(context, sabhasadNameText);
            }
        }
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
                // Each new footer holder replaces the fragment's static button reference.
                loadMoreButton = itemView.findViewById(R.id.btnLoad);
                loadMoreButton.setText(GlobalContext.localizeTextView("load_more", ParipatraFragment.this.context, loadMoreButton));
            }
        }
        /**
         * View types: 0 header, 1 row, 2 footer.
         */
        @Override
        public int getItemViewType(int position) {
            if (isHeaderPosition(position)) {
                return 0;
            } else if (isFooterPosition(position)) {
                return 2;
            }
            return 1;
        }
        // One extra row for the header and one for the footer
        @Override
        public int getItemCount() {
            return items.size() + 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                // Inflate header layout
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);
                return new HeaderViewHolder(headerView);
            } else if (viewType == 2) {
                // Inflate footer layout
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
                return new FooterViewHolder(footerView);
            } else if (viewType == 1) {
                // Inflate item layout
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paripatra, parent, false);
                return new ItemViewHolder(itemView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            if (holder instanceof HeaderViewHolder) {
            } else if (holder instanceof FooterViewHolder) {
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                // The listener goes on the static button, which is the one from the latest created
                // footer.
                loadMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadNextPage();
                    }
                });
            } else if (holder instanceof ItemViewHolder) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                // Subtracts 1 to skip the header row.
                Member item = items.get(position - 1);
                itemViewHolder.sabhasadIdText.setText(item.getName());
                itemViewHolder.sabhasadNameText.setText(item.getCode());
                // Colours alternate by adapter position: the first row (position 1) gets oddColor
                // and the second gets evenColor.
                if (position % 2 == 0) {
                    itemViewHolder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.evenColor));
                } else {
                    itemViewHolder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.oddColor));
                }
                itemViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row is read again at click time through the captured position, from
                        // the adapter's current list.
                        Member notificationItem = items.get(position - 1);
                        Intent intent = new Intent(getActivity(), MilkBillDetailActivity.class);
                        // The detail screen receives the row, notification type 2 and the stored
                        // society id.
                        intent.putExtra("notificationItemData", notificationItem);
                        intent.putExtra("notificationType", 2);
                        intent.putExtra("societyId", AppPreferences.getStringValue("society_id"));
                        startActivity(intent);
                    }
                });
            }
        }
    }
    /**
     * Requests the next page when hasMore allows it; offset is the PageIndex sent by
     * fetchNotifications.
     */
    public void loadNextPage() {
        // hasMore is cleared before the request so repeated taps cannot start a second fetch.
        // updateLoadMoreVisibility sets it again once the page arrives, or at once offline.
        if (hasMore) {
            hasMore = false;
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                rowOffset += 10;
                offset++;
                fetchNotifications();
            } else {
                // Offline, hasMore is restored right away so the user can tap again later.
                hasMore = true;
                String msg = getString(R.string.error_internet);
                GlobalContext.showToast(msg);
            }
        }
    }
    /**
     * Builds and shows the date filter dialog, pre-filled with "ndate" or, when none is stored,
     * with today's date, which is also saved.
     */
    public void showFilterDialog() {
        try {
            // Prevents a second dialog from being stacked on a visible one.
            if (paripatraFilterDialog != null && paripatraFilterDialog.isShowing())
                return;
            paripatraFilterDialog = new Dialog(getActivity());
            paripatraFilterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            paripatraFilterDialog.setContentView(R.layout.dialog_paripatra_filter);
            // The dialog cannot be dismissed with back or an outside tap; only Close or Go dismiss
            // it.
            paripatraFilterDialog.setCancelable(false);
            setDialogWidth(paripatraFilterDialog);
            AppText tvFilterText = paripatraFilterDialog.findViewById(R.id.tvFilterText);
            setLocalizedText(tvFilterText, "filter");
            AppText tvDialogText = paripatraFilterDialog.findViewById(R.id.tvDialogDate);
            AppText tvGo = paripatraFilterDialog.findViewById(R.id.tvGo);
            setLocalizedText(tvGo, "Go");
            final AppText fromDateText = paripatraFilterDialog.findViewById(R.id.tvFrom);
            setLocalizedText(fromDateText, "fromdate");
            final AppText fromDateValueText = paripatraFilterDialog.findViewById(R.id.tvFromDate);
            String fromDate = "";
            // Storing today here means "ndate" is no longer empty once the dialog opens, so Go can
            // proceed without a pick.
            if (TextUtils.isEmpty(AppPreferences.getStringValue("ndate"))) {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);
                AppPreferences.putStringValue("ndate", formatter.format(calendar.getTime()));
                fromDate = formatter.format(calendar.getTime());
            } else {
                fromDate = AppPreferences.getStringValue("ndate");
            }
            fromDateValueText.setText(fromDate);
            fromDateValueText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 1 makes the picker save the chosen date into "ndate".
                    showDatePicker(fromDateValueText, 1);
                }
            });
            RelativeLayout fromDatePickerButton = paripatraFilterDialog.findViewById(R.id.date_icon1);
            fromDatePickerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDatePicker(fromDateValueText, 1);
                }
            });
            RelativeLayout rlDialogGo = paripatraFilterDialog.findViewById(R.id.rlDialogGo);
            rlDialogGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Go does nothing while "ndate" is empty.
                    if (!TextUtils.isEmpty(AppPreferences.getStringValue("ndate"))) {
                        items.clear();
                        if (loadMoreButton != null && loadMoreButton.getVisibility() == View.VISIBLE) {
                            loadMoreButton.setVisibility(View.GONE);
                        }
                        if (adapter != null) {
                            adapter.setItems(items);
                        }
                        // The list is reset before the request so rows for the new date are not
                        // mixed with older ones.
                        paripatraFilterDialog.dismiss();
                        offset = 0;
                        fetchNotifications();
                    }
                }
            });
            RelativeLayout rlClose = paripatraFilterDialog.findViewById(R.id.rlClose);
            rlClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close keeps the current list and whatever date is stored in "ndate".
                    paripatraFilterDialog.dismiss();
                }
            });

            paripatraFilterDialog.show();

        } catch (Exception e) {
            // Errors while building the dialog are only logged; the dialog is then not shown.
            e.printStackTrace();
            Log.e("Error=", e.toString());
        }
    }

    /**
     * The picker opens on the date the field holds. A field without one opens on the stored
     * "ndate", read as dd-MMM-yyyy; if parsing fails, it falls back to today.
     */
    protected void showDatePicker(AppText dateText, int type) {

        // Starts at the current time; the date-set listener below changes this same instance.
        Calendar calendar = Calendar.getInstance();

        // A field that contains the placeholder text is parsed directly with the Date(String)
        // constructor.
        if (dateText.getText().toString().contains(placeholder)) {
            calendar.setTime(new Date(dateText.getText().toString()));

        } else {
            try {
                // These parsers use the device's default locale for month names, unlike the
                // Locale.US formatter used for display.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                long time = sdf.parse(AppPreferences.getStringValue("ndate")).getTime();
                DateFormat objDF = new SimpleDateFormat("dd-MMM-yyyy");
                String start = objDF.format(time);

                if (start != null) {
                    calendar.setTime(new Date(start));
                }
                SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);

                String date_str = formatter.format(calendar.getTime());
                // The field is rewritten with the date in dateFormat; if parsing throws, the
                // calendar stays at today and the field keeps its text.
                dateText.setText(date_str);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Error=", e.toString());
            }

        }

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based, the same as Calendar.MONTH, so it is set without
                // adjustment.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);
                String date_str = formatter.format(calendar.getTime());
                dateText.setText(date_str);
                // Only type 1 saves the pick; any other type changes just the text field.
                if (type == 1)
                    AppPreferences.putStringValue("ndate", formatter.format(calendar.getTime()));
            }
        };

        try {
            // The picker opens on the date the calendar holds after the steps above.
            datePickerDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            SimpleDateFormat minDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
            // The lower bound comes from the "mindate" preference, read as dd-MMM-yyyy.
            long minTime = minDateFormat.parse(AppPreferences.getStringValue("mindate")).getTime();

            datePickerDialog.getDatePicker().setMinDate(minTime);

            SimpleDateFormat maxDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
            long maxTime = 0;

            // The upper bound comes from the "date" preference, in the same format.
            maxTime = maxDateFormat.parse(AppPreferences.getStringValue("date")).getTime();

            datePickerDialog.getDatePicker().setMaxDate(maxTime);

            // Reached only if both bounds parse; otherwise the error is logged and no picker
            // appears.
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error=", "" + e.toString());
        }
    }

}
