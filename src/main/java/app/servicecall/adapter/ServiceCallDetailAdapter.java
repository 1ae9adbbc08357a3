/*
 * Renders the line items of a service call detail in a RecyclerView, one row per ServiceCallDetail
 * with its number, code, name, quantity and amount. Text fields are copied as they are, while
 * quantity and amount go through GlobalContext's parseDoubleSafe and formatPrice. Binding errors
 * are reported to GlobalContext.onFailure rather than thrown, and a row tap is forwarded to
 * itemClickListener when one is set.
 */
package app.servicecall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemClickListener;
import app.model.ServiceCallDetail;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.GlobalContext;

import java.util.List;

public class ServiceCallDetailAdapter extends RecyclerView.Adapter<ServiceCallDetailAdapter.ServiceCallDetailViewHolder> {
    private List<ServiceCallDetail> details;
    private ItemClickListener itemClickListener;


    public ServiceCallDetailAdapter(Context context, List<ServiceCallDetail> details) {
        this.details = details;
    }

    @Override
    public void onBindViewHolder(ServiceCallDetailViewHolder holder, int position) {
        ServiceCallDetail detail = details.get(position);
        holder.detail = detail;
        holder.position = position;
        try {
            // An empty number, code or name leaves that view's current text in place. A null one
            // throws; the catch below turns that into an onFailure call, and the later views of
            // the row stay unset.
            if (!detail.getSrNo().isEmpty()) {
                holder.srNoView.setText("" + detail.getSrNo());
            }
            if (!detail.getCode().isEmpty()) {
                holder.codeView.setText("" + detail.getCode());
            }
            if (!detail.getName().isEmpty()) {
                holder.nameView.setText("" + detail.getName());
            }
            // Quantity and amount are converted to numbers first so they are shown through
            // formatPrice.
            double quantity = GlobalContext.getInstance().parseDoubleSafe((detail.getQuantity()));
            holder.quantityView.setText("" + GlobalContext.getInstance().formatPrice(quantity));
            double amount = GlobalContext.getInstance().parseDoubleSafe((detail.getAmount()));
            holder.amountView.setText("" + GlobalContext.getInstance().formatPrice(amount));
        } catch (Exception e) {
            GlobalContext.getInstance().onFailure(e);
        }

    }

    @Override
    public ServiceCallDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v1 = inflater.inflate(R.layout.item_servicecall_detail_main_list, parent, false);
        return new ServiceCallDetailViewHolder(v1);
    }

    @Override
    public int getItemCount() {
        // The size of the list given to the constructor, which is held by reference.
        return details.size();
    }

    public class ServiceCallDetailViewHolder extends RecyclerView.ViewHolder {
        int position;
        AppText srNoView;
        AppText codeView;
        AppText nameView;
        AppText quantityView;
        AppText amountView;

        /**
         * Set on every bind together with position so that the click listener reports the row's
         * current detail.
         */
        ServiceCallDetail detail;

        public ServiceCallDetailViewHolder(View v1) {
            super(v1);
            srNoView = (AppText) v1.findViewById(R.id.tvSrNo);
            codeView = (AppText) v1.findViewById(R.id.tvCode);
            nameView = (AppText) v1.findViewById(R.id.tvName);
            quantityView = (AppText) v1.findViewById(R.id.tvQty);
            amountView = (AppText) v1.findViewById(R.id.tvAmount);
            LinearLayout mainLayout = (LinearLayout) v1.findViewById(R.id.llServiceCallMain);

            v1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(detail, position);
                    }
                }
            });
        }
    }
}
