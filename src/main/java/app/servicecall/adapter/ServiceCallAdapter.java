/*
 * Lists service call categories as tappable rows, each showing its product type in bold and, when
 * positive, its count. A tap first stores the category's product type under PREF_PRODUCT_TYPE and
 * then calls the ServiceCallListener given to the constructor. The listener and later screens,
 * such as the pending call detail launch, therefore read the new value.
 */
package app.servicecall.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemClickListener;
import app.model.ServiceCallCategory;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.AppPreferences;

import java.util.List;

public class ServiceCallAdapter extends RecyclerView.Adapter<ServiceCallAdapter.ServiceCallViewHolder> {
    private List<ServiceCallCategory> categories;
    private ItemClickListener itemClickListener;
    /**
     * Must be non-null, since every row tap calls it without a check.
     */
    private ServiceCallListener listener;

    public ServiceCallAdapter(Context context, List<ServiceCallCategory> categories, ServiceCallListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ServiceCallViewHolder holder, final int position) {
        final ServiceCallCategory category = categories.get(position);
        holder.category = category;
        holder.position = position;
        // The product type is wrapped in b tags and parsed as HTML, so any markup it already
        // contains is parsed as well.
        holder.nameView.setText(Html.fromHtml("<b>" + category.getProductType() + "</b>"));
        // Reset to invisible on every bind because rows are recycled. A count of 0 or below keeps
        // the view hidden but still taking its space, while a count of 3 shows "3".
        holder.countView.setVisibility(View.INVISIBLE);
        if(category.getCount()>0){
            holder.countView.setVisibility(View.VISIBLE);
            holder.countView.setText(category.getCount()+"");
        }
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the tapped category selects the product type
                AppPreferences.putStringValue("PREF_PRODUCT_TYPE",category.getProductType());
                // The preference is written before the listener runs, so the listener already sees
                // the selected type; the position is the one captured when this row was bound.
                listener.onCategorySelected(position,category);
            }
        });
    }

    @Override
    public ServiceCallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v1 = inflater.inflate(R.layout.item_servicecall_list, parent, false);
        return new ServiceCallViewHolder(v1);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class ServiceCallViewHolder extends RecyclerView.ViewHolder {
        ServiceCallCategory category;
        int position;
        AppText nameView;
        AppText countView;
        RelativeLayout itemLayout;

        public ServiceCallViewHolder(View v1) {
            super(v1);
            nameView = (AppText) v1.findViewById(R.id.tvServiceCallName);
            countView = (AppText) v1.findViewById(R.id.tvServiceCallCount);
            itemLayout = (RelativeLayout) v1.findViewById(R.id.rlServiceCallItem);


            v1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(category, position);
                    }
                }
            });
        }
    }

    public interface ServiceCallListener{
        public void onCategorySelected(int position, Object object);
    }
}
