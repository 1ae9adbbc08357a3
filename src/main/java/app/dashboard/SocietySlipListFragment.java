/*
 * Shows a paged list of milk slips for one society, filtered by a date range and a shift range.
 * onCreateView inflates the layout, initViews resets the saved filter to the current "date"
 * preference and binds SlipAdapter to the shared slips list, and then the filter dialog opens. Its
 * Go button checks the range, clears the list and calls loadSlips, which builds the request from
 * AppPreferences and the dialog's spinners and appends each returned row to slips. The footer's
 * Load More button calls loadNextPage, which raises offset and fetches the next page. loadSlips
 * reads the dialog's spinners, so showFilterDialog must have run before any load.
 */
package app.dashboard;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.Society;
import app.model.SocietySlip;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.activity.BaseActivity;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.AppPreferences;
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

public class SocietySlipListFragment extends DashboardFragment {

    /**
     * Tag passed with every GetSocietySlipDetail request sent by this fragment.
     */
    String requestTag = "SocietySlipList";

    public Dialog slipFilterDialog;
    /**
     * Static, so it is shared by every instance of this fragment. It holds the button from
     * whichever footer holder was created last, and stays null until the first footer is created.
     */
    public static Button loadMoreButton;

    private AppText dateLabel, shiftLabel, cowLabel, categoryLabel, kgLabel, fatLabel, snfLabel;

    /**
     * The same list object is handed to SlipAdapter in initViews, so any change here shows up in
     * the adapter after a notifyDataSetChanged call. Pages are only ever appended; a new filter or
     * new society data clears the list first.
     */
    private List<SocietySlip> slips = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private RecyclerView slipList;
    private SlipAdapter adapter;

    /**
     * True while the server may still hold rows beyond those already in slips. loadNextPage only
     * fetches a page while this is set.
     */
    private boolean hasMore = true;
    View rootView;
    Spinner fromShiftSpinner;
    Spinner toShiftSpinner;
    int rowOffset = 0;
    /**
     * Row count reported by the server for the whole filter, compared against slips.size() to
     * decide whether Load More stays visible.
     */
    int totalCount = 0;

    /**
     * Runs on every onCreateView, even when rootView is reused, so the adapter is rebuilt and the
     * saved filter is reset each time the view is created.
     */
    private void initViews(View rootView) {
        slipList = (RecyclerView) rootView.findViewById(R.id.rvSocietySlip);
        layoutManager = new LinearLayoutManager(getActivity());
        // Replaces slips with a new list holding the old rows, before the new adapter is given
        // that list.
        slips = new ArrayList<>(slips);

        // Start and end dates both default to the "date" preference, so the first filter covers a
        // single day.
        AppPreferences.putStringValue("sdate", AppPreferences.getStringValue("date"));
        AppPreferences.putStringValue("edate", AppPreferences.getStringValue("date"));

        // Shift index 0 is the first spinner entry, "morning", for both ends of the range.
        AppPreferences.putIntValue("sshift", 0);
        AppPreferences.putIntValue("eshift", 0);

        dateLabel = (AppText) rootView.findViewById(R.id.lbl1);
        shiftLabel = (AppText) rootView.findViewById(R.id.lbl2);
        cowLabel = (AppText) rootView.findViewById(R.id.lbl3);
        categoryLabel = (AppText) rootView.findViewById(R.id.lbl4);
        kgLabel = (AppText) rootView.findViewById(R.id.lbl5);
        fatLabel = (AppText) rootView.findViewById(R.id.lbl6);
        snfLabel = (AppText) rootView.findViewById(R.id.lbl7);

        setLocalizedText(dateLabel, "date");
        setLocalizedText(shiftLabel, "shift");
        setLocalizedText(cowLabel, "cow/buffshortlabel");
        setLocalizedText(categoryLabel, "LK_MILKCATAGORY");
        setLocalizedText(kgLabel, "LK_KG");
        setLocalizedText(fatLabel, "fat");
        setLocalizedText(snfLabel, "snf");

        adapter = new SlipAdapter(getActivity(), slips);
        slipList.setAdapter(adapter);
        slipList.setLayoutManager(layoutManager);
    }

