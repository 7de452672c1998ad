/*
 * Feeds crime incidents to a sticky-header list view. Each row shows an icon, the incident title
 * and its block address, and rows are grouped under headers that hold the date part of the
 * occurrence date. The icon comes from the crimeCategory map, looked up by the incident's title.
 * getView and getHeaderView each reuse recycled views through their own holder type stored as the
 * view's tag. getHeaderId gives the grouping key that decides which rows share a header.
 */
package com.dravenor.PDPublic.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravenor.PDPublic.Models.Crime;
import com.dravenor.PDPublic.Models.CrimeMapsModel;
import com.dravenor.PDPublic.R;

import java.util.ArrayList;
import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CrimeMapsListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private static final String LOG_TAG = "CrimeMapsListAdapter";
    /**
     * Maps an incident title to its category entry, and getView reads only that entry's icon.
     */
    private HashMap<String, Crime> crimeCategory;
    private LayoutInflater inflater;
    private ArrayList<CrimeMapsModel> crimes;
    private Context context;

    public CrimeMapsListAdapter(Context context, ArrayList<CrimeMapsModel> crimes, HashMap<String, Crime> crimeCategory) {
        this.crimes = crimes;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.crimeCategory = crimeCategory;
    }

    @Override
    public int getCount() {
        return crimes.size();
    }

    @Override
    public Object getItem(int i) {
        return crimes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView;
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.cell_layout_crime_maps_list, parent, false);
            holder.crimeMapsIncidentIcon = rowView.findViewById(R.id.crimeMapsIncidentIcon);
            holder.crimeMapsIncidentType = rowView.findViewById(R.id.crimeMapsIncidentType);
            holder.crimeMapsIncidentLocation = rowView.findViewById(R.id.crimeMapsIncidentLocation);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        // Every title shown must be a key in crimeCategory, because the looked-up entry is used
        // without a check.
        Crime crime = crimeCategory.get(crimes.get(position).getTitle());
        holder.crimeMapsIncidentIcon.setImageBitmap(crime.getIcon());
        holder.crimeMapsIncidentType.setText(crimes.get(position).getTitle());
        holder.crimeMapsIncidentLocation.setText(crimes.get(position).getBlockAddress());

        return rowView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Header views are recycled apart from row views and carry a HeaderViewHolder tag, so the
        // cast below only ever meets header views.
        HeaderViewHolder holder;
        View rowView;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            rowView = inflater.inflate(R.layout.layout_sticky_header_crime_list, parent, false);
            holder.text = rowView.findViewById(R.id.text);
            rowView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
            rowView = convertView;
        }
        //header text is the date part of the occurrence date
        String headerText = "" + crimes.get(position).getDateOccurred().split(" ")[0];
        holder.text.setText(headerText);
        return rowView;
    }

    /**
     * The library shows one header for each run of consecutive rows with equal ids. For example,
     * values "X 10:00" and "X 14:30" both give the key "X" and sit under one header. The id must
     * come from the same text that getHeaderView displays, or headers and groups would disagree.
     */
    @Override
    public long getHeaderId(int position) {
        //items are grouped under headers by the date part of the occurrence date
        return ("" + crimes.get(position).getDateOccurred().split(" ")[0]).hashCode();
    }

    class ViewHolder {
        ImageView crimeMapsIncidentIcon;
        TextView crimeMapsIncidentType;
        TextView crimeMapsIncidentLocation;
    }

    class HeaderViewHolder {
        TextView text;
    }

}
