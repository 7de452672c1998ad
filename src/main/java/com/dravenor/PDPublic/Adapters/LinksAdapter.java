/*
 * Shows a list of links by title only, with one TextView per row. Rows are inflated once and then
 * recycled by the list view, with the TextView cached in a ViewHolder tag, so each getView call
 * only sets the title for the requested position.
 */
package com.dravenor.PDPublic.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravenor.PDPublic.Models.Link;
import com.dravenor.PDPublic.R;

import java.util.ArrayList;

public class LinksAdapter extends BaseAdapter {

    private static final String LOG_TAG = "LinksAdapter";
    private LayoutInflater inflater;
    private ArrayList<Link> links;
    private Context context;

    public LinksAdapter(Context context,ArrayList<Link> links) {
        // The list is held by reference, so changes to the caller's list are seen by later
        // getCount and getView calls.
        this.links = links;
        inflater = LayoutInflater.from(context);
        this.context=context;
    }

    @Override
    public int getCount() {
        return links.size();
    }

    @Override
    public Object getItem(int i) {
        return links.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so it is not stable when links are added or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView;
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.cell_layout_links, parent, false);
            holder.linkTitle = rowView.findViewById(R.id.linkTitle);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }


        // Setting the title on every call replaces the previous link's title in a recycled row.
        holder.linkTitle.setText(links.get(position).getTitle());

        return rowView;
    }

    class ViewHolder {
        TextView linkTitle;
    }
}