    /**
     * Builds the GetSocietySlipDetail request and sends it. The callback appends the returned rows
     * to slips and updates the Load More button from the server's Count.
     */
    private void loadSlips() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Filter fields are added only for user type 2; any other user type sends an empty
            // JSON object.
            if (appContext.getUserType() == 2) {

                // Saves the spinner positions so the next showFilterDialog reopens with the same
                // shifts selected.
                AppPreferences.putIntValue("sshift", fromShiftSpinner.getSelectedItemPosition());
                AppPreferences.putIntValue("eshift", toShiftSpinner.getSelectedItemPosition());

                jsonObject.put("FromDate", AppPreferences.getStringValue("sdate"));
                jsonObject.put("ToDate", AppPreferences.getStringValue("edate"));
                // For user type 2, shiftCode maps spinner position 0 to "1" and position 1 to "2".
                jsonObject.put("FromShift", shiftCode(fromShiftSpinner.getSelectedItemPosition()));
                jsonObject.put("ToShift", shiftCode(toShiftSpinner.getSelectedItemPosition()));
                jsonObject.put("SocietyId", getSocietyId());
                // Page size and page index are sent as strings. offset is the page index: 0 for a
                // new filter, then 1, 2 and so on after each loadNextPage.
                jsonObject.put("PageSize", "" + pageSize);
                jsonObject.put("PageIndex", "" + offset);
            }

