/*
 * Lists tip conversations, one row each, showing the category, the submitted and updated times, a
 * category icon, and an unread marker with a shaded background. getView reuses rows through a
 * ViewHolder tag and rebinds every field for the item at each position, including the marker's
 * visibility and the background colour.
 */
package com.dravenor.PDPublic.Adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravenor.PDPublic.Helpers.Custom;
import com.dravenor.PDPublic.Models.TipHomeModel;
import com.dravenor.PDPublic.R;

import java.util.ArrayList;

public class TipHomeAdapter extends BaseAdapter {
    private static final String LOG_TAG = "TipHomeAdapter";
    private LayoutInflater inflater;
    private ArrayList<TipHomeModel> messages;
    private Context context;

    public TipHomeAdapter(Context context, ArrayList<TipHomeModel> messages) {
        // The list is held by reference, so changes the caller makes to it are seen on the next
        // getCount or getView call.
        this.messages = messages;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they are not stable when conversations are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView;
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.cell_layout_tip_home, parent, false);
            holder.messageTo = rowView.findViewById(R.id.messageTo);
            holder.submitMessageDate = rowView.findViewById(R.id.submitMessageDate);
            holder.lastUpdatedDate = rowView.findViewById(R.id.lastUpdatedDate);
            holder.messageIcon = rowView.findViewById(R.id.messageIcon);
            holder.messageUnread = rowView.findViewById(R.id.messageUnread);
            holder.tipHomeCellLayout = rowView.findViewById(R.id.tipHomeCellLayout);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        holder.messageTo.setText(messages.get(position).getCategory());
        // Both times are shown as the model returns them, with only a fixed label in front.
        holder.submitMessageDate.setText("Submitted: " + messages.get(position).getSubmitDateTime());
        holder.lastUpdatedDate.setText("Updated: " + messages.get(position).getModifiedDateTime());
        // The icon is picked from the same category string that is shown as messageTo.
        holder.messageIcon.setImageDrawable(Custom.getTipIcon(context, messages.get(position).getCategory()));
        // Both branches set visibility and background because a recycled row keeps the state of
        // the row it last showed; without the else branch, a read item could appear unread.
        // INVISIBLE keeps the marker's space, so the row layout does not shift between the two
        // states.
        if (messages.get(position).isUnreadMessage()) {
            holder.messageUnread.setVisibility(View.VISIBLE);
            holder.tipHomeCellLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.lightGray));

        } else {
            holder.messageUnread.setVisibility(View.INVISIBLE);
            holder.tipHomeCellLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        }
        return rowView;
    }

    class ViewHolder {
        TextView messageTo;
        TextView submitMessageDate;
        TextView lastUpdatedDate;
        ImageView messageIcon;
        ImageView messageUnread;
        RelativeLayout tipHomeCellLayout;
    }
}
