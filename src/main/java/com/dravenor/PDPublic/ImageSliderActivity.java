/*
 * Shows images full screen in a swipeable pager inside a dialog fragment, with a counter and the
 * current image's name. onCreateView reads the image list and start position from the arguments
 * and attaches SliderPagerAdapter. It then jumps to the start page and keeps the labels in step
 * with every page change. The adapter inflates one page per position it is asked for and loads
 * that image's large URL with Glide.
 */
package com.dravenor.PDPublic;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravenor.PDPublic.Models.Image;

import java.util.ArrayList;

// Full-screen slideshow of the arguments' "images", opened at "position"
public class ImageSliderActivity extends DialogFragment {

    private ArrayList<Image> images;
    private TextView lblCount, lblTitle;

    public static ImageSliderActivity newInstance() {
        return new ImageSliderActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen black theme with no title bar, set in onCreate so it is in place before the
        // dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image_slider, container, false);
        ViewPager viewPager = v.findViewById(R.id.viewpager);
        lblCount = v.findViewById(R.id.lbl_count);
        lblTitle = v.findViewById(R.id.title);

        // The arguments must hold "images" as a serializable ArrayList of Image, or the cast and
        // later calls fail; a missing "position" reads as 0.
        images = (ArrayList<Image>) getArguments().getSerializable("images");
        int position = getArguments().getInt("position");

        viewPager.setAdapter(new SliderPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                displayMetaInfo(position);
            }
        });
        // false jumps to the page without a scroll animation.
        viewPager.setCurrentItem(position, false);
        // Called directly because onPageSelected fires only when the page changes, so opening at
        // position 0 would otherwise leave the labels empty.
        displayMetaInfo(position);
        return v;
    }

    private void displayMetaInfo(int position) {
        // Labels are 1-based: position 2 of five images shows "3 of 5".
        lblCount.setText((position + 1) + " of " + images.size());
        lblTitle.setText(images.get(position).getName());
    }

    class SliderPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Not attached during inflation, because the pager expects instantiateItem to add the
            // page itself, as done below.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.image_fullscreen_preview, container, false);
            ImageView imageView = view.findViewById(R.id.image_preview);
            Glide.with(ImageSliderActivity.this).load(images.get(position).getLarge())
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
            container.addView(view);
            // The page view doubles as its key object; isViewFromObject matches it by identity,
            // and destroyItem removes it.
            return view;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
