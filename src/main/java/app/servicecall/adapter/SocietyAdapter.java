/*
 * Adapts a list of societies for an AdapterView, showing each one as its society id and the value
 * of getMandliName joined by a hyphen.
 */
package app.servicecall.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.event.Society;

import com.renvenix.vdcs.R;

import java.util.List;

/**
 * adapter for society list
 */
public class SocietyAdapter extends ArrayAdapter<Society> {
    private final Activity activity;
    private final List<Society> societies;

    public SocietyAdapter(Activity context, List<Society> societiesList) {
        super(context, R.layout.item_soc_list, societiesList);
        this.activity = context;
        this.societies = societiesList;
    }

    static class SocietyViewHolder {
        protected TextView societyNameView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new row is inflated only when no recycled view is given. Its SocietyViewHolder is
        // stored as the view tag, so recycled rows skip the tvSociety lookup.
        if (view == null) {
            LayoutInflater inflator = activity.getLayoutInflater();
            view = inflator.inflate(R.layout.item_soc_list, null);
            final SocietyViewHolder viewHolder = new SocietyViewHolder();
            viewHolder.societyNameView = (TextView) view.findViewById(R.id.tvSociety);
            view.setTag(viewHolder);
        }

        SocietyViewHolder holder = (SocietyViewHolder) view.getTag();
        // For example, id 12 and name X give "12-X".
        holder.societyNameView.setText(societies.get(position).getSocietyId() + "-" + societies.get(position).getMandliName());
        return view;
    }

}
