/*
 * Drives a full app start under Robolectric so its output can be looked at by hand, not asserted.
 * The test starts the stub server, lets the splash screen hand over to the home activity, and
 * waits until the home screen no longer reports a pending token registration. It then prints each
 * grid tile's label and renders the window into a PNG.
 */
package com.dravenor.PDPublic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): launches SplashActivity under Robolectric with the department's stub
 * server running, prints the labels of the home tiles and saves a screenshot to target/home.png.
 * The test run leaves it out (see the pom's test.excludes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // checkForNewFireBaseID turns false once the token is stored (HomeTest checks the same),
        // so the tiles and screenshot come from a settled home screen.
        TestSupport.waitFor(() -> !home.checkForNewFireBaseID());

        GridView grid = home.findViewById(R.id.gridView1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh tile for every position, so
            // labels of tiles not laid out on screen are printed too.
            View tile = grid.getAdapter().getView(i, null, grid);
            System.out.println(((TextView) tile.findViewById(R.id.grid_item_label)).getText());
        }

        View screen = home.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the decor view onto a Canvas backed by the bitmap gives real pixels only because
        // the class runs in NATIVE graphics mode.
        screen.draw(new Canvas(shot));
        File png = new File("target/home.png");
        // FileOutputStream throws if the target directory does not exist; try-with-resources
        // closes the stream even when compress fails.
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the home screen: " + png.getAbsolutePath());
    }
}
