/*
 * Shows a growing list of service calls in a RecyclerView, with an optional loading footer at its
 * end. Callers append rows through addItem or addAll and bracket each load with addProgressItem
 * and removeProgressItem. The progressVisible flag makes getItemViewType treat the last row as the
 * footer, so onCreateViewHolder builds a progress row there and onBindViewHolder skips it. Tapping
 * a call row opens the detail screen with the call's number, its statuses, this adapter's tab and
 * the product type that ServiceCallAdapter stores in preferences.
 */
package app.servicecall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.activity.ServiceCallDetailMainActivity;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.DateFormatter;

import app.listener.ItemClickListener;
import app.model.CallItem;

import java.util.ArrayList;
import java.util.List;

public class PendingCallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CallItem> items;
    private ItemClickListener itemClickListener;
    private Context context;
    /**
     * True while the last element of items is the placeholder added by addProgressItem.
     */
    private boolean progressVisible = false;
    private String selectedTab = "";

    public PendingCallAdapter(Context context, String selectedTab) {
        this.context = context;
        this.items = new ArrayList<>();
        this.selectedTab = selectedTab;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than 0 or 1, but getItemViewType only returns those
        // two.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                viewHolder = createPendingCallViewHolder(parent, inflater);
                break;
            case 1:
                View v2 = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new ProgressViewHolder(v2);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer row also has a list element, the placeholder, so it is fetched here, but only
        // type 0 rows are bound.
        final CallItem item = items.get(position);
        switch (getItemViewType(position)) {
            case 0:
                final PendingCallViewHolder pendingCallViewHolder = (PendingCallViewHolder) holder;
                bindPendingCall(item, pendingCallViewHolder, position);
                break;
            default:
                break;
        }

    }

    // the last row is the loading footer while progress is shown
    @Override
    public int getItemViewType(int position) {
        // For example, with five items and progressVisible true, position 4 is type 1 and
        // positions 0 to 3 are type 0; with the flag false every row is type 0.
        return (position == items.size() - 1 && progressVisible) ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    private RecyclerView.ViewHolder createPendingCallViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v1 = inflater.inflate(R.layout.item_pendingcall_list, parent, false);
        return new PendingCallViewHolder(v1);
    }

    public void addItem(CallItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void addAll(List<CallItem> callItemList) {
        // Items are inserted and notified one at a time. Call removeProgressItem first, or the
        // placeholder stays mid-list as an ordinary call row and the newest item is drawn as the
        // footer.
        for (CallItem item : callItemList) {
            addItem(item);
        }
    }

    private void bindPendingCall(final CallItem item, PendingCallViewHolder holder, int position) {
        holder.call = item;
        holder.position = position;
        // A null or empty date leaves dateView as it is. Otherwise only the text before the first
        // space goes to convertDateFormat, together with the list and detail patterns.
        if (item.getCallDate() != null && !item.getCallDate().isEmpty()) {
            String listdateFormat = "MM-dd-yyyy";
            String detaildateFormat = "dd-MMM-yyyy";
            String callDate = DateFormatter.getInstance().convertDateFormat(item.getCallDate().split(" ")[0], listdateFormat, detaildateFormat);
            holder.dateView.setText(callDate + "");
        }
        holder.callNumberView.setText(item.getCallNumber() + "");
        holder.assignedToView.setText(item.getSubStatus() + "");
        // The click target is the inner layout, not the whole row; the row-level listener set in
        // the view holder goes to itemClickListener instead.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ServiceCallDetailMainActivity.class);
                intent.putExtra("callNumber", item.getCallNumber() + "");
                // PREF_PRODUCT_TYPE holds the product type of the category last tapped in
                // ServiceCallAdapter.
                intent.putExtra("productType", AppPreferences.getStringValue("PREF_PRODUCT_TYPE"));
                intent.putExtra("CallMainStatus", item.getMainStatus() + "");
                intent.putExtra("CallSubStatus", item.getSubStatus() + "");
                intent.putExtra("SelectedTab", selectedTab + "");
                context.startActivity(intent);
            }
        });
    }

    public void addProgressItem() {
        // Set before the placeholder is added so that, when the insertion is bound,
        // getItemViewType already reports the new last row as the footer.
        progressVisible = true;
        addItem(new CallItem());
    }

    public CallItem getItem(int position) {
        if(position<items.size()) {
            return items.get(position);
        }else{
            return null;
        }
    }

    public void removeProgressItem() {
        // Only the last element is removed, and only while the flag marks it as the placeholder;
        // the flag is cleared in every case, so a second call removes nothing.
        if (progressVisible) {
            int lastIndex = items.size() - 1;
            if (getItem(lastIndex)!=null) {
                items.remove(lastIndex);
                notifyItemRemoved(lastIndex);
            }
        }
        progressVisible = false;
    }

    public class PendingCallViewHolder extends RecyclerView.ViewHolder {
        int position;
        AppText dateView;
        AppText callNumberView;
        AppText assignedToView;
        CallItem call;
        LinearLayout mainLayout;

        public PendingCallViewHolder(View v) {
            super(v);
            dateView = v.findViewById(R.id.tvDate);
            callNumberView = v.findViewById(R.id.tvCalNumber);
            assignedToView = v.findViewById(R.id.tvCalAssign);
            ImageView imgZoomView = v.findViewById(R.id.imgZoom);
            mainLayout = v.findViewById(R.id.llPendingCallMain);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(call, position);
                    }
                }
            });
        }
    }

    protected class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View v) {
            super(v);
        }
    }
}
