/*
 * Supplies alert rows to an Android list view, each showing an alert's title, its dated text and
 * an icon loaded from a URL with Glide. getView inflates a row only when the list view offers no
 * recycled one, keeps the row's child views in a ViewHolder stored as the row's tag, and then
 * binds the alert at the requested position.
 */
package com.dravenor.PDPublic.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravenor.PDPublic.Models.Alert;
import com.dravenor.PDPublic.R;

import java.util.ArrayList;

public class AlertAdapter extends BaseAdapter {

    private static final String LOG_TAG = AlertAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private ArrayList<Alert> alerts;
    private Context context;

    public AlertAdapter(Context context,ArrayList<Alert> alerts) {
        // The list is kept by reference, not copied, so changes the caller makes to it are seen on
        // the next getCount or getView call.
        this.alerts = alerts;
        inflater = LayoutInflater.from(context);
        this.context=context;
    }

    @Override
    public int getCount() {
        return alerts.size();
    }

    @Override
    public Object getItem(int i) {
        return alerts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes when items before it are
        // inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing parent with false gives the row the parent's layout params without attaching
            // it, since the list view adds the row itself.
            rowView = inflater.inflate(R.layout.cell_layout_alerts, parent, false);
            holder.alertTitle = rowView.findViewById(R.id.alertTitle);
            holder.alertDated = rowView.findViewById(R.id.alertDated);
            holder.alertIcon = rowView.findViewById(R.id.alertIcon);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }


        holder.alertTitle.setText(alerts.get(position).getTitle());
        holder.alertDated.setText(alerts.get(position).getDated());

        // Glide loads asynchronously into the recycled ImageView, and a new load into the same
        // view replaces the one started for the row's previous alert.
        Glide.with(context).load(alerts.get(position).getIconURL()).crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.alertIcon);


        return rowView;
    }

    class ViewHolder {
        TextView alertTitle;
        TextView alertDated;
        ImageView alertIcon;

    }
}
