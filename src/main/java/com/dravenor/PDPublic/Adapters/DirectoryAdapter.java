/*
 * Lists directory contacts in an Android list view, one row per entry showing its name and contact
 * number. getView inflates a row only when the list view offers no recycled one, and keeps the two
 * TextViews in a ViewHolder tag so that rebinding a recycled row skips the view lookups.
 */
package com.dravenor.PDPublic.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravenor.PDPublic.Models.Directory;
import com.dravenor.PDPublic.R;

import java.util.ArrayList;

public class DirectoryAdapter extends BaseAdapter {

    private static final String LOG_TAG = DirectoryAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private ArrayList<Directory> contacts;
    private Context context;

    public DirectoryAdapter(Context context,ArrayList<Directory> contacts) {
        // The list is held by reference, so edits to the caller's list show on the next getCount
        // or getView call.
        this.contacts = contacts;
        inflater = LayoutInflater.from(context);
        this.context=context;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they shift when entries are added or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView;
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.cell_layout_directory, parent, false);
            holder.contactName = rowView.findViewById(R.id.contactName);
            holder.contactNumber = rowView.findViewById(R.id.contactNumber);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        // Both fields are set on every call, which overwrites whatever a recycled row showed
        // before.
        holder.contactName.setText(contacts.get(position).getName());
        holder.contactNumber.setText(contacts.get(position).getContact());

        return rowView;
    }

    class ViewHolder {
        TextView contactName;
        TextView contactNumber;
    }
}
