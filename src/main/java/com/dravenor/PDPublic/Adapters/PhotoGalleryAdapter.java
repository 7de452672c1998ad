/*
 * Fills a RecyclerView grid with image thumbnails and turns touches on that grid into tap and
 * long-press callbacks. The adapter binds each Image's small URL into a ViewHolder's ImageView
 * through Glide. RecyclerTouchListener watches raw touch events with a GestureDetector, finds the
 * row under the finger, and hands that row and its adapter position to a ClickListener. The two
 * parts share no state; the caller attaches the listener to the same RecyclerView the adapter
 * serves.
 */
package com.dravenor.PDPublic.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravenor.PDPublic.Models.Image;
import com.dravenor.PDPublic.R;

import java.util.List;

public class PhotoGalleryAdapter extends RecyclerView.Adapter<PhotoGalleryAdapter.ViewHolder> {

    /**
     * The list is kept as passed in, not copied, so after any change to it the adapter must be
     * notified before the grid reflects it.
     */
    private List<Image> images;
    private Context context;

    public PhotoGalleryAdapter(Context context, List<Image> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself; the parent is
        // still passed so the layout's params are applied.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_thumbnail, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // thumbnail(0.5f) shows a half-size load first, then crossFade blends in the full image;
        // DiskCacheStrategy.ALL keeps both source and resized data on disk, so scrolling back
        // reuses them.
        Glide.with(context).load(images.get(position).getSmall())
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        ViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
        }
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    // Turns taps and long presses on the grid into ClickListener calls with the adapter position
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Hit-tests the touch point against the visible children; a tap on empty space
                    // finds no child and is dropped.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        // getChildAdapterPosition can be RecyclerView.NO_POSITION (-1) while the
                        // row is being removed or laid out, so listeners should check it before
                        // indexing.
                        clickListener.onClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            gestureDetector.onTouchEvent(e);
            // Returning false lets every event carry on to the RecyclerView, so scrolling still
            // works; the detector only watches, and onTouchEvent below is never reached through
            // this listener.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
