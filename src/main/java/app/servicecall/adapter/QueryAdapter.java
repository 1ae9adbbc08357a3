/*
 * Displays a list of query rows in a RecyclerView, one item_query_list row per PendingItem,
 * showing its number, query text, author and the date part of its timestamp. The list passed to
 * the constructor is held by reference, and its size is what getItemCount reports. A row tap is
 * forwarded to itemClickListener, when one is set, with the item and position stored on the holder
 * at bind time.
 */
package app.servicecall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemClickListener;
import app.model.PendingItem;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.GlobalContext;

import java.util.List;

public class QueryAdapter extends RecyclerView.Adapter<QueryAdapter.QueryViewHolder>{
    private List<PendingItem> items;
    private ItemClickListener itemClickListener;


    public QueryAdapter(Context context, List<PendingItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(QueryViewHolder holder, int position) {
        PendingItem item = items.get(position);
        holder.item = item;
        holder.position = position;
        // Any exception while filling the row goes to GlobalContext.onFailure instead of leaving
        // the bind; views set before the failure keep their new text.
        try {
            // Prefixing an empty string turns each value into text, so values that are not strings
            // can be shown.
            holder.srNoView.setText(""+item.getSrNo());
            holder.queryView.setText(""+item.getQuery());
            holder.queryByView.setText(""+item.getQueryBy());
            if(item.getQueryOn()!=null&&!item.getQueryOn().isEmpty()){
                // Only the part before the first space is shown, so "A B" displays "A". A null or
                // empty value clears the view, which a recycled row may hold another date in.
                holder.queryOnView.setText(""+item.getQueryOn().split(" ")[0]);
            } else {
                holder.queryOnView.setText("");
            }

        }catch (Exception e){
            GlobalContext.getInstance().onFailure(e);
        }

    }

    @Override
    public QueryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v1 = inflater.inflate(R.layout.item_query_list, parent, false);
        return new QueryViewHolder(v1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class QueryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Position and item are replaced on each bind and read by the row click listener, so a tap
         * reports the row's current data.
         */
        int position;
        AppText srNoView;
        AppText queryView;
        AppText queryByView;
        AppText queryOnView;
        PendingItem item;

        public QueryViewHolder(View v1) {
            super(v1);
            srNoView = (AppText) v1.findViewById(R.id.tvSrNo);
            queryView = (AppText) v1.findViewById(R.id.tvQuery);
            queryByView = (AppText) v1.findViewById(R.id.tvQueryBy);
            queryOnView = (AppText) v1.findViewById(R.id.tvQueryOn);
            LinearLayout mainLayout = (LinearLayout) v1.findViewById(R.id.llServiceCallMain);
            v1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item, position);
                    }
                }
            });
        }
    }
}