            sendSecureRequest(jsonObject, "GetSocietySlipDetail", requestTag, new BaseActivity.ApiCallback() {
                @Override
                public void onSuccess(boolean success, JSONObject jsonObject) {

                }

                // Only onResult handles the reply; onSuccess is left empty.
                @Override
                public void onResult(boolean success, JSONObject response) {
                    try {
                        if (success) {
                            JSONObject data = response.getJSONObject("Data");
                            // Count is the total across all pages, not the number of rows in this
                            // reply.
                            totalCount = data.getInt("Count");
                            JSONArray dataArray = data.getJSONArray("Data");

                            // The button is hidden here and shown again below while more rows remain
                            if (dataArray != null || dataArray.length() == 0) {
                                hasMore = false;
                                loadMoreButton.setVisibility(View.GONE);
                            }
                            // Each row's fields are read with getString, so a row missing any of
                            // these keys throws. The exception is caught below, and rows already
                            // added from this reply stay in the list.
                            if (dataArray != null && dataArray.length() > 0) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject row = dataArray.getJSONObject(i);
                                    slips.add(new SocietySlip(
                                            row.getString("SocietyId"),
                                            row.getString("SocietyCode"),
                                            row.getString("SocietyName"),
                                            row.getString("TransactionDate"),
                                            row.getString("ItemId"),
                                            row.getString("MilkType"),
                                            row.getString("MilkCategory1"),
                                            row.getString("Shift"),
                                            row.getString("Weight"),
                                            row.getString("Fat"),
                                            row.getString("Snf"),
                                            row.getString("CanNo"),
                                            row.getString("SampleNo"),
                                            row.getString("RowNumber"),
                                            row.getString("Count")));
                                }
                                // The refresh and the button update run on the UI thread because
                                // this callback may be delivered on another thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                        // For example, if Count is 25 and two pages of 10 have
                                        // loaded, 20 < 25 keeps Load More visible. After the third
                                        // page, 25 rows hides it.
                                        if (slips.size() < totalCount) {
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
                            // A failed reply ends paging for the current filter until Go or
                            // onDataLoaded starts a new one.
                            hasMore = false;
                            loadMoreButton.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("Error=", e.toString());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error=", e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reopens the filter dialog when the parent signals that loading has finished.
     * showFilterDialog returns at once if the dialog is already showing.
     */
    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        showFilterDialog();
    }

    /**
     * New society data restarts paging: the list is emptied, the page index goes back to 0, and
     * the first page is requested with the current filter.
     */
    @Override
    public void onDataLoaded(Society society) {
        super.onDataLoaded(society);
        try {
            slips.clear();
            offset = 0;
            // loadMoreButton stays null until a footer holder exists; a null button makes this
            // throw, and the catch below then skips the reload.
            if (loadMoreButton.getVisibility() == View.VISIBLE) {
                loadMoreButton.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
            loadSlips();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error=", e.toString());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept in rootView and reused if the view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_society_slip_list, container, false);
        }
        try {
            initViews(rootView);
            // With no network the dialog is not shown, so the spinners stay unset and nothing is
            // loaded until the dialog opens later.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                showFilterDialog();
            } else {
                GlobalContext.showToast(getString(R.string.error_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error=", e.toString());
        }
        return rootView;
    }

    /**
     * Dismisses the filter dialog if it is still showing when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (slipFilterDialog != null) {
            if (slipFilterDialog.isShowing())
                slipFilterDialog.dismiss();
        }
    }

    /**
     * Turns a shift spinner position into the code sent to the server: "1"/"2" for user type 2,
     * otherwise "M"/"E". Any position other than 0 or 1 throws IllegalStateException.
     */
    public String shiftCode(int index) {
        String morning = "M";
        String evening = "E";
        if (appContext.getUserType() == 2) {
            morning = "1";
            evening = "2";
        }
        switch (index) {
            case 0:
                return morning;
            case 1:
                return evening;
            default:
                throw new IllegalStateException("Unexpected value: " + index);
        }
    }

    /**
     * Requests the next page. Each call moves offset up by one, so the third tap after a fresh
     * filter asks for page index 3.
     */
    public void loadNextPage() {
        if (hasMore) {
            // Cleared before the request so repeated taps send no second request; onResult sets it
            // back to true only while rows remain, and no network sets it back at once.
            hasMore = false;
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // rowOffset grows by 10 per page but is not used in the request.
                rowOffset += 10;
                offset++;
                loadSlips();
            } else {
                hasMore = true;
                GlobalContext.showToast(getString(R.string.error_internet));
            }
        }
    }

    /**
     * Builds and shows the filter dialog. Every call makes a new Dialog and rebinds the fragment's
     * spinner fields to that dialog's spinners.
     */
    public void showFilterDialog() {
        try {
            // Returns when a dialog is already showing, so repeated calls never stack a second
            // filter dialog.
            if (slipFilterDialog != null)
                if (slipFilterDialog.isShowing())
                    return;

            slipFilterDialog = new Dialog(getActivity());
            slipFilterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            slipFilterDialog.setContentView(R.layout.dialog_society_slip);
            // The dialog cannot be dismissed with back or an outside tap; only the close button or
            // a valid Go closes it.
            slipFilterDialog.setCancelable(false);

            setDialogWidth(slipFilterDialog);

            setLocalizedText(slipFilterDialog.findViewById(R.id.tvFilterText), "filter");

            AppText tvDialogDate = slipFilterDialog.findViewById(R.id.tvDialogDate);
            setLocalizedText(slipFilterDialog.findViewById(R.id.tvGo), "Go");
            setLocalizedText(slipFilterDialog.findViewById(R.id.tvFrom), "fromdate");
            setLocalizedText(slipFilterDialog.findViewById(R.id.tvTo), "todate");
            setLocalizedText(slipFilterDialog.findViewById(R.id.tvFromShift), "fromshift");
            setLocalizedText(slipFilterDialog.findViewById(R.id.tvToShift), "toshift");

            fromShiftSpinner = slipFilterDialog.findViewById(R.id.spFromShift);
            toShiftSpinner = slipFilterDialog.findViewById(R.id.spToShift);

            // Tapping the row around each spinner opens that spinner's drop-down.
            RelativeLayout relFromShift = slipFilterDialog.findViewById(R.id.rlFromShift);
            RelativeLayout relToShift = slipFilterDialog.findViewById(R.id.rlToShift);
            relFromShift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fromShiftSpinner.performClick();
                }
            });

            relToShift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toShiftSpinner.performClick();
                }
            });

            AppText tvToDate = slipFilterDialog.findViewById(R.id.tvToDate);
            // The date labels show the saved sdate and edate, so reopening the dialog keeps the
            // last filter.
            tvToDate.setText(AppPreferences.getStringValue("edate"));
            // Initializing the shift list
            List<String> shifts = new ArrayList<String>();
            shifts.add("morning");
            shifts.add("evening");

            // Initializing an ArrayAdapter
            ArrayAdapter<String> spinnerArrayAdapter = new ShiftSpinnerAdapter(getActivity(), R.layout.item_sppiner, shifts);
            // Both spinners share one adapter, and both list the keys "morning" and "evening",
            // which ShiftSpinnerAdapter localizes.
            spinnerArrayAdapter.setDropDownViewResource(R.layout.item_sppiner);
            fromShiftSpinner.setAdapter(spinnerArrayAdapter);
            toShiftSpinner.setAdapter(spinnerArrayAdapter);

            // Restores the last shift positions; both are 0 after initViews.
            fromShiftSpinner.setSelection(AppPreferences.getIntValue("sshift", 0));
            toShiftSpinner.setSelection(AppPreferences.getIntValue("eshift", 0));

            tvToDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDatePicker(tvToDate, 2);
                }
            });

            AppText tvFromDate = slipFilterDialog.findViewById(R.id.tvFromDate);
            tvFromDate.setText(AppPreferences.getStringValue("sdate"));
            tvFromDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDatePicker(tvFromDate, 1);
                }
            });

            RelativeLayout fromDatePickerButton = slipFilterDialog.findViewById(R.id.date_icon1);
            fromDatePickerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDatePicker(tvFromDate, 1);
                }
            });

            RelativeLayout toDatePickerButton = slipFilterDialog.findViewById(R.id.date_icon2);
            toDatePickerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDatePicker(tvToDate, 2);
                }
            });

            // Go checks the saved date range with isDateWithinRange. For a single day it refuses a
            // range from evening to morning. Otherwise it clears the list and loads page 0.
            RelativeLayout rlDialogGo = slipFilterDialog.findViewById(R.id.rlDialogGo);
            rlDialogGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isDateWithinRange(AppPreferences.getStringValue("sdate"), AppPreferences.getStringValue("edate"))) {
                        if (AppPreferences.getStringValue("sdate").equals(AppPreferences.getStringValue("edate"))) {
                            // For example, sdate equal to edate with From Shift evening (1) and To
                            // Shift morning (0) returns here, and the dialog stays open with no
                            // message.
                            if (fromShiftSpinner.getSelectedItemPosition() > toShiftSpinner.getSelectedItemPosition()) {
                                return;
                            }
                        }
                        // Old rows are cleared and the adapter refreshed before the request, so
                        // only the header and footer show while the new page loads.
                        slips.clear();
                        if (loadMoreButton.getVisibility() == View.VISIBLE) {
                            loadMoreButton.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                        slipFilterDialog.dismiss();
                        offset = 0;
                        loadSlips();
                    } else {
                        // A range rejected by isDateWithinRange shows the localized "DateDiff"
                        // message and leaves the dialog open.
                        GlobalContext.showToast(GlobalContext.getLocalizedString("DateDiff", getActivity()));
                    }
                }
            });

            RelativeLayout rlClose = slipFilterDialog.findViewById(R.id.rlClose);
            rlClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slipFilterDialog.dismiss();
                }
            });

            slipFilterDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error=", e.toString());
        }
    }

    /**
     * Opens a date picker for one of the filter's date labels. index 1 writes the chosen date to
     * sdate and index 2 to edate, in the display format dateFormat. The picker is limited to the
     * range from the "mindate" preference to the "date" preference.
     */
    protected void showDatePicker(AppText tvDate, int index) {

        // This calendar starts at the current time and is captured by the listener below, which
        // changes only its year, month and day.
        final Calendar c = Calendar.getInstance();

        // A label holding a chosen date opens the picker on that date.
        if (tvDate.getText().toString().contains(placeholder)) {
            c.setTime(new Date(tvDate.getText().toString()));
        } else {
            try {
                SimpleDateFormat sdfInputFormat = new SimpleDateFormat("dd-MMM-yyyy");
                SimpleDateFormat sdfSystemFormat = new SimpleDateFormat("dd-MMM-yyyy");
                // Parses the "date" preference as dd-MMM-yyyy and formats it back in the same
                // pattern, so the calendar starts on that day.
                String formattedDate = sdfSystemFormat.format(sdfInputFormat.parse(AppPreferences.getStringValue("date")).getTime());
                if (formattedDate != null) {
                    Date systemDate = new Date(formattedDate);
                    c.setTime(systemDate);
                }
                // Writes the starting day into the label in the display format; the sdate/edate
                // preference changes only when a date is picked.
                tvDate.setText(new SimpleDateFormat(dateFormat, Locale.US).format(c.getTime()));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Error=", e.toString());
            }
        }
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat displayDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
                tvDate.setText(displayDateFormat.format(c.getTime()));
                // Only index 1 or 2 saves a preference; any other index changes the label only.
                if (index == 1) {
                    AppPreferences.putStringValue("sdate", displayDateFormat.format(c.getTime()));
                }
                if (index == 2) {
                    AppPreferences.putStringValue("edate", displayDateFormat.format(c.getTime()));
                }
            }
        };
        try {
            datePickerDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, dateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            // Both limits are parsed with the dd-MMM-yyyy pattern. If either fails to parse, the
            // exception is caught and the picker is not shown.
            datePickerDialog.getDatePicker().setMinDate(new SimpleDateFormat("dd-MMM-yyyy").parse(AppPreferences.getStringValue("mindate")).getTime());

            datePickerDialog.getDatePicker().setMaxDate(new SimpleDateFormat("dd-MMM-yyyy").parse(AppPreferences.getStringValue("date")).getTime());

            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error=", e.toString());
        }
    }


    /**
     * Spinner adapter that treats each item as a localization key and shows the localized text in
     * both the closed spinner and the drop-down.
     */
    private static class ShiftSpinnerAdapter extends ArrayAdapter<String> {
        List<String> items;

        private ShiftSpinnerAdapter(@NonNull Context context, int resource, @NonNull List<String> objects) {
            super(context, resource, objects);
            items = objects;
        }

        /**
         * Builds drop-down rows with getView, so the drop-down uses the same row layout and the
         * same localized text as the closed spinner.
         */
        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            AppText view = (AppText) super.getView(position, convertView, parent);
            view.setText(GlobalContext.localizeText(items.get(position), getContext(), view));
            return view;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            AppText view = (AppText) super.getView(position, convertView, parent);
            view.setText(GlobalContext.localizeText(items.get(position), getContext(), view));
            return view;
        }
    }

    /**
     * Recycler adapter over the fragment's slips list with one extra row at each end. Position 0
     * is the header, positions 1 to size are slips, and size + 1 is the footer holding Load More.
     * For example, 3 slips give 5 rows, with the footer at position 4.
     */
    public class SlipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<SocietySlip> items;
        Context context;

        public SlipAdapter(Context context, List<SocietySlip> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            if (holder instanceof SlipItemHolder) {
                SlipItemHolder slipHolder = (SlipItemHolder) holder;
                // Adapter positions are shifted by one for the header, so position 1 shows
                // items[0].
                SocietySlip item = items.get(position - 1);
                slipHolder.dateView.setText(item.getTransactionDate());
                slipHolder.shiftView.setText(item.getShift());
                slipHolder.typeView.setText(item.getMilkType());
                slipHolder.categoryView.setText(item.getMilkCategory());
                slipHolder.categoryView.setText(item.getMilkCategory());
                slipHolder.qtyView.setText(item.getWeight());
                slipHolder.fatView.setText(item.getFat());
                slipHolder.snfView.setText(item.getSnf());
                // Overwrites the raw shift text set above with its localized form, using the shift
                // value as the key.
                setLocalizedText(slipHolder.shiftView, item.getShift());
                // Stripes rows by adapter position, so the first slip, at position 1, gets the odd
                // color.
                if (position % 2 == 0)
                    slipHolder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.evenColor));
                else
                    slipHolder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.oddColor));
                slipHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            } else if (holder instanceof FooterHolder) {
                FooterHolder holder1 = (FooterHolder) holder;
                // The click listener is attached on every footer bind, so the static button always
                // calls loadNextPage on this fragment.
                loadMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadNextPage();
                    }
                });
            } else if (holder instanceof HeaderHolder) {
                HeaderHolder holder1 = (HeaderHolder) holder;
            }
        }

        /**
         * View type 0 inflates the header, 2 the footer and 1 a slip row, matching
         * getItemViewType.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == 0) {
                viewHolder = new HeaderHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false));
            } else if (viewType == 2) {
                viewHolder = new FooterHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false));
            } else if (viewType == 1) {
                viewHolder = new SlipItemHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_society_slip, parent, false));
            }
            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeaderPosition(position))
                return 0;
            else if (isFooterPosition(position))
                return 2;
            return 1;
        }

        private boolean isHeaderPosition(int position) {
            return position == 0;
        }

        /**
         * The footer sits one past the last slip because the header takes position 0.
         */
        private boolean isFooterPosition(int position) {
            return position == items.size() + 1;
        }


        /**
         * Two is added for the header and the footer, so an empty list still shows both.
         */
        @Override
        public int getItemCount() {
            return items.size() + 2;
        }

        /**
         * Caches one slip row's text views and applies the app font to each one when the row is
         * created.
         */
        public class SlipItemHolder extends RecyclerView.ViewHolder {
            public AppText dateView, shiftView, typeView, categoryView, fatView, qtyView, snfView;
            public LinearLayout rowLayout;

            public SlipItemHolder(View v) {
                super(v);
                dateView = (AppText) v.findViewById(R.id.tvDate);
                shiftView = (AppText) v.findViewById(R.id.tvShift);
                typeView = (AppText) v.findViewById(R.id.tvType);
                categoryView = (AppText) v.findViewById(R.id.tvMilkCategory);
                fatView = (AppText) v.findViewById(R.id.tvFat);
                qtyView = (AppText) v.findViewById(R.id.tvQty);
                snfView = (AppText) v.findViewById(R.id.tvSnf);
                rowLayout = (LinearLayout) v.findViewById(R.id.rlFarmerItem);

                GlobalContext.setAppTextFont(context, dateView);
                GlobalContext.setAppTextFont(context, shiftView);
                GlobalContext.setAppTextFont(context, typeView);
                GlobalContext.setAppTextFont(context, categoryView);
                GlobalContext.setAppTextFont(context, qtyView);
                GlobalContext.setAppTextFont(context, fatView);
                GlobalContext.setAppTextFont(context, snfView);
            }
        }

        public class HeaderHolder extends RecyclerView.ViewHolder {
            public HeaderHolder(View v) {
                super(v);
            }
        }

        /**
         * Creating a footer holder assigns the fragment's static loadMoreButton; until then, code
         * that reads the button has no button to use.
         */
        public class FooterHolder extends RecyclerView.ViewHolder {
            public FooterHolder(View v) {
                super(v);
                loadMoreButton = (Button) v.findViewById(R.id.btnLoad);
                // The button label is the localized "load_more" text.
                loadMoreButton.setText((GlobalContext.localizeTextView("load_more", SocietySlipListFragment.this.context, loadMoreButton)));
            }
        }
    }
}
