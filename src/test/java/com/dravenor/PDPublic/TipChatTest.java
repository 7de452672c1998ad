/*
 * Robolectric tests of the tip chat screen against the JVM-wide stub server from TestSupport. Each
 * test seeds a tip and its messages through the server's api, opens TipMessagingActivity with the
 * tip's id in the "chat-id" extra, and waits until the list holds the expected number of rows. It
 * then reads rows back as short strings and checks them against what the server stored. Image
 * cases write JPEGs with an EXIF orientation, feed them in through the photo dialog's picker or
 * camera result, and decode the base64 the server received to check the sent size. The server and
 * TipMessagingActivity.chatID are static, so state carries between tests.
 */
package com.dravenor.PDPublic;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravenor.PDPublic.Helpers.Custom;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Native graphics make Bitmap encoding and decoding work on real pixels, so the widths and heights
 * read back from JPEGs and base64 data are real sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TipChatTest {

    /** The device's media scan that Android runs on a file:// EXTRA_OUTPUT (target SDK < 30); keeps the Uri. */
    @Implements(MediaStore.class)
    public static class MediaScan {
        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            return Uri.fromFile(file);
        }
    }

    /** A tip holding these messages (sender, text, image data). */
    private static String tip(String... m) throws Exception {
        // One map is reused for every call: the submit call sends only whatToDo, and each later
        // triple overwrites sender, messageText and messageData before it is posted.
        Map<String, String> f = new HashMap<>();
        f.put("whatToDo", "PubAppSubmitNewTip");
        String id = new JSONObject(TestSupport.server().api(f)).getString("guid");
        f.put("whatToDo", "PubAppAddTipMessage");
        f.put("tipID", id);
        String[] k = {"sender", "messageText", "messageData"};
        for (int i = 0; i < m.length; i++) {
            f.put(k[i % 3], m[i]);
            if (i % 3 == 2) TestSupport.server().api(f);
        }
        return id;
    }

    private static TipMessagingActivity chat(String id, int rows) throws Exception {
        // Starts the server before the activity, whose setup loads the chat from it.
        TestSupport.server();
        TipMessagingActivity a = Robolectric.buildActivity(TipMessagingActivity.class,
                new Intent().putExtra("chat-id", id)).setup().get();
        // Waits for an exact row count; a wrong count fails only after TestSupport's 15-second
        // limit.
        TestSupport.waitFor(() -> list(a).getCount() == rows);
        return a;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.messagingList);
    }

    /** A row as "side text date": side R or L (gravity of right/left layout); an image row shows its picture's size. */
    private static String row(Activity a, int i) {
        View r = list(a).getAdapter().getView(i, null, list(a));
        TextView t = r.findViewById(R.id.messageText);
        // Masking with HORIZONTAL_GRAVITY_MASK drops the vertical gravity bits, so only the side
        // is compared. Image rows have no messageText view, so t is null there and the picture's
        // size stands in, giving for example "R 40x20 " plus the date.
        return ((((LinearLayout) r).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? "R " : "L ")
                + (t != null ? t.getText() : size(((ImageView) r.findViewById(R.id.messageImage)).getDrawable()))
                + " " + ((TextView) r.findViewById(R.id.messageDated)).getText();
    }

    private static String size(Object image) {
        // The image view may hold a bare Bitmap or a BitmapDrawable; any other drawable fails the
        // cast.
        Bitmap b = image instanceof Bitmap ? (Bitmap) image : ((BitmapDrawable) image).getBitmap();
        return b.getWidth() + "x" + b.getHeight();
    }

    private static File jpeg(File f, int w, int h, String orientation) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The bitmap is blank; only its size matters.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(f.getPath());
        // Orientation uses EXIF values: "1" means upright, and "6" means the picture must be
        // turned 90 degrees clockwise to display.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
        return f;
    }

    private static void addPhoto(Activity a, int item) {
        a.findViewById(R.id.addNewImage).performClick();
        // Item 0 of the photo dialog is the camera path, which asks for CAMERA, and item 1 is the
        // library.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** "Choose from Library"; the picker gives back this file. */
    private static void pick(Activity a, File f) {
        addPhoto(a, 1);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        // The picker's result carries the file's Uri as its data, as a gallery pick would.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    private static Map<String, Object> msg(String id, int i) throws Exception {
        return TestSupport.server().getMessages(id).get(i);
    }

    private static String sentSize(String id, int i) throws Exception {
        // Decodes the base64 image the server stored, so the size is what the app sent rather than
        // what it shows.
        return size(Custom.convertBase64ToBitmap((String) msg(id, i).get("MessageData")));
    }

    /** Whether a new row shows this with the date now or at the given earlier time. */
    private static void assertNewRow(TipMessagingActivity a, int i, String shows, String before) {
        String r = row(a, i);
        // The date is read before the send and again now; accepting either keeps the test passing
        // when the formatted time changes in between.
        assertTrue(r, r.equals(shows + " " + before) || r.equals(shows + " " + a.getFormattedDate()));
    }

    private static String jpeg64() {
        // A blank 40x20 image encoded at quality 90; seeded image messages use it, and the tests
        // expect "40x20" back.
        return Custom.convertBitmapToBase64(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), 90);
    }

    @Test
    public void chatListsSendsTextAndSendsAPickedImage() throws Exception {
        // Three triples: a citizen text, an officer text and a citizen image with empty text.
        // Citizen rows sit on the right and officer rows on the left.
        String id = tip("citizen", "I saw a car", "", "officer", "Which street?", "", "citizen", "", jpeg64());
        TipMessagingActivity a = chat(id, 3);
        assertEquals("R I saw a car " + msg(id, 0).get("MessageDateTime"), row(a, 0));
        assertEquals("L Which street? " + msg(id, 1).get("MessageDateTime"), row(a, 1));
        assertEquals("R 40x20 " + msg(id, 2).get("MessageDateTime"), row(a, 2));

        TextView box = a.findViewById(R.id.writeMessageBox);
        // A blank message is not sent: after the next send the server holds exactly four messages,
        // not five.
        box.setText("  ");
        a.findViewById(R.id.sendMessage).performClick();
        box.setText(" Main street ");
        String before = a.getFormattedDate();
        a.findViewById(R.id.sendMessage).performClick();
        TestSupport.waitFor(() -> list(a).getCount() == 4);
        assertEquals(4, TestSupport.server().getMessages(id).size());
        // The stored text is trimmed, and the box is emptied after a send.
        assertEquals("Main street", msg(id, 3).get("MessageText"));
        assertNewRow(a, 3, "R Main street", before);
        assertEquals("", box.getText().toString());

        // 1600x1000 with EXIF "turned 90": scaled to about 1.024 MP (1280x800), then turned
        before = a.getFormattedDate();
        // Each side is multiplied by 0.8 (1600 to 1280, 1000 to 800), and the orientation value
        // "6" is what swaps width and height.
        pick(a, jpeg(new File(a.getCacheDir(), "pick.jpg"), 1600, 1000, "6"));
        TestSupport.waitFor(() -> list(a).getCount() == 5);
        assertEquals("800x1280", sentSize(id, 4));
        assertNewRow(a, 4, "R 800x1280", before);
    }

    @Test
    public void refusedMessagesAndImagesShowSnackbars() throws Exception {
        // The server knows no tip with this id, so the chat opens empty and each send is refused.
        TipMessagingActivity a = chat("no-such-tip", 0);
        View root = a.findViewById(R.id.tipMessagingCoordinatorLayout);
        ((TextView) a.findViewById(R.id.writeMessageBox)).setText("hello");
        a.findViewById(R.id.sendMessage).performClick();
        TestSupport.waitFor(() -> TestSupport.showsText(root, "Message not send please try again"));

        pick(a, jpeg(new File(a.getCacheDir(), "small.jpg"), 30, 60, "1"));
        TestSupport.waitFor(() -> TestSupport.showsText(root, "Image not send please try again"));
        // Refused sends add no row to the list.
        assertEquals(0, list(a).getCount());
    }

    @Test
    @Config(shadows = MediaScan.class)
    public void takePhotoAsksCameraThenStorageAndSendsTheCapture() throws Exception {
        // A tip with no messages, so the chat starts with zero rows.
        String id = tip();
        TipMessagingActivity a = chat(id, 0);
        ShadowActivity sa = shadowOf(a);
        addPhoto(a, 0);
        // Camera permission is asked first; storage is asked only after the camera result reports
        // a grant.
        assertEquals(CAMERA, sa.getLastRequestedPermission().requestedPermissions[0]);
        // Granting in the shadow app and passing grant result 0 (PERMISSION_GRANTED) keep the
        // app's own permission checks and the callback in agreement; the request code is read back
        // from the last request so it matches.
        shadowOf(a.getApplication()).grantPermissions(CAMERA);
        a.onRequestPermissionsResult(sa.getLastRequestedPermission().requestCode, null, new int[]{0});
        assertEquals(WRITE_EXTERNAL_STORAGE, sa.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(a.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(sa.getLastRequestedPermission().requestCode, null, new int[]{0});

        Intent camera = sa.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture is written where EXTRA_OUTPUT points, and the result carries no data, as a
        // camera writing straight to that file returns.
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 30, 60, "1");
        sa.receiveResult(camera, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> list(a).getCount() == 1);
        // A 30x60 upright capture is sent at its own size and unturned.
        assertEquals("30x60", sentSize(id, 0));
    }

    @Test
    public void imageOpensFullScreenAndBackReturnsToTheChatAndTips() throws Exception {
        String id = tip("citizen", "", jpeg64());
        TipMessagingActivity a = chat(id, 1);
        // Tapping an image row opens the full-screen viewer for a result.
        list(a).getAdapter().getView(0, null, list(a)).findViewById(R.id.messageImage).performClick();
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        ImageFullScreenActivity full = Robolectric.buildActivity(ImageFullScreenActivity.class, open).setup().get();
        assertEquals("40x20", size(((ImageView) full.findViewById(R.id.imageFullScreen)).getDrawable()));

        full.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
        // chatID is static, so another chat can change it while the viewer is open; the result
        // must bring back this chat's id.
        TipMessagingActivity.chatID = "other"; // another chat opened meanwhile
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, shadowOf(full).getResultIntent());
        assertEquals(id, TipMessagingActivity.chatID);

        a.onBackPressed();
        // Back from the chat starts the tips home with FLAG_ACTIVITY_CLEAR_TOP set.
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(TipHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
