/*
 * Checks the photo flow: the album list with cover images and counts, the two-column gallery for a
 * tapped album, and the slideshow opened at the tapped photo. Glide loads images asynchronously,
 * so the tests wait for each drawable before they read it. A second test checks that a failed
 * album request leaves an empty gallery and closes the progress dialog. One stub server is started
 * for the whole class.
 */
package com.dravenor.PDPublic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.server();
    }

    /** Waits for Glide to fill the album's cover and gives the colour in its middle (the photos are plain colours). */
    private static int cover(View row) throws Exception {
        ImageView view = row.findViewById(R.id.albumIcon);
        TestSupport.waitFor(() -> view.getDrawable() != null);
        // The cast assumes Glide filled the ImageView with a GlideBitmapDrawable; the centre pixel
        // is read because it comes from the photo itself.
        Bitmap b = ((GlideBitmapDrawable) view.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void albumsThenGalleryThenSlideshowAtTheTappedPhoto() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class,
                TestSupport.tapTile(home, "Photos")).setup().get();
        ListView albums = photos.findViewById(R.id.occasionList);
        // The albums arrive asynchronously; two rows mean the album list has been loaded.
        TestSupport.waitFor(() -> albums.getAdapter().getCount() == 2);
        View first = albums.getAdapter().getView(0, null, albums);
        View second = albums.getAdapter().getView(1, null, albums);
        assertEquals("Community Day 2020", text(first, R.id.albumName));
        assertEquals("3 Photos", text(first, R.id.photosCount));
        assertEquals("Academy Graduation", text(second, R.id.albumName));
        assertEquals("5 Photos", text(second, R.id.photosCount));
        // The covers are compared as packed ARGB ints against the stub photos' colours.
        assertEquals(0xffc1392b, cover(first));
        assertEquals(0xfff1c40f, cover(second));

        albums.performItemClick(second, 1, 1);
        Intent open = shadowOf(photos).getNextStartedActivity();
        assertEquals(PhotosGalleryActivity.class.getName(), open.getComponent().getClassName());
        // The gallery receives the tapped album's id as the "album-id" extra.
        assertEquals("72157700000000002", open.getStringExtra("album-id"));
        PhotosGalleryActivity gallery = Robolectric.buildActivity(PhotosGalleryActivity.class, open).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        // Five laid-out children mean every photo of the second album is in the grid.
        TestSupport.waitFor(() -> grid.getChildCount() == 5);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Two columns: items 0 and 1 share a top edge, and item 2 starts a lower row in the first
        // column.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        assertTrue(grid.getChildAt(2).getTop() > grid.getChildAt(0).getTop());
        assertEquals(grid.getChildAt(0).getLeft(), grid.getChildAt(2).getLeft());
        // All thumbnails are waited for before the dialog check, so it runs only after loading has
        // finished.
        for (int i = 0; i < 5; i++) {
            ImageView thumb = grid.getChildAt(i).findViewById(R.id.thumbnail);
            TestSupport.waitFor(() -> thumb.getDrawable() != null);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        View third = grid.getChildAt(2);
        // The tap is a down/up touch pair at the centre of the third tile, sent through the
        // RecyclerView, which has no item click of its own.
        float x = third.getLeft() + third.getWidth() / 2f, y = third.getTop() + third.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The slideshow is added as a fragment tagged "slideshow" and is shown as a dialog.
        TestSupport.waitFor(() -> gallery.getSupportFragmentManager().findFragmentByTag("slideshow") != null);
        ImageSliderActivity slider = (ImageSliderActivity) gallery.getSupportFragmentManager().findFragmentByTag("slideshow");
        assertTrue(slider.getDialog().isShowing());
        View slides = slider.getView();
        ViewPager pager = slides.findViewById(R.id.viewpager);
        // The pager opens at the tapped index 2, and the label counts from one, giving "3 of 5".
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3 of 5", text(slides, R.id.lbl_count));
        assertEquals("Families", text(slides, R.id.title));
        // Changing the page updates both the count label and the title.
        pager.setCurrentItem(3);
        assertEquals("4 of 5", text(slides, R.id.lbl_count));
        assertEquals("Chief's address", text(slides, R.id.title));
    }

    @Test
    public void aFailedAlbumRequestLeavesAnEmptyGalleryAndClosesItsDialog() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotosGalleryActivity.class);
        // "404" is an album id whose request fails on the stub server.
        open.putExtra("album-id", "404");
        PhotosGalleryActivity gallery = Robolectric.buildActivity(PhotosGalleryActivity.class, open).setup().get();
        // The dialog is taken right after setup so the wait below watches this gallery's own
        // progress dialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> shadowOf(progress).hasBeenDismissed());
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        // The adapter exists but holds no items, so the grid has no children.
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(0, grid.getChildCount());
    }
}
