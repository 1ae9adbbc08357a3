/*
 * Shows a paged list of notification records for the notification type, message id and society
 * passed in the intent extras, and returns to MainActivity on back. onCreate reads the extras,
 * sends the first GetFarmerNotificationDetail request through loadNotifications, then builds the
 * RecyclerView whose adapter wraps the shared notifications list. Each successful response appends
 * records to that list and notifies the adapter. The footer's load-more button calls loadMore,
 * which advances pageIndex and requests again. hasMore, totalCount and the static loadMoreButton
 * are shared by the adapter, the response callback and loadMore, and together decide whether
 * another page may be requested.
 */
package com.renvenix.vdcs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.model.entity.NotificationRecord;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.DividerItemDecoration;
import com.renvenix.vdcs.utils.GlobalContext;
import com.renvenix.vdcs.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_NotificationDetail extends BaseActivity {
    private RecyclerView notificationList;
    private NotificationAdapter adapter;
    /**
     * Shared with the adapter by reference: the response callback appends here and the adapter
     * reads from here, so replacing this list with a new one would leave the adapter showing the
     * old one.
     */
    private List<NotificationRecord> notifications = new ArrayList<>();
    /**
     * Static, and assigned each time a FooterViewHolder is built; the response callback and the
     * footer binding both use it to show or hide paging.
     */
    public static Button loadMoreButton;
    /**
     * Gate for loadMore: true allows one more page request. The response callback sets it from
     * whether fewer records are held than the server's Count.
     */
    private boolean hasMore = true;
    /**
     * Total number of records reported by the server, taken from the Count field of the rows in
     * the latest page.
     */
    int totalCount = 0;
    Bundle extras;
    /**
     * Set from the notificationtype extra; onBindViewHolder compares it with "1" and "2" to pick
     * which columns to hide.
     */
    String notificationType;
    AppText titleText;
    LinearLayoutManager layoutManager;
    String notificationMessageId;
    String societyId;
    /**
     * Binds the adapter to the same notifications list the response callback fills, with a
     * vertical linear layout and divider lines between rows.
     */
    private void setupRecyclerView() {
        notificationList = findViewById(R.id.rvNotificationList);
        layoutManager=new LinearLayoutManager(this);
        adapter = new NotificationAdapter(this, notifications);
        notificationList.setAdapter(adapter);
        notificationList.setLayoutManager(layoutManager);
        notificationList.setItemAnimator(new DefaultItemAnimator());
        notificationList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
      layoutManager.findFirstVisibleItemPosition();

    }

    /**
     * Lays the list out as one header row, then one row per record, then a footer row that holds
     * the load-more button; n records give n + 2 positions.
     */
    public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Context context;
        private List<NotificationRecord> items;

        public NotificationAdapter(Context context, List<NotificationRecord> listArr) {
            this.items = listArr;
            this.context = context;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header and n + 1 is the footer; every position between them is a
            // record. Example: 3 records give header 0, records 1 to 3, footer 4.
            if (isHeaderPosition(position)) {
                return TYPE_HEADER;
            } else if (isFooterPosition(position)) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);
                return new HeaderViewHolder(view);
            } else if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
                return new FooterViewHolder(view);
            } else if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_detail, parent, false);
                return new ItemViewHolder(view);
            }
            // getItemViewType only returns the three types handled above, so this branch is not
            // reached from this adapter.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header row takes its content from its layout and needs no data.
            if (holder instanceof HeaderViewHolder) {
            } else if (holder instanceof FooterViewHolder) {
                FooterViewHolder footerHolder = (FooterViewHolder) holder;

                // Attaches the listener to the static button that the latest FooterViewHolder
                // assigned; each tap calls loadMore, which ignores the tap while hasMore is false.
                loadMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadMore(); // Trigger the "Load More" action
                    }
                });
            } else if (holder instanceof ItemViewHolder) {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                // The adapter position is one past the list index because the header takes
                // position 0. The row colour below is also chosen from this shifted position, so
                // the first record, at position 1, gets oddColor.
                NotificationRecord record = items.get(position - 1);

                // Set your data with ":" in front of each value

                itemHolder.dateText.setText(":" + record.getDate());

                itemHolder.bmcCodeText.setText(":" + record.getBmcCode());
                itemHolder.bmcNameText.setText(":" + record.getBmcName());
                itemHolder.farmerCodeText.setText(":" + record.getFarmerCode());
                itemHolder.farmerNameText.setText(":" + record.getFarmerName());
                itemHolder.lastCollectionDateText.setText(":" + record.getLastCollectionDate());
                itemHolder.qtyDiffText.setText(":" + record.getQtyDiff());
                itemHolder.fatDiffText.setText(":" + record.getFatDiff());
                itemHolder.snfDiffText.setText(":" + record.getSnfDiff());

                // Shift codes "1" or "M" show the localized morning text and "2" or "E" the
                // evening text, with case ignored; any other value leaves the field blank.
                if (record.getLastCollectionShift().equalsIgnoreCase("1") || record.getLastCollectionShift().equalsIgnoreCase("M"))
                    setLocalizedText(itemHolder.lastCollectionShiftText, "morning");
                else if (record.getLastCollectionShift().equalsIgnoreCase("2") || record.getLastCollectionShift().equalsIgnoreCase("E")) {
                    setLocalizedText(itemHolder.lastCollectionShiftText, "evening");
                } else {
                    itemHolder.lastCollectionShiftText.setText("");
                }

                // Type "1" hides the quantity, fat and SNF difference columns with their labels;
                // type "2" hides the last-collection date and shift; any other type hides the
                // last-collection and farmer columns. Views are only set to GONE here, never made
                // visible again.
                if (notificationType.equals("1")) {
                    itemHolder.qtyDiffText.setVisibility(View.GONE);
                    itemHolder.fatDiffText.setVisibility(View.GONE);
                    itemHolder.snfDiffText.setVisibility(View.GONE);
                    itemHolder.qtyDiffLabel.setVisibility(View.GONE);
                    itemHolder.fatDiffLabel.setVisibility(View.GONE);
                    itemHolder.snfDiffLabel.setVisibility(View.GONE);
                } else if(notificationType.equals("2")){
                    itemHolder.lastCollectionDateText.setVisibility(View.GONE);
                    itemHolder.lastCollectionShiftText.setVisibility(View.GONE);
                    itemHolder.lastCollectionDateLabel.setVisibility(View.GONE);
                    itemHolder.lastCollectionShiftLabel.setVisibility(View.GONE);
                }else {
                    itemHolder.lastCollectionDateText.setVisibility(View.GONE);
                    itemHolder.lastCollectionShiftText.setVisibility(View.GONE);
                    itemHolder.farmerNameText.setVisibility(View.GONE);
                    itemHolder.farmerCodeText.setVisibility(View.GONE);
                    itemHolder.lastCollectionDateLabel.setVisibility(View.GONE);
                    itemHolder.lastCollectionShiftLabel.setVisibility(View.GONE);
                    itemHolder.farmerNameLabel.setVisibility(View.GONE);
                    itemHolder.farmerCodeLabel.setVisibility(View.GONE);

                }

                // Apply background color based on position (odd or even)
                if (position % 2 == 0) {
                    // Even position background color
                    itemHolder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.evenColor));
                } else {
                    // Odd position background color
                    itemHolder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.oddColor));
                }
            }
        }

        @Override
        public int getItemCount() {
            // The two extra positions are the header and footer; with an empty list the count is
            // 2, so the footer and its button still appear.
            return items.size() + 2;
        }

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;

        private boolean isHeaderPosition(int position) {
            return position == 0;
        }

        private boolean isFooterPosition(int position) {
            // The footer follows the last record; for 0 records it sits at position 1.
            return position == items.size() + 1;
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Caches the views of one record row. Label texts and fonts are set once in the
         * constructor, while the values are filled on every bind.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public AppText dateText,srNoText,bmcCodeText,bmcNameText,
                    farmerCodeText,farmerNameText,lastCollectionDateText,
                    lastCollectionShiftText,qtyDiffText,fatDiffText,snfDiffText;

            public AppText dateLabel,bmcCodeLabel,bmcNameLabel,
                    farmerCodeLabel,farmerNameLabel,lastCollectionDateLabel,
                    lastCollectionShiftLabel,qtyDiffLabel,fatDiffLabel,snfDiffLabel;

            LinearLayout rowLayout;
            public ItemViewHolder(View itemView) {
                super(itemView);
                dateText = itemView.findViewById(R.id.txtDate);
                srNoText = itemView.findViewById(R.id.txtSrNo);
                bmcCodeText = itemView.findViewById(R.id.txtBMCCode);
                bmcNameText = itemView.findViewById(R.id.txtBMCName);
                farmerCodeText = itemView.findViewById(R.id.txtFarmerCode);
                farmerNameText = itemView.findViewById(R.id.txtFarmerName);
                lastCollectionDateText = itemView.findViewById(R.id.txtLastCollectionDate);
                lastCollectionShiftText = itemView.findViewById(R.id.txtLastCollectionShift);
                qtyDiffText = itemView.findViewById(R.id.txtQtyDiff);
                fatDiffText = itemView.findViewById(R.id.txtFatDiff);
                snfDiffText = itemView.findViewById(R.id.txtSNFDiff);
// labels
                dateLabel = itemView.findViewById(R.id.lblDate);
                AppText srNoLabel = itemView.findViewById(R.id.lblSrNo);
                bmcCodeLabel = itemView.findViewById(R.id.lblBMCCode);
                bmcNameLabel = itemView.findViewById(R.id.lblBMCName);
                farmerCodeLabel = itemView.findViewById(R.id.lblFarmerCode);
                farmerNameLabel = itemView.findViewById(R.id.lblFarmerName);
                lastCollectionDateLabel = itemView.findViewById(R.id.lblLastCollectionDate);
                lastCollectionShiftLabel = itemView.findViewById(R.id.lblLastCollectionshift);
                qtyDiffLabel = itemView.findViewById(R.id.lblQtyDiff);
                fatDiffLabel = itemView.findViewById(R.id.lblFatDiff);
                snfDiffLabel = itemView.findViewById(R.id.lblSNFDiff);
               rowLayout = itemView.findViewById(R.id.rlNotiItem);
                // Fonts are applied to the value views; the labels get their text from
                // setLocalizedText below.
                GlobalContext.setAppTextFont(context, dateText);
                GlobalContext.setAppTextFont(context, srNoText);
                GlobalContext.setAppTextFont(context, bmcCodeText);
                GlobalContext.setAppTextFont(context, bmcNameText);
                GlobalContext.setAppTextFont(context, farmerCodeText);
                GlobalContext.setAppTextFont(context, farmerNameText);
                GlobalContext.setAppTextFont(context, lastCollectionDateText);
                GlobalContext.setAppTextFont(context, lastCollectionShiftText);
                GlobalContext.setAppTextFont(context, qtyDiffText);
                GlobalContext.setAppTextFont(context, fatDiffText);
                GlobalContext.setAppTextFont(context, snfDiffText);

                setLocalizedText(dateLabel, "date");
                setLocalizedText(bmcCodeLabel, "bmccode");
                setLocalizedText(bmcNameLabel, "bmcname");
                setLocalizedText(farmerCodeLabel, "farmercode");
                setLocalizedText(farmerNameLabel, "farmername");
                setLocalizedText(lastCollectionDateLabel, "lastcollectiondate");
                setLocalizedText(lastCollectionShiftLabel, "lastcollectionshift");
                setLocalizedText(qtyDiffLabel, "qtydiff");
                setLocalizedText(fatDiffLabel, "fatdiff");
                setLocalizedText(snfDiffLabel, "snfdiff");
            }
        }

        /**
         * Holds the load-more button and publishes it through the static loadMoreButton field, so
         * the response callback can show or hide it.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);
                loadMoreButton=itemView.findViewById(R.id.btnLoad);
                // The button caption is the localized "load_more" text.
                loadMoreButton.setText(GlobalContext.localizeTextView("load_more", Act_NotificationDetail.this,loadMoreButton));
            }
        }
    }

    /**
     * Posts GetFarmerNotificationDetail for the page at pageIndex with page size pageSize and
     * appends the returned records to notifications. Only onSuccess has a body here. A failed call
     * stops paging and hides the button; otherwise each row becomes a NotificationRecord, and the
     * button's visibility follows how many records are held against totalCount. Exceptions are
     * passed to GlobalContext.
     */
    private void loadNotifications() {
        try {

            JSONObject jReq = new JSONObject();
            // The request fields are filled only when the user type is not 2; for user type 2 jReq
            // stays empty. pUserType is always sent as "2" when the fields are filled.
            if (globalContext.getUserType() != 2) {
                jReq.put("pTokenNo", AppPreferences.getStringValue("Token"));
                jReq.put("pLang", getLanguageName());
                jReq.put("pUserType", "2");
                jReq.put("pPageSize", pageSize+"");
                jReq.put("pPageIndex", pageIndex+"");
                jReq.put("pNotificationType",notificationType+"");
                jReq.put("pNotificationId",notificationMessageId+"");
                jReq.put("pSocietyid",societyId+"");

            }

            callApi(jReq, true,
                    "GetFarmerNotificationDetail", "Noti", new ApiCallback() {
                        @Override
                        public void onResult(boolean isSuccess, JSONObject jResult) {
                        }

                        @Override
                        public void onSuccess(boolean isSuccess, JSONObject jResult) {
                            try {
                                // A failed call ends paging: with hasMore false, loadMore does
                                // nothing, and the footer button is hidden.
                                if(!isSuccess){
                                    hasMore = false;
                                    loadMoreButton.setVisibility(View.GONE);
                                    return;
                                }
                                    JSONArray array = jResult.getJSONArray("Data");
                                    if (array != null || array.length()==0) {
                                        hasMore = false;
                                        loadMoreButton.setVisibility(View.GONE);
                                    }
                                    if (array != null && array.length() > 0) {

                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject obj = array.getJSONObject(i);
                                            // Every row carries the total Count, so totalCount
                                            // ends up with the value from the last row processed.
                                            totalCount = Integer.parseInt(obj.getString("Count"));

                                            // Rows are turned into records only when isSupported()
                                            // returns false.
                                            if (!GlobalContext.getInstance().isSupported()) {
                                                notifications.add(new NotificationRecord(obj.getString("SabhasadId"),
                                                      obj.getString("SabhasadName"),
                                                      obj.getString("MandliName"),
                                                      obj.getString("MandliCode"),
                                                      obj.getString("Date"),
                                                      obj.getString("Shift"),
                                                      obj.getString("YearId"),
                                                      obj.getString("LastCollectionDate"),
                                                      obj.getString("LastCollectionShift"),
                                                      obj.getInt("DurationInterval"),
                                                      obj.getString("percentage"),
                                                      obj.getString("FatSnfPercentage"),
                                                      obj.getString("QtyDiff"),
                                                      obj.getString("FatDiff"),
                                                      obj.getString("SnfDiff"),
                                                      obj.getString("NotificationID"),
                                                      obj.getString("RowNumber"),
                                                      obj.getString("Count"),
                                                      obj.getString("strDate"),
                                                      obj.getString("strLastCollectionDate")));
                                            }

                                        }

                                        // The adapter refresh and the button's visibility change
                                        // are posted to the UI thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.notifyDataSetChanged();
                                                // Example: with a Count of 25 and pages of 10, after
                                                // the first page 10 < 25 keeps the button visible
                                                // and hasMore true; after the third page, 25 is not
                                                // below 25, so both are turned off.
                                                if (notifications.size() < (totalCount)) {
                                                    loadMoreButton.setVisibility(View.VISIBLE);
                                                    hasMore = true;
                                                } else {
                                                    hasMore = false;
                                                    loadMoreButton.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    }



                            } catch (Exception e) {
                                // A missing or malformed field in any row ends up here; rows added
                                // before the error stay in the list, but no adapter refresh is
                                // posted for them.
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

    /**
     * hasMore is cleared before the request, so further taps are ignored until the response
     * decides again; with no network it is set back at once.
     */
    public void loadMore() {
        if (hasMore) {
            hasMore = false;
            if (NetworkUtils.isNetworkAvailable(this)) {
                // pageIndex is advanced before the call, so loadNotifications requests the
                // following page.
                pageIndex++;
                loadNotifications();
            } else {
                hasMore = true;
                GlobalContext.showToast(getString(R.string.error_internet));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Stores isNoti = true in preferences before leaving. NEW_TASK together with CLEAR_TASK
        // starts MainActivity in a fresh task, which removes this screen and every screen beneath
        // it.
        AppPreferences.putBooleanValue("isNoti", true);
        Intent intent = new Intent(this,MainActivity.class);
        // setFlags replaces any earlier flags with NO_ANIMATION; the two task flags are then added
        // to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        titleText=findViewById(R.id.title);
        titleText.setText(GlobalContext.localizeText("notifications", Act_NotificationDetail.this, titleText));

        // Without extras no request is sent, but the list is still set up and shows only the
        // header and footer.
        extras = getIntent().getExtras();
        if (extras != null) {
            notificationType = extras.getString("notificationtype");
            notificationMessageId = extras.getString("notificationmessageid");
            societyId = extras.getString("societyid");
            // The first request is sent before setupRecyclerView creates the adapter that its
            // callback refreshes.
            loadNotifications();
        }
        setupRecyclerView();

    }
}
