/*
 * Shows a paged list of edited milk records between a from date and a to date kept in preferences.
 * Each row gives old, new and difference values for quantity, fat and amount. A modal filter
 * dialog sets those dates through date pickers, and its go area clears the list, resets the page
 * index and calls loadRecords, which posts a request to GetMilkEditDetail with a body shaped by
 * the user type. The response callbacks append rows to the records list that the adapter also
 * holds, notify the adapter, and decide whether the footer's load-more button stays visible.
 * Tapping that button calls loadNextPage, which bumps the page index and requests again, so pages
 * pile up until a response shows no further page.
 */
package app.dashboard;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.MilkRecord;
import app.event.Society;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.activity.BaseActivity;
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

/**
 * Extends DashboardFragment and reads and writes its inherited pageSize, offset, filterDialog,
 * dateFormat and placeholder fields.
 */
public class EditRegisterFragment extends DashboardFragment{

    /**
     * Passed as the tag argument of each request that loadRecords sends.
     */
    private static final String TAG = EditRegisterFragment.class.getSimpleName();
    /**
     * Inflated once and cached, so a repeated onCreateView returns the same hierarchy instead of
     * rebuilding the list and reopening the filter dialog.
     */
    private View rootView;
    private RecyclerView recyclerView;
    public RecordAdapter adapter;

    private LinearLayoutManager layoutManager;
    /**
     * Shared by reference with the adapter. The callbacks append to this list, and the filter
     * dialog and onDataLoaded clear it; each change is followed by notifyDataSetChanged, so the
     * adapter's count of items plus two stays in step.
     */
    private List<MilkRecord> records = new ArrayList<>();
    /**
     * Column header labels for the list, localized once when the view is first built.
     */
    private AppText dateLabel,shiftLabel,codeLabel,cowLabel,blankLabel,quantityLabel,fatLabel,amountLabel;
    /**
     * Static, and assigned when the adapter creates its footer row; every paging path shows or
     * hides it.
     */
    public static Button loadMoreButton;
    /**
     * Gate for loadNextPage: true means another page may be requested.
     */
    private boolean hasMore = true;
    /**
     * Row total reported by the nested-response callback, compared with records.size() to decide
     * whether a further page exists.
     */
    private int totalCount = 0;

