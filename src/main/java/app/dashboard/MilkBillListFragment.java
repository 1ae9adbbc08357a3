/*
 * Lists one kind of server notification (type 4) for a chosen date, one page at a time, and opens
 * a detail screen when a row is tapped. fetchMilkBills sends the filter date and page index,
 * appends the returned rows to items and hands a copy to MilkBillAdapter. The adapter draws those
 * rows between a header row and a footer row, and the footer holds the shared load-more button
 * that calls loadNextPage. The "ndate" preference carries the chosen date from the filter dialog
 * and date picker into each request. Every fresh listing clears items and sets offset to 0 before
 * the first fetch, because later pages are appended rather than replacing earlier ones.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MilkBillListFragment extends DashboardFragment {
    View rootView;
    AppText titleView, dateView;
    private RecyclerView recyclerView;
    private MilkBillAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Static, and set each time a footer holder is built, so updateLoadMoreButton,
     * setLoadMoreVisible and onDataLoaded expect a footer row to have been created before they
     * run.
     */
    public static Button loadMoreButton;
    /**
     * Gates loadNextPage: while false, taps on the footer button start no request.
     */
    private boolean canLoadMore=true;
    String requestTag = "MilkBillList";
    /**
     * Every row fetched since the last reset, with each page appended at the end; the adapter gets
     * a copy of this list, not the list itself.
     */
    private List<Member> items = new ArrayList<>();
    /**
     * totalCount is the server's "Count" from the last response; rowOffset grows by 10 per page
     * requested.
     */
    int totalCount = 0,rowOffset = 0;
    /**
     * Kept so that showFilterDialog can tell whether a filter dialog is already on screen.
     */
    public Dialog billFilterDialog;
    //Pagination
    private void updateLoadMoreButton() {
        if (items.size() < totalCount) {
            canLoadMore = true;
            loadMoreButton.setVisibility(View.VISIBLE);
        } else {
            canLoadMore = false;
            loadMoreButton.setVisibility(View.GONE);
        }
    }
    /**
     * Sets the button and the flag together so they cannot disagree.
     */
    private void setLoadMoreVisible(boolean visible) {
        if (visible) {
            loadMoreButton.setVisibility(View.VISIBLE);
            canLoadMore = true;
        } else {
            canLoadMore = false;
            loadMoreButton.setVisibility(View.GONE);
        }
    }
    /**
     * Wires the list to a vertical LinearLayoutManager, which fetchMilkBills later sets to stack
     * rows from the bottom.
     */
    private void initViews(View view) {
        dateView = view.findViewById(R.id.tvMilkBillDate);
        titleView = view.findViewById(R.id.tvMilkBillTitle);
        recyclerView = view.findViewById(R.id.recycler_view);
        setLocalizedText(dateView, "date");
        setLocalizedText(titleView, "name");

        layoutManager = new LinearLayoutManager(getActivity());
        adapter = new MilkBillAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    }
    private void setAdapterItems(List<Member> items) {
        adapter.setItems(items);
    }
    /**
     * Adds a header at adapter position 0 and a footer after the last row, so a row's adapter
     * position is one more than its index in items.
     */
    public class MilkBillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Member> items = new ArrayList<>();
        Context context;
        public MilkBillAdapter(Context context) {
            this.context = context;
        }
        @Override
        public int getItemCount() {
            // The two extra positions are the header and footer; with 3 members the count is 5 and
            // the footer sits at position 4.
            return items.size() + 2;
        }
        @Override
        public int getItemViewType(int position) {
            // Type 0 is the header, 2 the footer and 1 a member row; onCreateViewHolder builds
            // holders from these same numbers.
            if (isHeaderPosition(position)) {
                return 0;
            } else if (isFooterPosition(position)) {
                return 2;
            } else {
                return 1;
            }
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            if (holder instanceof HeaderViewHolder) {
            } else if (holder instanceof FooterViewHolder) {
                FooterViewHolder footer = (FooterViewHolder) holder;
                // The listener is set on the shared static button each time the footer binds, so
                // it always calls this fragment's loadNextPage.
                MilkBillListFragment.loadMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadNextPage();
                    }
                });
            } else if (holder instanceof ItemViewHolder) {
                ItemViewHolder item = (ItemViewHolder) holder;
                // Subtracting one skips the header: position 1 shows items[0].
                Member p = items.get(position - 1);
                item.sabhasadIdView.setText(p.getName());
                item.sabhasadNameView.setText(p.getCode());

                // Alternates the row colour by adapter position, so position 1 takes oddColor and
                // position 2 takes evenColor.
                item.rowLayout.setBackgroundColor(position % 2 == 0 ? context.getResources().getColor(R.color.evenColor) : context.getResources().getColor(R.color.oddColor));
                item.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list is read again when the row is clicked, using the position
                        // captured when the row was bound.
                        Member member = items.get(position - 1);
                        Intent intent=new Intent(MilkBillListFragment.this.getActivity(), MilkBillDetailActivity.class);
                        intent.putExtra("notificationItemData", member);
                        // Type 4 matches the NotificationType sent in fetchMilkBills; the society
                        // id comes from the stored preference, not from the member.
                        intent.putExtra("notificationType", 4);
                        intent.putExtra("societyId", AppPreferences.getStringValue("society_id"));
                        startActivity(intent);
                    }
                });
            }
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only types 0, 1 and 2 come from getItemViewType, so all three branches are the only
            // ones reached.
            RecyclerView.ViewHolder holder = null;
            if (viewType == 0) {
                holder = onCreateHeaderViewHolder(parent);
            } else if (viewType == 2) {
                holder = onCreateFooterViewHolder(parent);
            } else if (viewType == 1) {
                holder = onCreateItemViewHolder(parent);
            }
            return holder;
        }
        private boolean isHeaderPosition(int position) {
            return position == 0;
        }
        private boolean isFooterPosition(int position) {
            // The footer follows the last row; with an empty list it sits at position 1, right
            // after the header.
            return (position == items.size() + 1);
        }
        private RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);
            RecyclerView.ViewHolder holder = new HeaderViewHolder(view);
            return holder;
        }

        private RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
            RecyclerView.ViewHolder holder = new FooterViewHolder(view);
            return holder;
        }
        private RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paripatra, parent, false);
            RecyclerView.ViewHolder holder = new ItemViewHolder(view);
            return holder;
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
                // Each new footer replaces the static reference, so the fragment always controls
                // the button from the footer built most recently.
                loadMoreButton = itemView.findViewById(R.id.btnLoad);
                loadMoreButton.setText(GlobalContext.localizeTextView("load_more", MilkBillListFragment.this.context, loadMoreButton));
            }
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            public AppText sabhasadIdView;
            public AppText sabhasadNameView;
            RelativeLayout rowLayout;
            public ItemViewHolder(View itemView) {
                super(itemView);
                sabhasadIdView = (AppText) itemView.findViewById(R.id.tvSabhasadId);
                sabhasadNameView = (AppText) itemView.findViewById(R.id.tvSabhasadName);
                rowLayout=itemView.findViewById(R.id.rlFarmerItem);

                GlobalContext.setAppTextFont(context,sabhasadIdView);
                GlobalContext.setAppTextFont(context,sabhasadNameView);
            }


        }


        /**
         * Clears and copies instead of keeping the caller's list, then redraws every position,
         * header and footer included.
         */
        public void setItems(List<Member> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();

        }

    }
    /**
     * Requests one page and appends it to items; callers must reset items and offset first when
     * they want a fresh list.
     */
    private void fetchMilkBills() {
        try {
            JSONObject data = new JSONObject();
            // The date, type and paging fields are filled only for user type 2; for any other type
            // the request body stays empty.
            if (appContext.getUserType()==2){
                // An empty "ndate" is sent as an empty Date, which is the state onCreateView
                // leaves before any filter is chosen.
                if (TextUtils.isEmpty(AppPreferences.getStringValue("ndate"))){
                    data.put("Date", "");
                }else {
                    data.put("Date", AppPreferences.getStringValue("ndate"));
                }

                data.put("NotificationType", 4);
                // Page size and page index go as strings; offset is the zero-based page number
                // that loadNextPage increments.
                data.put("PageSize", ""+pageSize);
                data.put("PageIndex", ""+offset);
            }

            sendSecureRequest(data, "GetNotifilcationList", requestTag, new BaseActivity.ApiCallback() {
                @Override
                public void onSuccess(boolean isSuccess, JSONObject message) {
                }

                @Override
                public void onResult(boolean isSuccess, JSONObject resp) {
                    try {
                        if (isSuccess) {
                            JSONObject respData = resp.getJSONObject("Data");
                            // Count is the total across all pages and drives updateLoadMoreButton.
                            totalCount = respData.getInt("Count");
                            JSONArray jsonArray = respData.getJSONArray("Data");
                            // An empty page leaves items, the adapter and the button as they were;
                            // canLoadMore keeps whatever value it had before the request.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // Each row becomes a Member built from its date, title and id,
                                    // in that argument order.
                                    items.add(new Member(object.getString("NotificationDate"), object.getString("NotificationTitle"), object.getInt("NotificationId")));
                                }
                                // Lays rows out from the bottom of the list upward.
                                layoutManager.setStackFromEnd(true);
                                setAdapterItems(items);
                                updateLoadMoreButton();
                            }
                        } else {
                            // An unsuccessful reply hides the button and blocks further paging
                            // until a new listing starts.
                            setLoadMoreVisible(false);
                        }
                    } catch (Exception ex) {
                        // Parsing or network errors are reported through GlobalContext, not
                        // thrown, so a bad response leaves the list unchanged.
                        GlobalContext.getInstance().onSuccess(" Error=", "" + ex.toString());
                        GlobalContext.getInstance().onFailure(ex);
                    }

                }
            });
        } catch (Exception e) {
            GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }

    }
    /**
     * Moves to the next page; from offset 0 one tap sends PageIndex "1" and rowOffset becomes 10.
     */
    public void loadNextPage() {
        if (canLoadMore) {
            // The flag is dropped before the request so repeated taps cannot start overlapping
            // fetches. updateLoadMoreButton raises it again after a page with rows arrives, and it
            // is raised at once when there is no network to send on.
            canLoadMore = false;
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                rowOffset+=10;
                offset++;
                fetchMilkBills();
            } else {
                canLoadMore = true;
                GlobalContext.showToast(getString(R.string.error_internet));
            }
        }
    }
    @Override
    public void onDataLoaded(Society society) {
        super.onDataLoaded(society);
        try {
            items.clear();
            offset =0;
            if (loadMoreButton.getVisibility()==View.VISIBLE){
                loadMoreButton.setVisibility(View.GONE);
            }

            if (adapter != null) {
                adapter.setItems(items);
            }

            fetchMilkBills();

        }catch (Exception e){
            e.printStackTrace();
            Log.e("Error=", e.toString());
        }
    }
    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        showFilterDialog();

    }
    /**
     * Opens a date picker whose choice is written into textView; with option 1 it is also stored
     * in "ndate" for the next fetch.
     */
    protected void showDatePicker(AppText textView, int option) {
        final Calendar calendar = Calendar.getInstance();
        String initialDate = null;

        String currentText = textView.getText().toString();
        // When the field holds real text rather than the placeholder, the picker starts from the
        // stored "date" preference instead of today.
        if (!currentText.contains(placeholder)) {
            try {
                SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MMM-yyyy");
                // "date" is stored as dd-MMM-yyyy, then reformatted into the display format used
                // elsewhere.
                Date date = inputFormat.parse(AppPreferences.getStringValue("date"));
                initialDate = inputFormat.format(date.getTime());
                if (initialDate != null) {
                    calendar.setTime(new Date(initialDate));
                }
                textView.setText(new SimpleDateFormat(dateFormat, Locale.US).format(calendar.getTime()));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Error=", e.toString());
            }
        }

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(final DatePicker view, int year, int month, int day) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                SimpleDateFormat displayDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
                textView.setText(displayDateFormat.format(calendar.getTime()));
                // Option 1 is the one the filter dialog passes; other options change only the text
                // field.
                if (option==1) {
                    AppPreferences.putStringValue("ndate", displayDateFormat.format(calendar.getTime()));

                }
            }
        };

        try {
            // Opens on the calendar's date, which is either today or the date taken from "date"
            // above.
            datePickerDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            DatePicker datePicker = datePickerDialog.getDatePicker();

            SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MMM-yyyy");
            // The range runs from "mindate" to "date"; if either fails to parse, the exception is
            // logged and the picker is not shown.
            datePicker.setMinDate(inputFormat.parse(AppPreferences.getStringValue("mindate")).getTime());
            datePicker.setMaxDate(inputFormat.parse(AppPreferences.getStringValue("date")).getTime());
            datePickerDialog.show();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("Error=", e.toString());
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated layout is kept and reused when the view is recreated, so its widgets are
        // wired again by initViews.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_milkbill, container, false);
        }
        // Clearing the date makes the first request send an empty Date.
        AppPreferences.putStringValue("ndate","");
        // A recreated view lists from the first page again, not after the rows already held.
        items.clear();
        offset = 0;
        try {
            initViews(rootView);
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                fetchMilkBills();
            } else {
                GlobalContext.showToast(getString(R.string.error_internet));
            }
        }catch(Exception e){
            GlobalContext.getInstance().onFailure(e);
        }
        return rootView;
    }
    /**
     * Builds the date filter dialog; pressing Go starts a new listing for the date held in
     * "ndate".
     */
    public void showFilterDialog() {
        try {
            // Prevents stacking a second dialog on top of one already showing.
            if (billFilterDialog != null && billFilterDialog.isShowing()) {
                return;
            }

            billFilterDialog = new Dialog(getActivity());
            billFilterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            billFilterDialog.setContentView(R.layout.dialog_paripatra_filter);
            // The dialog cannot be cancelled by back or by tapping outside; only the close button
            // and Go dismiss it.
            billFilterDialog.setCancelable(false);
            setDialogWidth(billFilterDialog);
            AppText filterText = billFilterDialog.findViewById(R.id.tvFilterText);
            setLocalizedText(filterText, "filter");

            final AppText fromDateTextView = billFilterDialog.findViewById(R.id.tvDialogDate);
            AppText tvGo=billFilterDialog.findViewById(R.id.tvGo);
            setLocalizedText(tvGo, "Go");



            AppText tvFrom = billFilterDialog.findViewById(R.id.tvFrom);
            setLocalizedText(tvFrom, "date");


            final AppText fromDateEditText = billFilterDialog.findViewById(R.id.tvFromDate);

            String initialFromDate = TextUtils.isEmpty(AppPreferences.getStringValue("ndate")) ? "" : AppPreferences.getStringValue("ndate");
            // With no date stored, today's date is written to "ndate" so Go works even if the user
            // never opens the picker.
            if (TextUtils.isEmpty(initialFromDate)) {
                final Calendar c = Calendar.getInstance();
                String currentDate = new SimpleDateFormat(dateFormat, Locale.US).format(c.getTime());
                AppPreferences.putStringValue("ndate", currentDate);
                initialFromDate = currentDate;
            }
            fromDateEditText.setText(initialFromDate);
            fromDateEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing option 1 makes the picked date update "ndate" as well as the field.
                    showDatePicker(fromDateEditText, 1);
                }
            });

            RelativeLayout fromDatePickerButton = billFilterDialog.findViewById(R.id.date_icon1);
            fromDatePickerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker(fromDateEditText, 1);
                }
            });

            RelativeLayout searchButton = billFilterDialog.findViewById(R.id.rlDialogGo);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Go does nothing while "ndate" is empty; otherwise it clears the rows, hides
                    // the button and closes the dialog.
                    if (!TextUtils.isEmpty(AppPreferences.getStringValue("ndate"))) {
                        items.clear();
                        if (loadMoreButton!=null && loadMoreButton.getVisibility()==View.VISIBLE) {
                            loadMoreButton.setVisibility(View.GONE);
                        }
                        if (adapter != null) {
                            adapter.setItems(items);
                        }
                        billFilterDialog.dismiss();
                        // The page index goes back to 0 so the fetch for the new date starts at
                        // its first page.
                        offset = 0;
                        fetchMilkBills();
                    }
                }
            });


            RelativeLayout closeButton = billFilterDialog.findViewById(R.id.rlClose);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    billFilterDialog.dismiss();
                }
            });

            billFilterDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error=", e.toString());
        }
    }
}
