/*
 * Renders news items as rows showing a heading, dated text and a description. getView inflates the
 * row layout only when no recycled view is given, and caches the three TextViews in a ViewHolder
 * tag. It sets all three from the item at the position on every call, so a recycled row never
 * keeps text from its previous item.
 */
package com.dravenor.PDPublic.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravenor.PDPublic.Models.News;
import com.dravenor.PDPublic.R;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {
    private static final String LOG_TAG = "NewsAdapter";
    private LayoutInflater inflater;
    private ArrayList<News> news;
    private Context context;

    public NewsAdapter(Context context, ArrayList<News> news) {
        // The list is kept by reference, so items the caller adds or removes are seen on the next
        // getCount or getView call.
        this.news = news;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public Object getItem(int i) {
        return news.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions and change when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView;
        if (convertView == null) {
            holder = new ViewHolder();
            // The parent is passed for layout params only, and false leaves attaching the row to
            // the list view.
            rowView = inflater.inflate(R.layout.cell_layout_news, parent, false);
            holder.newsHeading = rowView.findViewById(R.id.newsHeading);
            holder.newsDated = rowView.findViewById(R.id.newsDated);
            holder.newsDescription = rowView.findViewById(R.id.newsDescription);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }
        // All three texts are bound together so that a reused row is fully overwritten.
        holder.newsHeading.setText(news.get(position).getHeading());
        holder.newsDated.setText(news.get(position).getDated());
        holder.newsDescription.setText(news.get(position).getDescription());
        return rowView;
    }

    class ViewHolder {
        TextView newsHeading;
        TextView newsDescription;
        TextView newsDated;
        ImageButton imageButton;
    }
}
