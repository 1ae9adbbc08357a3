/*
 * Shows a paged list of purchase summary rows for a date range that the user picks in a dialog,
 * with a load-more button at the end of the list. The range is kept in the stored "sdate" and
 * "edate" preferences: initViews seeds both from "date", the date picker overwrites them, and
 * requestSummary sends them along with the page index held in offset. Each response appends rows
 * to the rows list, which the adapter shares by reference. The fragment then compares the list
 * size with the server's total count to decide whether the button stays visible. The canLoadMore
 * flag gates loadNextPage, while Go in the dialog and onDataLoaded clear the list and restart at
 * page 0.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.activity.BaseActivity;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.DividerItemDecoration;
import com.renvenix.vdcs.utils.GlobalContext;
import com.renvenix.vdcs.utils.NetworkUtils;

import app.event.Society;
import app.main.core.model.PurchaseRow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseSummaryFragment extends DashboardFragment {
    /**
     * Static so that the adapter's footer holder can publish its button and the request callbacks
     * can show or hide it. It is assigned when the footer holder is created.
     */
    public static Button loadMoreButton;
    private SummaryAdapter adapter;
    private AppText amountLabel;
    private AppText cowLabel;
    private LinearLayoutManager layoutManager;
    private AppText quantityLabel;
    private RecyclerView recyclerView;
    /**
     * The same list object is handed to the adapter, so the list view is updated by adding to or
     * clearing this list and then calling notifyDataSetChanged. It is never reassigned.
     */
    private List<PurchaseRow> rows = new ArrayList<>();
    private AppText shiftLabel;
    private View rootView = null;
    public Dialog dialog = null;
    /**
     * Passed to sendSecureRequest together with the method name "GetPurchaseSummary".
     */
    private String summaryType = "Purchase";
    private AppText dateLabel = null;
    /**
     * True while another page may exist. loadNextPage clears it before requesting, and the
     * response handlers set it again only when fewer rows are held than the server's total.
     */
    private boolean canLoadMore = true;
    /**
     * Total row count reported by the server, compared with rows.size() after each page arrives.
     */
    private int totalCount = 0;
    private AppText fatLabel = null;

    /**
     * Positions are one header, then the data rows, then one footer. With 3 rows getItemCount is
     * 5: position 0 is the header, positions 1 to 3 show rows.get(0) to rows.get(2), and position
     * 4 is the footer.
     */
    public class SummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        private List<PurchaseRow> rows;

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Footer holding the load-more button. Creating it publishes the button through the static
         * field and sets the button's localized text.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View view) {
                super(view);
                Button button = (Button) view.findViewById(R.id.btnLoad);
                PurchaseSummaryFragment.loadMoreButton = button;
                button.setText(GlobalContext.localizeTextView("load_more", PurchaseSummaryFragment.this.context, button));
            }
        }

        /**
         * Holds one summary row's labels, the cow, buff and mix rows, and the divider, whose
         * visibility onBindViewHolder switches for each row.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public AppText buffAmountLabel;
            public AppText buffFatLabel;
            public AppText buffQtyLabel;
            public AppText buffTypeLabel;
            public AppText cowAmountLabel;
            public AppText cowFatLabel;
            public AppText cowQtyLabel;
            public AppText cowTypeLabel;
            public AppText dateLabel;
            LinearLayout farmerItemLayout;
            public AppText mixAmountLabel;
            public AppText mixFatLabel;
            public AppText mixQtyLabel;
            public AppText mixTypeLabel;
            LinearLayout buffRow;
            LinearLayout cowRow;
            LinearLayout dividerRow;
            LinearLayout mixRow;
            public AppText shiftLabel;

            /**
             * Every label is looked up and given the app font once per holder, so binding only has
             * to set text and visibility.
             */
            public ItemViewHolder(View view) {
                super(view);
                this.cowTypeLabel = (AppText) view.findViewById(R.id.cow);
                this.buffTypeLabel = (AppText) view.findViewById(R.id.buff);
                this.mixTypeLabel = (AppText) view.findViewById(R.id.mix);
                this.dateLabel = (AppText) view.findViewById(R.id.tvDate);
                this.shiftLabel = (AppText) view.findViewById(R.id.tvShift);
                this.cowQtyLabel = (AppText) view.findViewById(R.id.cQty);
                this.buffQtyLabel = (AppText) view.findViewById(R.id.bQty);
                this.mixQtyLabel = (AppText) view.findViewById(R.id.mQty);
                this.cowFatLabel = (AppText) view.findViewById(R.id.cFat);
                this.buffFatLabel = (AppText) view.findViewById(R.id.bFat);
                this.mixFatLabel = (AppText) view.findViewById(R.id.mFat);
                this.cowAmountLabel = (AppText) view.findViewById(R.id.cAmt);
                this.buffAmountLabel = (AppText) view.findViewById(R.id.bAmt);
                this.mixAmountLabel = (AppText) view.findViewById(R.id.mAmt);
                this.farmerItemLayout = (LinearLayout) view.findViewById(R.id.rlFarmerItem);
                this.cowRow = (LinearLayout) view.findViewById(R.id.raw_cow);
                this.buffRow = (LinearLayout) view.findViewById(R.id.raw_buff);
                this.mixRow = (LinearLayout) view.findViewById(R.id.raw_mix);
                this.dividerRow = (LinearLayout) view.findViewById(R.id.divider);
                GlobalContext.setAppTextFont(SummaryAdapter.this.context, this.dateLabel);
                GlobalContext.setAppTextFont(SummaryAdapter.this.context, this.shiftLabel);
                GlobalContext.setAppTextFont(SummaryAdapter.this.context, this.cowQtyLabel);
                GlobalContext.setAppTextFont(SummaryAdapter.this.context, this.buffQtyLabel);
                GlobalContext.setAppTextFont(SummaryAdapter.this.context, this.mixQtyLabel);
                GlobalContext.setAppTextFont(SummaryAdapter.this.context, this.cowFatLabel);
                GlobalContext.setAppTextFont(SummaryAdapter.this.context, this.buffFatLabel);
                GlobalContext.setAppTextFont(SummaryAdapter.this.context, this.mixFatLabel);
                GlobalContext.setAppTextFont(SummaryAdapter.this.context, this.cowAmountLabel);
                GlobalContext.setAppTextFont(SummaryAdapter.this.context, this.buffAmountLabel);
                GlobalContext.setAppTextFont(SummaryAdapter.this.context, this.mixAmountLabel);
                GlobalContext.setAppTextFont(SummaryAdapter.this.context, this.cowTypeLabel);
                GlobalContext.setAppTextFont(SummaryAdapter.this.context, this.buffTypeLabel);
                GlobalContext.setAppTextFont(SummaryAdapter.this.context, this.mixTypeLabel);
                // "C", "B" and "M" are keys for setLocalizedText, which gives the three type
                // labels their localized text.
                PurchaseSummaryFragment.this.setLocalizedText(this.cowTypeLabel, "C");
                PurchaseSummaryFragment.this.setLocalizedText(this.buffTypeLabel, "B");
                PurchaseSummaryFragment.this.setLocalizedText(this.mixTypeLabel, "M");
            }
        }

        /**
         * Keeps the list reference it is given, so the fragment's later changes to rows appear
         * after a notify.
         */
        public SummaryAdapter(Context context, List<PurchaseRow> list) {
            this.rows = list;
            this.context = context;
        }

        /**
         * The footer sits one past the last data row, at rows.size() + 1.
         */
        private boolean isFooterPosition(int i) {
            return i == this.rows.size() + 1;
        }

        private boolean isHeaderPosition(int i) {
            return i == 0;
        }

        // One header row and one footer row surround the data rows.
        @Override
        public int getItemCount() {
            return this.rows.size() + 2;
        }

        /**
         * View types are 0 for the header, 1 for a data row and 2 for the footer.
         * onCreateViewHolder uses the same numbers to pick a layout.
         */
        @Override
        public int getItemViewType(int i) {
            if (isHeaderPosition(i)) {
                return 0;
            }
            return isFooterPosition(i) ? 2 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            int color;
            LinearLayout linearLayout;
            // The header has no per-row data, so it needs no binding.
            if (viewHolder instanceof HeaderViewHolder) {
                return;
            }
            // Footer holders skip this block and fall through to the listener wiring below. Item
            // holders are bound here.
            if (!(viewHolder instanceof FooterViewHolder)) {
                if (viewHolder instanceof ItemViewHolder) {
                    ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
                    // Subtracting one skips the header at position 0.
                    PurchaseRow purchaseRow = this.rows.get(i - 1);
                    itemViewHolder.dateLabel.setText(purchaseRow.getDate());
                    itemViewHolder.cowQtyLabel.setText(purchaseRow.getCowQty());
                    itemViewHolder.buffQtyLabel.setText(purchaseRow.getBuffQty());
                    itemViewHolder.cowFatLabel.setText(purchaseRow.getCowAvgFat());
                    itemViewHolder.buffFatLabel.setText(purchaseRow.getBuffAvgFat());
                    itemViewHolder.cowAmountLabel.setText(purchaseRow.getCowAmount());
                    itemViewHolder.buffAmountLabel.setText(purchaseRow.getBuffAmount());
                    // The row's shift value is itself used as the localization key.
                    PurchaseSummaryFragment.this.setLocalizedText(itemViewHolder.shiftLabel, purchaseRow.getShift());
                    // The mix row is shown only when isSupported() is false and the stored
                    // "pref_milk_type" equals "M". In every other case the cow and buff rows are
                    // shown instead.
                    if (GlobalContext.getInstance().isSupported() || !AppPreferences.getStringOrDefault("pref_milk_type", "").equals("M")) {
                        itemViewHolder.mixRow.setVisibility(View.GONE);
                        itemViewHolder.cowRow.setVisibility(View.VISIBLE);
                        itemViewHolder.buffRow.setVisibility(View.VISIBLE);
                        itemViewHolder.dividerRow.setVisibility(View.VISIBLE);
                        // A cow quantity equal to "0.00" or to the second literal compared hides
                        // the cow row and the divider.
                        if (purchaseRow.getCowQty().equalsIgnoreCase("0.00") || purchaseRow.getCowQty().equalsIgnoreCase("\u0ae6.\u0ae6\u0ae6")) {
                            itemViewHolder.cowRow.setVisibility(View.GONE);
                            itemViewHolder.dividerRow.setVisibility(View.GONE);
                        } else {
                            itemViewHolder.cowRow.setVisibility(View.VISIBLE);
                            itemViewHolder.dividerRow.setVisibility(View.VISIBLE);
                        }
                        // This check runs after the cow check, so it decides the divider's final
                        // state. A cow quantity that matches with a buff quantity that does not
                        // match leaves the divider visible.
                        if (purchaseRow.getBuffQty().equalsIgnoreCase("0.00") || purchaseRow.getBuffQty().equalsIgnoreCase("\u0ae6.\u0ae6\u0ae6")) {
                            itemViewHolder.buffRow.setVisibility(View.GONE);
                            itemViewHolder.dividerRow.setVisibility(View.GONE);
                        } else {
                            itemViewHolder.buffRow.setVisibility(View.VISIBLE);
                            itemViewHolder.dividerRow.setVisibility(View.VISIBLE);
                        }
                    } else {
                        itemViewHolder.mixQtyLabel.setText(purchaseRow.getMixQty());
                        itemViewHolder.mixFatLabel.setText(purchaseRow.getMixAvgFat());
                        itemViewHolder.mixAmountLabel.setText(purchaseRow.getMixAmount());
                        itemViewHolder.cowRow.setVisibility(View.GONE);
                        itemViewHolder.buffRow.setVisibility(View.GONE);
                        itemViewHolder.dividerRow.setVisibility(View.GONE);
                        itemViewHolder.mixRow.setVisibility(View.VISIBLE);
                    }
                    // The background alternates by adapter position. Because the header takes
                    // position 0, the first data row (position 1) gets oddColor and the second
                    // gets evenColor.
                    if (i % 2 == 0) {
                        linearLayout = itemViewHolder.farmerItemLayout;
                        color = this.context.getResources().getColor(R.color.evenColor);
                    } else {
                        linearLayout = itemViewHolder.farmerItemLayout;
                        color = this.context.getResources().getColor(R.color.oddColor);
                    }
                    linearLayout.setBackgroundColor(color);
                    return;
                }
                return;
            }
            // Binding the footer wires the static button to loadNextPage. Each footer bind
            // replaces the previous listener.
            PurchaseSummaryFragment.loadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PurchaseSummaryFragment.this.loadNextPage();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Type 0 inflates the header layout and type 2 the footer layout. Type 1 inflates the
            // purchase summary item layout.
            if (i == 0) {
                return new HeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header, viewGroup, false));
            }
            if (i == 2) {
                return new FooterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.footer, viewGroup, false));
            }
            if (i == 1) {
                return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_purchase_summary, viewGroup, false));
            }
            return null;
        }
    }


    /**
     * Binds the column-title labels, seeds the date range and wires the RecyclerView to the shared
     * rows list.
     */
    private void initViews(View view) {
        this.dateLabel = (AppText) view.findViewById(R.id.lbl1);
        this.shiftLabel = (AppText) view.findViewById(R.id.lbl2);
        this.cowLabel = (AppText) view.findViewById(R.id.lbl3);
        this.quantityLabel = (AppText) view.findViewById(R.id.lbl4);
        this.fatLabel = (AppText) view.findViewById(R.id.lbl5);
        this.amountLabel = (AppText) view.findViewById(R.id.lbl6);
        setLocalizedText(this.dateLabel, "date");
        setLocalizedText(this.shiftLabel, "shift");
        setLocalizedText(this.cowLabel, "cow/buffshortlabel");
        setLocalizedText(this.quantityLabel, "quantity");
        setLocalizedText(this.fatLabel, "fat");
        setLocalizedText(this.amountLabel, "AmountShortLabel");
        // Both ends of the range start as the stored "date". Each call therefore resets the filter
        // to that single day before the dialog reads it.
        AppPreferences.putStringValue("sdate", AppPreferences.getStringValue("date"));
        AppPreferences.putStringValue("edate", AppPreferences.getStringValue("date"));
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        this.layoutManager = new LinearLayoutManager(getActivity());
        this.adapter = new SummaryAdapter(getActivity(), this.rows);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        this.layoutManager.findFirstVisibleItemPosition();
    }

    /**
     * Builds the request for the page in offset using the stored range and sends it. Each response
     * appends its rows to rows and refreshes the adapter on the UI thread.
     */
    private void requestSummary() {
        try {
            JSONObject request = new JSONObject();
            String pageIndexKey = "PageIndex";
            // Users whose type is not 2 send the token, the language, a fixed "2" as pUserType and
            // p-prefixed keys. Type 2 sends unprefixed keys, and pageIndexKey follows the same
            // choice so the page index matches the other keys.
            if (this.appContext.getUserType() != 2) {
                request.put("pTokenNo", AppPreferences.getStringValue("Token"));
                request.put("pLang", getLanguageName());
                request.put("pUserType", "2");
                request.put("pFromDate", AppPreferences.getStringValue("sdate"));
                request.put("pToDate", AppPreferences.getStringValue("edate"));
                // Numbers are sent as strings; a page size of 10 becomes "10".
                request.put("pPageSize", "" + this.pageSize);
                pageIndexKey = "pPageIndex";
            } else {
                request.put("FromDate", AppPreferences.getStringValue("sdate"));
                request.put("ToDate", AppPreferences.getStringValue("edate"));
                request.put("PageSize", "" + this.pageSize);
            }
            // offset is a page index, not a row index. loadNextPage adds 1 per page, so the third
            // page is sent as "2".
            request.put(pageIndexKey, "" + this.offset);
            // The callback handles two response shapes: onSuccess reads a top-level row array, and
            // onResult reads a nested object that carries the total.
            sendSecureRequest(request, "GetPurchaseSummary", this.summaryType, new BaseActivity.ApiCallback() {
                @Override
                public void onSuccess(boolean success, JSONObject resultData)
                {
                    try {
                        if (success) {
                            // In this handler "Data" is the row array itself, and the total comes
                            // from each row's "Count".
                            JSONArray dataArray = resultData.getJSONArray("Data");
                            // A missing or empty array ends paging. Nothing is added and the
                            // adapter is not refreshed.
                            if (dataArray == null || dataArray.length() == 0) {
                                PurchaseSummaryFragment.this.canLoadMore = false;
                                PurchaseSummaryFragment.loadMoreButton.setVisibility(View.GONE);
                            }
                            if (dataArray != null && dataArray.length() > 0) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject row = dataArray.getJSONObject(i);
                                    // Overwritten for every row, so the last row's Count becomes
                                    // the total. A non-numeric Count throws and is caught below,
                                    // which skips the refresh for any rows already added.
                                    PurchaseSummaryFragment.this.totalCount = Integer.parseInt(row.getString("Count"));
                                    if (GlobalContext.getInstance().isSupported()) {
                                        // With isSupported() true, the mix quantity, fat and
                                        // amount are filled with "0.00" instead of being read from
                                        // the row.
                                        PurchaseSummaryFragment.this.rows.add(new PurchaseRow(row.getString("Date"), row.getString("Shift"), row.getString("CowQty"), row.getString("BuffQty"), "0.00", row.getString("CowAvgFat"), row.getString("BuffAvgFat"), "0.00", row.getString("CowAmount"), row.getString("BuffAmount"), "0.00", row.getString("Count"), row.getString("RowNumber")));
                                    } else {
                                        PurchaseSummaryFragment.this.rows.add(new PurchaseRow(row.getString("Date"), row.getString("Shift"), row.getString("CowQty"), row.getString("BuffQty"), row.getString("MixQty"), row.getString("CowAvgFat"), row.getString("BuffAvgFat"), row.getString("MixAvgFat"), row.getString("CowAmount"), row.getString("BuffAmount"), row.getString("MixAmount"), row.getString("Count"), row.getString("RowNumber")));
                                    }
                                }
                                // The adapter refresh and the button change are posted through
                                // runOnUiThread, which runs them at once when the caller is
                                // already on the UI thread.
                                PurchaseSummaryFragment.this.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PurchaseSummaryFragment.this.adapter.notifyDataSetChanged();
                                        // Example: with a total of 25 and pages of 10, the button
                                        // stays visible after 10 and 20 rows and is hidden once 25
                                        // rows are held.
                                        if (PurchaseSummaryFragment.this.rows.size() < PurchaseSummaryFragment.this.totalCount) {
                                            PurchaseSummaryFragment.loadMoreButton.setVisibility(View.VISIBLE);
                                            PurchaseSummaryFragment.this.canLoadMore = true;
                                        } else {
                                            PurchaseSummaryFragment.this.canLoadMore = false;
                                            PurchaseSummaryFragment.loadMoreButton.setVisibility(View.GONE);
                                        }
                                    }
                                });
                                return;
                            }
                            return;
                        }
                        // A false success flag ends paging and hides the button without touching
                        // the list.
                        PurchaseSummaryFragment.this.canLoadMore = false;
                        PurchaseSummaryFragment.loadMoreButton.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("Error=", e.toString());
                    }
                }

                @Override
                public void onResult(boolean success, JSONObject response) {
                    try {
                        if (!success) {
                            PurchaseSummaryFragment.this.canLoadMore = false;
                            PurchaseSummaryFragment.loadMoreButton.setVisibility(View.GONE);
                            return;
                        }
                        // In this handler the response's "Data" is an object holding the total
                        // "Count" and an inner "Data" row array.
                        JSONObject data = response.getJSONObject("Data");
                        PurchaseSummaryFragment.this.totalCount = data.getInt("Count");
                        JSONArray dataArray = data.getJSONArray("Data");
                        if (dataArray == null || dataArray.length() == 0) {
                            PurchaseSummaryFragment.this.canLoadMore = false;
                            PurchaseSummaryFragment.loadMoreButton.setVisibility(View.GONE);
                        }
                        // Guards the loop: an empty page returns without refreshing the adapter,
                        // after the check above has already hidden the button.
                        if (dataArray == null || dataArray.length() <= 0) {
                            return;
                        }
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject row = dataArray.getJSONObject(i);
                            // Same mapping as in onSuccess. Mix values are read only when
                            // isSupported() is false; otherwise "0.00" is used.
                            if (!GlobalContext.getInstance().isSupported()) {
                                PurchaseSummaryFragment.this.rows.add(new PurchaseRow(row.getString("Date"), row.getString("Shift"), row.getString("CowQty"), row.getString("BuffQty"), row.getString("MixQty"), row.getString("CowAvgFat"), row.getString("BuffAvgFat"), row.getString("MixAvgFat"), row.getString("CowAmount"), row.getString("BuffAmount"), row.getString("MixAmount"), row.getString("Count"), row.getString("RowNumber")));
                            } else {
                                PurchaseSummaryFragment.this.rows.add(new PurchaseRow(row.getString("Date"), row.getString("Shift"), row.getString("CowQty"), row.getString("BuffQty"), "0.00", row.getString("CowAvgFat"), row.getString("BuffAvgFat"), "0.00", row.getString("CowAmount"), row.getString("BuffAmount"), "0.00", row.getString("Count"), row.getString("RowNumber")));
                            }
                        }
                        PurchaseSummaryFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PurchaseSummaryFragment.this.adapter.notifyDataSetChanged();
                                if (PurchaseSummaryFragment.this.rows.size() < PurchaseSummaryFragment.this.totalCount) {
                                    PurchaseSummaryFragment.loadMoreButton.setVisibility(View.VISIBLE);
                                    PurchaseSummaryFragment.this.canLoadMore = true;
                                } else {
                                    PurchaseSummaryFragment.this.canLoadMore = false;
                                    PurchaseSummaryFragment.loadMoreButton.setVisibility(View.GONE);
                                }
                            }
                        });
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
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        showDateFilterDialog();
    }

    @Override
    public void onDataLoaded(Society society) {
        super.onDataLoaded(society);
        try {
            this.rows.clear();
            this.offset = 0;
            // The button stays hidden until a response shows that more rows exist.
            if (loadMoreButton.getVisibility() == View.VISIBLE) {
                loadMoreButton.setVisibility(View.GONE);
            }
            this.adapter.notifyDataSetChanged();
            requestSummary();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error=", e.toString());
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // The inflated view is kept and reused if the fragment's view is created again. initViews
        // still runs on each call, resetting sdate and edate to the stored date and building a new
        // adapter.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(R.layout.fragment_purchase_summary, viewGroup, false);
        }
        try {
            initViews(this.rootView);
            // The filter dialog opens only when a network is available. Otherwise a toast is shown
            // and no request is made.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                showDateFilterDialog();
            } else {
                GlobalContext.showToast(getString(R.string.error_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error=", e.toString());
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a showing dialog so its window does not stay attached after the fragment's
        // view is destroyed.
        if (this.dialog == null || !this.dialog.isShowing()) {
            return;
        }
        this.dialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requests the next page when the footer button is tapped. Clearing canLoadMore first ignores
     * repeated taps until a response sets it again.
     */
    public void loadNextPage() {
        if (this.canLoadMore) {
            // If the device is offline the flag is set back and the offset is not advanced.
            this.canLoadMore = false;
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                this.offset++;
                requestSummary();
            } else {
                this.canLoadMore = true;
                GlobalContext.showToast(getString(R.string.error_internet));
            }
        }
    }

    /**
     * Builds and shows the non-cancelable range dialog. A dialog that is already showing is left
     * as it is, so repeated calls do not stack dialogs.
     */
    public void showDateFilterDialog() {
        try {
            if (this.dialog == null || !this.dialog.isShowing()) {
                this.dialog = new Dialog(getActivity());
                this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                this.dialog.setContentView(R.layout.dialog_from_to);
                this.dialog.setCancelable(false);
                setDialogWidth(this.dialog);
                setLocalizedText((AppText) this.dialog.findViewById(R.id.tvFilterText), "filter");
                AppText appText = (AppText) this.dialog.findViewById(R.id.tvDialogDate);
                setLocalizedText((AppText) this.dialog.findViewById(R.id.tvGo), "Go");
                setLocalizedText((AppText) this.dialog.findViewById(R.id.tvFrom), "fromdate");
                setLocalizedText((AppText) this.dialog.findViewById(R.id.tvTo), "todate");
                final AppText toDateText = (AppText) this.dialog.findViewById(R.id.tvToDate);
                // Both fields show the stored range, which the picker updates as dates are chosen.
                toDateText.setText(AppPreferences.getStringValue("edate"));
                toDateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PurchaseSummaryFragment.this.showDatePicker(toDateText, 2);
                    }
                });
                final AppText fromDateText = (AppText) this.dialog.findViewById(R.id.tvFromDate);
                fromDateText.setText(AppPreferences.getStringValue("sdate"));
                fromDateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PurchaseSummaryFragment.this.showDatePicker(fromDateText, 1);
                    }
                });
                ((RelativeLayout) this.dialog.findViewById(R.id.date_icon1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PurchaseSummaryFragment.this.showDatePicker(fromDateText, 1);
                    }
                });
                ((RelativeLayout) this.dialog.findViewById(R.id.date_icon2)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PurchaseSummaryFragment.this.showDatePicker(toDateText, 2);
                    }
                });
                ((RelativeLayout) this.dialog.findViewById(R.id.rlDialogGo)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PurchaseSummaryFragment.this.isDateWithinRange(AppPreferences.getStringValue("sdate"), AppPreferences.getStringValue("edate"))) {
                            PurchaseSummaryFragment.this.rows.clear();
                            if (PurchaseSummaryFragment.loadMoreButton.getVisibility() == View.VISIBLE) {
                                PurchaseSummaryFragment.loadMoreButton.setVisibility(View.GONE);
                            }
                            PurchaseSummaryFragment.this.adapter.notifyDataSetChanged();
                            PurchaseSummaryFragment.this.dialog.dismiss();
                            PurchaseSummaryFragment.this.offset = 0;
                            PurchaseSummaryFragment.this.requestSummary();
                            return;
                        }
                        GlobalContext.showToast(GlobalContext.getLocalizedString("DateDiff", PurchaseSummaryFragment.this.getActivity()));
                    }
                });
                ((RelativeLayout) this.dialog.findViewById(R.id.rlClose)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PurchaseSummaryFragment.this.dialog.dismiss();
                    }
                });
                this.dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error=", e.toString());
        }
    }

    /**
     * Opens a date picker for one end of the range. rangeEnd selects which stored end is written:
     * 1 for "sdate", 2 for "edate".
     */
    protected void showDatePicker(final AppText dateText, final int rangeEnd) {
        // Starts at the current time and stays there if the stored date cannot be parsed.
        final Calendar calendar = Calendar.getInstance();
        // A field holding a chosen date opens the calendar on that date.
        if (dateText.getText().toString().contains(this.placeholder)) {
            calendar.setTime(new Date(dateText.getText().toString()));
        } else {
            try {
                // The stored "date" is parsed and reformatted with the same dd-MMM-yyyy pattern,
                // then turned back into a Date for the calendar.
                String formatDate = new SimpleDateFormat("dd-MMM-yyyy").format(Long.valueOf(new SimpleDateFormat("dd-MMM-yyyy").parse(AppPreferences.getStringValue("date")).getTime()));
                if (formatDate != null) {
                    calendar.setTime(new Date(formatDate));
                }
                // When the placeholder is not found, opening the picker also writes the stored
                // date into the field, using dateFormat with Locale.US. The stored range is not
                // changed until a date is picked.
                dateText.setText(new SimpleDateFormat(this.dateFormat, Locale.US).format(calendar.getTime()));
            } catch (Exception e) {
                e.printStackTrace();
                Calendar now = Calendar.getInstance();
                new SimpleDateFormat("dd-MMM-yyyy").format(now.getTime());
                Log.e("Error=", e.toString());
            }
        }
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based like Calendar's, so it is set without
                // adjustment.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Locale.US keeps month names the same whatever the device language, so the stored
                // text has one form.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PurchaseSummaryFragment.this.dateFormat, Locale.US);
                dateText.setText(simpleDateFormat.format(calendar.getTime()));
                // rangeEnd values other than 1 and 2 update only the text.
                if (rangeEnd == 1) {
                    AppPreferences.putStringValue("sdate", simpleDateFormat.format(calendar.getTime()));
                }
                if (rangeEnd == 2) {
                    AppPreferences.putStringValue("edate", simpleDateFormat.format(calendar.getTime()));
                }
            }
        };
        try {
            datePickerDialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, onDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // The picker is limited to dates from the stored "mindate" to the stored "date", both
            // parsed as dd-MMM-yyyy. If either fails to parse, the exception skips show() and no
            // picker appears.
            datePickerDialog.getDatePicker().setMinDate(new SimpleDateFormat("dd-MMM-yyyy").parse(AppPreferences.getStringValue("mindate")).getTime());
            datePickerDialog.getDatePicker().setMaxDate(new SimpleDateFormat("dd-MMM-yyyy").parse(AppPreferences.getStringValue("date")).getTime());
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error=", e.toString());
        }
    }
}
