package com.dravenor.PDPublic;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.DeptServer;

/** The department's stub server (one for the test JVM) and waiting for the app's background work. */
final class TestSupport {
    static DeptServer server;

    static DeptServer server() throws Exception {
        // each Robolectric sandbox (e.g. another GraphicsMode) has its own copy of this class; the JVM has one server
        if (server == null || System.getProperties().get("stubserver") != server) {
            restart(new File("stubs/server/data"));
        }
        return server;
    }

    /** Points the server at another data folder. */
    static DeptServer restart(File dataDir) throws Exception {
        Object running = System.getProperties().get("stubserver.stop");
        if (running != null) {
            ((Runnable) running).run();
        }
        DeptServer s = DeptServer.start(dataDir);
        System.getProperties().put("stubserver", s);
        System.getProperties().put("stubserver.stop", (Runnable) s::stop);
        return server = s;
    }

    /** Runs the main looper until the condition holds (AsyncTasks, Volley and Glide work on real threads). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    /** Taps the home tile with this label as the grid reports it; returns the intent it started, or null. */
    static Intent tapTile(HomeActivity home, String label) {
        GridView grid = home.findViewById(R.id.gridView1);
        int position = Arrays.asList(ImageAdapter.NAME).indexOf(label);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Whether a view under root shows this text (a snackbar, a row). */
    static boolean showsText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