    /**
     * Builds a request for page offset within the sdate to edate range and sends it to
     * GetMilkEditDetail. Rows are appended and never replaced, so a caller starting a new query
     * clears records and sets offset to 0 first.
     */
    private void loadRecords() {
        try {
            JSONObject jsonObject = new JSONObject();
            // User type 2 sends plain keys. Every other type sends p-prefixed keys plus language,
            // a fixed user type of 2 and the stored token. Page size and page index go as strings
            // in both shapes.
            if (appContext.getUserType() == 2) {
                jsonObject.put("FromDate", AppPreferences.getStringValue("sdate"));
                jsonObject.put("ToDate",AppPreferences.getStringValue("edate"));
                jsonObject.put("PageSize",""+ pageSize);
                jsonObject.put("PageIndex",""+ offset);
            } else {
                jsonObject.put("pLang", getLanguageName());
                jsonObject.put("pUserType", "2");
                jsonObject.put("pTokenNo", AppPreferences.getStringValue("Token"));
                jsonObject.put("pFromDate", AppPreferences.getStringValue("sdate"));
                jsonObject.put("pToDate", AppPreferences.getStringValue("edate"));
                jsonObject.put("pPageSize", "" + pageSize);
                jsonObject.put("pPageIndex", "" + offset);
            }

            // Two callbacks handle two response shapes. onSuccess reads a top-level Data array
            // whose rows carry SabhasadId and ICode. onResult reads a Data object that holds Count
            // and an inner Data array whose rows carry FarmerCode and MilkType.
            sendSecureRequest(jsonObject, "GetMilkEditDetail", TAG, new BaseActivity.ApiCallback() {

                @Override
                public void onSuccess(boolean success, JSONObject jsonObject) {
                    try {
                        if (success) {
                            JSONArray jsonArray = jsonObject.getJSONArray("Data");

                            if (jsonArray != null || jsonArray.length() == 0) {
                                hasMore = false;
                                loadMoreButton.setVisibility(View.GONE);
                            }
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject data = jsonArray.getJSONObject(i);
                                    // Every listed key is read with getString, so a row missing
                                    // any one of them throws JSONException into the catch below.
                                    records.add(new MilkRecord(data.getString("SabhasadId"), data.getString("Date"), data.getString("Shift"), data.getString("ICode"), data.getString("OldQty"), data.getString("OldFat"), data.getString("OldAmount"), data.getString("Qty"), data.getString("Fat"), data.getString("Amount"), data.getString("DiffQty"), data.getString("DiffFat"), data.getString("DiffAmount")));

                                }
                                adapter.notifyDataSetChanged();
                                // In this shape a short page marks the end. With pageSize 20, a
                                // page of 20 rows keeps the button visible and hasMore true, while
                                // a page of 12 hides the button and clears hasMore.
                                if (jsonArray.length() < pageSize) {
                                    hasMore = false;
                                    loadMoreButton.setVisibility(View.GONE);
                                } else {
                                    loadMoreButton.setVisibility(View.VISIBLE);
                                    hasMore = true;
                                }
                            }
                        } else {
                            // A false success flag ends paging and hides the button.
                            hasMore = false;
                            loadMoreButton.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // Parse errors are passed to GlobalContext, first as text and then as the
                        // exception itself.
                        GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
                        GlobalContext.getInstance().onFailure(e);
                    }
                }

                @Override
                public void onResult(boolean status, JSONObject jsonObject) {
                    try {
                        if (status) {
                            // Data is replaced by the nested object, which carries the total Count
                            // beside the row array.
                            jsonObject = jsonObject.getJSONObject("Data");
                            totalCount = jsonObject.getInt("Count");
                            JSONArray jsonArray = jsonObject.getJSONArray("Data");
                            if (jsonArray != null || jsonArray.length() == 0) {
                                hasMore = false;
                                loadMoreButton.setVisibility(View.GONE);
                            }
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject data = jsonArray.getJSONObject(i);
                                    records.add(new MilkRecord(data.getString("FarmerCode"), data.getString("Date"), data.getString("Shift"), data.getString("MilkType"), data.getString("OldQty"), data.getString("OldFat"), data.getString("OldAmount"), data.getString("Qty"), data.getString("Fat"), data.getString("Amount"), data.getString("DiffQty"), data.getString("DiffFat"), data.getString("DiffAmount")));

                                }
                                adapter.notifyDataSetChanged();
                                // Here the end is found from the running total, not the page
                                // length. With Count 50 and pages of 20, after two pages 40 < 50
                                // keeps the button; the third page brings 50, which hides it.
                                if (records.size() < totalCount) {
                                    loadMoreButton.setVisibility(View.VISIBLE);
                                    hasMore = true;
                                } else {
                                    hasMore = false;
                                    loadMoreButton.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // A false status ends paging the same way as in onSuccess.
                            hasMore = false;
                            loadMoreButton.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
                        GlobalContext.getInstance().onFailure(e);
                    }
                }

            });
        } catch (Exception e) {
            // Errors while building the body are reported through GlobalContext, and no request is
            // sent.
            GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        showDateFilterDialog();
    }

    @Override
    public void onDataLoaded(Society selectedSociety) {
        super.onDataLoaded(selectedSociety);
        records.clear();
        offset = 0;
        if (loadMoreButton.getVisibility() == View.VISIBLE) {
            loadMoreButton.setVisibility(View.GONE);
        }
        // Notifying before the request leaves only the header and footer on screen while the new
        // page loads.
        adapter.notifyDataSetChanged();
        loadRecords();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only the first call builds the list and opens the filter dialog; later calls return the
        // cached view unchanged.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_register, container, false);

            layoutManager = new LinearLayoutManager(getActivity());
            // The adapter receives the records list itself, so rows the callbacks add reach it
            // once notifyDataSetChanged runs.
            adapter = new RecordAdapter(getActivity(), records);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);


            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            layoutManager.findFirstVisibleItemPosition();

            dateLabel = (AppText) rootView.findViewById(R.id.lbl1);
            shiftLabel = (AppText) rootView.findViewById(R.id.lbl2);
            codeLabel = (AppText) rootView.findViewById(R.id.lbl3);
            cowLabel = (AppText) rootView.findViewById(R.id.lbl4);
            blankLabel = (AppText) rootView.findViewById(R.id.lbl5);
            quantityLabel = (AppText) rootView.findViewById(R.id.lbl6);
            fatLabel = (AppText) rootView.findViewById(R.id.lbl7);
            amountLabel = (AppText) rootView.findViewById(R.id.lbl8);

            // Each header label takes its text from a localization key, and blankLabel is given an
            // empty key.
            setLocalizedText(dateLabel, "date");
            setLocalizedText(shiftLabel, "shift");
            setLocalizedText(codeLabel, "code");
            setLocalizedText(cowLabel, "cow/buffshortlabel");
            setLocalizedText(blankLabel, "");
            setLocalizedText(quantityLabel, "quantity");
            setLocalizedText(fatLabel, "fat");
            setLocalizedText(amountLabel, "AmountShortLabel");
            // The filter dialog opens at creation only when a network is available; otherwise a
            // toast is shown, and the dialog can still come up later through onLoadFinished.
            if (NetworkUtils.isNetworkAvailable(context)) {
                showDateFilterDialog();
            } else {
                GlobalContext.showToast(getString(R.string.error_internet));
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a still-showing filter dialog so its window does not outlive the fragment.
        if (filterDialog != null && filterDialog.isShowing()) {
            filterDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * hasMore is cleared before the request so repeated taps cannot send a second request for the
     * same page; the response handlers set it again, or at once when there is no network.
     */
    public void loadNextPage() {
        if (hasMore) {
            hasMore = false;
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // offset is a page index, not a row offset. It goes 0, 1, 2 as pages are
                // requested, and loadRecords sends it as the page index.
                offset++;
                loadRecords();
            } else {
                hasMore = true;
                GlobalContext.showToast(getString(R.string.error_internet));
            }
        }
    }

    /**
     * Builds and shows a dialog whose from and to fields are seeded from the sdate and edate
     * preferences. Picking a date writes straight back to those preferences, and the go area
     * starts a fresh query from them.
     */
    public void showDateFilterDialog() {
        try {
            // Guard so repeated calls from onCreateView and onLoadFinished never stack two
            // dialogs.
            if (filterDialog != null && filterDialog.isShowing()) {
                return;
            }

            filterDialog = new Dialog(getActivity());
            filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            filterDialog.setContentView(R.layout.dialog_from_to);
            // Not cancelable, so the back key and outside taps leave it open; only the close area
            // or a go press that passes the range check dismisses it.
            filterDialog.setCancelable(false);
            setDialogWidth(filterDialog);

            final AppText filterText = (AppText) filterDialog.findViewById(R.id.tvFilterText);
            setLocalizedText(filterText, "filter");

            final AppText title = (AppText) filterDialog.findViewById(R.id.tvDialogDate);
            final AppText go = (AppText) filterDialog.findViewById(R.id.tvGo);
            setLocalizedText(go, "Go");
            final AppText from = (AppText) filterDialog.findViewById(R.id.tvFrom);
            setLocalizedText(from, "fromdate");
            final AppText to = (AppText) filterDialog.findViewById(R.id.tvTo);
            setLocalizedText(to, "todate");

            final AppText toDateText = (AppText) filterDialog.findViewById(R.id.tvToDate);
            toDateText.setText(AppPreferences.getStringValue("edate"));
            // The date text and the icon beside it open the same picker. The argument 2 makes the
            // picker store into edate and 1 into sdate.
            toDateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker(toDateText, 2);
                }
            });

            final AppText fromDateText = (AppText) filterDialog.findViewById(R.id.tvFromDate);
            fromDateText.setText(AppPreferences.getStringValue("sdate"));
            fromDateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker(fromDateText, 1);
                }
            });


            RelativeLayout fromDateButton = (RelativeLayout) filterDialog.findViewById(R.id.date_icon1);
            fromDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker(fromDateText, 1);
                }
            });
            RelativeLayout toDateButton = (RelativeLayout) filterDialog.findViewById(R.id.date_icon2);
            toDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker(toDateText, 2);
                }
            });

            RelativeLayout dialogGo = (RelativeLayout) filterDialog.findViewById(R.id.rlDialogGo);
            dialogGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks the stored preference values, which the pickers have already updated.
                    // On success the list is cleared, the page index reset and the first page
                    // requested. Otherwise a localized DateDiff message is shown and the dialog
                    // stays open.
                    if (isDateWithinRange(AppPreferences.getStringValue("sdate"), AppPreferences.getStringValue("edate"))) {
                        records.clear();
                        if (loadMoreButton.getVisibility() == View.VISIBLE) {
                            loadMoreButton.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                        filterDialog.dismiss();
                        offset = 0;
                        loadRecords();
                    } else {
                        GlobalContext.showToast(GlobalContext.getLocalizedString("DateDiff", getActivity()));
                    }

                }
            });
            RelativeLayout close = (RelativeLayout) filterDialog.findViewById(R.id.rlClose);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterDialog.dismiss();
                }
            });
            filterDialog.show();
        } catch (Exception e) {
            GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    /**
     * Opens a date picker bounded by the mindate and date preferences. It seeds the picker from
     * the label text when that text contains placeholder, and from the date preference otherwise.
     * from chooses the target: 1 writes sdate, 2 writes edate, and any other value only updates
     * the label.
     */
    protected void showDatePicker(final AppText currentLabel,  final int from) {
        final Calendar calendar = Calendar.getInstance();
        String myDate = "";
        if (currentLabel.getText().toString().contains(placeholder)) {
            myDate = currentLabel.getText().toString();
        } else {
            try {
                // The date preference is parsed and reformatted with the same dd-MMM-yyyy pattern.
                // If parsing throws, today's date in that pattern is used instead and the error is
                // reported.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                Date setDate = sdf.parse(AppPreferences.getStringValue("date"));
                long date = setDate.getTime();
                myDate = sdf.format(date);
            } catch (Exception e) {
                Calendar now = Calendar.getInstance();
                SimpleDateFormat monthDate = new SimpleDateFormat("dd-MMM-yyyy");

                myDate = monthDate.format(now.getTime());
                GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
                GlobalContext.getInstance().onFailure(e);
            }
        }

        if (myDate != null) {
            calendar.setTime(new Date(myDate));
        }
        SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.US);
        // The label is rewritten in dateFormat as soon as the picker opens, before any date is
        // chosen.
        currentLabel.setText(format.format(calendar.getTime()));
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based like Calendar.MONTH, so it is set directly.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The same formatted string goes to the label and to the chosen preference, so the
                // filter dialog and loadRecords see one value.
                SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.US);
                currentLabel.setText(format.format(calendar.getTime()));
                if (from == 1) {
                    AppPreferences.putStringValue("sdate", format.format(calendar.getTime()));
                }
                if (from == 2) {
                    AppPreferences.putStringValue("edate", format.format(calendar.getTime()));
                }

            }

        };
        try {
            datePickerDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, dateSetListener,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            // The bounds are parsed from the mindate and date preferences in dd-MMM-yyyy. If
            // either parse throws, the catch is reached before show and no picker appears.
            Date setDate = sdf.parse(AppPreferences.getStringValue("mindate"));
            datePickerDialog.getDatePicker().setMinDate(setDate.getTime());
            sdf = new SimpleDateFormat("dd-MMM-yyyy");
            setDate = sdf.parse(AppPreferences.getStringValue("date"));
            datePickerDialog.getDatePicker().setMaxDate(setDate.getTime());
            datePickerDialog.show();

        } catch (Exception e) {
            GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    /**
     * Lays out one header row, then the records, then one footer row that holds the load-more
     * button.
     */
    public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The same list object as the fragment's records field.
         */
        private List<MilkRecord> items;
        private Context context;

        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            public HeaderViewHolder(View headerView) {
                super(headerView);
            }
        }

        public class RecordViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout rowLayout;

            private AppText dateText;
            private AppText shiftText;
            private AppText codeText;
            private AppText typeText;
            private AppText oldQtyText;
            private AppText oldFatText;
            private AppText oldAmountText;
            private AppText newQtyText;
            private AppText newFatText;
            private AppText newAmountText;
            private AppText diffQtyText;
            private AppText diffFatText;
            private AppText diffAmountText;

            private AppText oldLabel ,newLabel, diffLabel;


            public RecordViewHolder(View v) {
                super(v);

                dateText = (AppText) v.findViewById(R.id.tvDate);
                shiftText = (AppText) v.findViewById(R.id.tvShift);
                codeText = (AppText) v.findViewById(R.id.tvCode);
                typeText = (AppText) v.findViewById(R.id.tvType);
                oldQtyText = (AppText) v.findViewById(R.id.oQty);
                oldFatText = (AppText) v.findViewById(R.id.oFat);
                oldAmountText = (AppText) v.findViewById(R.id.oAmt);
                newQtyText = (AppText) v.findViewById(R.id.nQty);
                newFatText = (AppText) v.findViewById(R.id.nFat);
                newAmountText = (AppText) v.findViewById(R.id.nAmt);
                diffQtyText = (AppText) v.findViewById(R.id.dQty);
                diffFatText = (AppText) v.findViewById(R.id.dFat);
                diffAmountText = (AppText) v.findViewById(R.id.dAmt);
                newLabel = (AppText) v.findViewById(R.id.new1);
                oldLabel = (AppText) v.findViewById(R.id.old);
                diffLabel = (AppText) v.findViewById(R.id.diff);


                // Only the value fields get the app font; the old, new and difference labels are
                // localized below instead.
                GlobalContext.setAppTextFont(context, dateText);
                GlobalContext.setAppTextFont(context, shiftText);
                GlobalContext.setAppTextFont(context, codeText);
                GlobalContext.setAppTextFont(context, typeText);
                GlobalContext.setAppTextFont(context, oldQtyText);
                GlobalContext.setAppTextFont(context, oldFatText);
                GlobalContext.setAppTextFont(context, oldAmountText);
                GlobalContext.setAppTextFont(context, newQtyText);
                GlobalContext.setAppTextFont(context, newFatText);
                GlobalContext.setAppTextFont(context, newAmountText);
                GlobalContext.setAppTextFont(context, diffQtyText);
                GlobalContext.setAppTextFont(context, diffFatText);
                GlobalContext.setAppTextFont(context, diffAmountText);

                rowLayout = (LinearLayout) v.findViewById(R.id.rlFarmerItem);

                setLocalizedText(newLabel, "new");
                setLocalizedText(oldLabel, "old");
                setLocalizedText(diffLabel, "differentshortlabel");
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View view) {
                super(view);
                // Assigns the fragment's static loadMoreButton, so it points at the button of the
                // most recently created footer. Its label is localized with the fragment's
                // context.
                loadMoreButton = (Button) view.findViewById(R.id.btnLoad);
                loadMoreButton.setText(GlobalContext.localizeTextView("load_more", EditRegisterFragment.this.context, loadMoreButton));
            }
        }

        public RecordAdapter(Context context, List<MilkRecord> items) {

            this.items = items;
            this.context = context;

        }


        private boolean isFooterPosition(int position) {
            // The footer sits one past the last record. With 3 records, position 0 is the header,
            // 1 to 3 are records and 4 is the footer, matching a getItemCount of 5.
            return position == (items.size() + 1);
        }

        private boolean isHeaderPosition(int position) {
            return position == 0;
        }


        @Override
        public int getItemCount() {
            // Two extra rows for the header and footer, so an empty list still shows both.
            return items.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns only 0 for the header, 2 for the footer and 1 for a record;
            // onCreateViewHolder maps these to layouts.
            if (isHeaderPosition(position)) {
                return 0;
            } else if (isFooterPosition(position))
                return 2;
            else {
                return 1;
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The header row needs no binding
            if (holder instanceof HeaderViewHolder) {
            } else if (holder instanceof FooterViewHolder) {
                FooterViewHolder h = (FooterViewHolder) holder;
                // The listener is set on each footer bind. A tap calls loadNextPage, which itself
                // stops a second request for the same page.
                loadMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadNextPage();
                    }
                });
            } else if (holder instanceof RecordViewHolder) {
                RecordViewHolder h = (RecordViewHolder) holder;
                // Subtracting one skips the header, so position 1 shows items index 0.
                MilkRecord entry = items.get(position - 1);


                h.dateText.setText(entry.date);
                // Shift and milk type values are passed as localization keys, while the other
                // fields are shown as received.
                setLocalizedText(h.shiftText, entry.shift);
                h.codeText.setText(entry.memberCode);
                setLocalizedText(h.typeText, entry.milkType);
                h.oldQtyText.setText(entry.oldQty);
                h.oldFatText.setText(entry.oldFat);
                h.oldAmountText.setText(entry.oldAmount);
                h.newQtyText.setText(entry.qty);
                h.newFatText.setText(entry.fat);
                h.newAmountText.setText(entry.amount);
                h.diffQtyText.setText(entry.diffQty);
                h.diffFatText.setText(entry.diffFat);
                h.diffAmountText.setText(entry.diffAmount);



                // Stripes by adapter position: position 1, the first record, gets oddColor, and
                // position 2 gets evenColor.
                int i = position % 2;
                if (i == 0) {
                    h.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.evenColor));

                } else {
                    h.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.oddColor));
                }

            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View v;
            // View type 0 inflates the header, 2 the footer and 1 a record row.
            if (viewType == 0) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);
                RecyclerView.ViewHolder holder = new HeaderViewHolder(v);
                return holder;
            }

            if (viewType == 2) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
                RecyclerView.ViewHolder holder = new FooterViewHolder(v);
                return holder;
            } else if (viewType == 1) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_reg, parent, false);
                RecyclerView.ViewHolder holder = new RecordViewHolder(v);
                return holder;
            }
            // Not reached for the three types that getItemViewType returns.
            return null;
        }

    }
}
