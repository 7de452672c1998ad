/*
 * Presents photo albums as rows showing the album title, its photo count and a cover thumbnail.
 * getView recycles rows through a ViewHolder tag. For each album it builds an image URL on the
 * Flickr static host from the album's farm, server, primary photo id and secret, and Glide
 * downloads that image into the row's ImageView.
 */
package com.dravenor.PDPublic.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravenor.PDPublic.Models.FlickrAlbum;
import com.dravenor.PDPublic.R;

import java.util.ArrayList;

public class PhotosAdapter extends BaseAdapter {

    private static final String LOG_TAG = PhotosAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private ArrayList<FlickrAlbum> albums;
    private Context context;

    public PhotosAdapter(Context context, ArrayList<FlickrAlbum> albums) {
        // The album list is kept by reference, so later changes by the caller appear on the next
        // getCount or getView call.
        this.albums = albums;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int i) {
        return albums.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids change when albums are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView;
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.cell_layout_photos, parent, false);
            holder.albumName = rowView.findViewById(R.id.albumName);
            holder.photosCount = rowView.findViewById(R.id.photosCount);
            holder.albumIcon = rowView.findViewById(R.id.albumIcon);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        holder.albumName.setText(albums.get(position).getTitle());
        // The count is followed by a fixed label, so 12 gives "12 Photos" and 1 gives "1 Photos".
        holder.photosCount.setText(albums.get(position).getPhotosCount() + " Photos");
        // The URL path is the farm, then the server, then the primary id and secret joined by an
        // underscore, then a fixed suffix and the .jpg extension. DiskCacheStrategy.ALL keeps
        // fetched images on disk, so scrolling back to an album can be served without downloading
        // the cover again.
        Glide.with(context).load("https://c1.staticflickr.com/" + albums.get(position).getFarm() + "/" +
                albums.get(position).getServer() + "/" + albums.get(position).getPrimary() + "_" + albums.get(position).getSecretID()
                + "_q" + ".jpg")
                .crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.albumIcon);

        return rowView;
    }


    class ViewHolder {

        TextView albumName;
        TextView photosCount;
        ImageView albumIcon;
        ImageButton openOccasion;
    }
}
