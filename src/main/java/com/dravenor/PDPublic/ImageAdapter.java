/*
 * Supplies the home grid's tiles from two parallel static arrays, holding one label and one icon
 * per position. getCount uses the label array's length. getView reuses a recycled cell when given
 * one, otherwise inflates the cell layout, and then sets the text and image for that position.
 * HomeActivity reads the label text set here back to decide where a tap leads.
 */
package com.dravenor.PDPublic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ImageAdapter extends BaseAdapter {
    private Context context;

    public ImageAdapter(Context context) {
        this.context = context;
    }

    /**
     * NAME and LOGO are parallel, so index i of each describes the same tile; both hold 24 entries
     * in matching order. A new tile needs an entry in both, and its label must match a key or case
     * in HomeActivity.openSelectedChoice.
     */
    static final String[] NAME = new String[]{"Alerts", "Crime Maps", "News", "Submit a Tip", "Directory",
            "Compliment Officer", "Police Station", "Most Wanted",  "Valley Crime Stoppers",
            "Sex Offenders", "Beat Corporal Contacts", "Vacation House Check", "Bike Registration",
            "Graffiti Removal", "Clovis Request", "Clovis Municipal Code", "Photos", "Facebook",
            "Twitter", "Instagram", "Videos", "Nextdoor", "Links", "Full Site"};

    static final Integer[] LOGO = new Integer[]{R.drawable.ic_alerts, R.drawable.ic_crimemaps, R.drawable.ic_news,
            R.drawable.ic_tipchat, R.drawable.ic_directory, R.drawable.ic_commendofficer, R.drawable.ic_map,
            R.drawable.ic_mostwanted, R.drawable.ic_valleycrimestoppers, R.drawable.ic_sexoffenders,
            R.drawable.ic_corporal_2, R.drawable.ic_vacationhousecheck, R.drawable.ic_bikeregistration,
            R.drawable.ic_graffiti_2, R.drawable.ic_gorequest, R.drawable.ic_clovismunicipalcode,
            R.drawable.ic_photos, R.drawable.ic_facebook, R.drawable.ic_twitter, R.drawable.ic_instagram,
            R.drawable.ic_youtube, R.drawable.ic_nextdoor, R.drawable.ic_links, R.drawable.ic_fullsite};

    @Override
    public int getCount() {
        // The count comes from NAME alone, so LOGO needs at least as many entries or getView would
        // index past its end.
        return NAME.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View child, ViewGroup parent) {
        // A recycled cell still shows an earlier position's content, so both the text and the
        // image are always overwritten below.
        if (child == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            child = inflater.inflate(R.layout.layout_home_cell, parent, false);
        }
        TextView tv = child.findViewById(R.id.grid_item_label);
        tv.setText(NAME[position]);
        ImageView i = child.findViewById(R.id.grid_item_image);
        i.setImageResource(LOGO[position]);

        return child;
    }
}
