/*
 * Static helpers used across the app: network and keyboard checks, snackbar and dialog messages,
 * an HTTP pipeline, tip-category icons, and bitmap storage and conversion. For HTTP, a caller
 * opens a connection with getNewConnection, builds a form body with buildQuery, writes it with
 * flushDataToServer, then reads the reply text with readingInputStream, in that order. The bitmap
 * helpers come in pairs: saveToInternalStorage with loadImageFromStorage, and
 * convertBitmapToBase64 with convertBase64ToBitmap. No method keeps state between calls.
 */
package com.dravenor.PDPublic.Helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dravenor.PDPublic.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.w3c.dom.Element;

public class Custom {

    private static final String LOG_TAG = "Custom";

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, which counts as offline;
        // a network that exists but is still connecting also gives false.
        return info != null && info.isConnected();
    }

    public static void showSimpleSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static HttpURLConnection getNewConnection(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // Allows 15 seconds to connect and 30 to read; past either limit, calls throw
        // SocketTimeoutException. openConnection does not connect yet, so the method and timeouts
        // can still be set here.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    // Form-encoded body "k=v&k2=v2"; a missing (null) value is sent empty
    public static String buildQuery(HttpURLConnection connection, String[][] pairs) throws IOException {
        StringBuilder query = new StringBuilder();
        // Example: {{"name","A B"},{"email",null}} gives "name=A+B&email=". Each pair needs at
        // least two entries and a non-null key, since URLEncoder throws on null. Entries past the
        // second are ignored, and an empty array gives "".
        for (String[] pair : pairs) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
        }
        return query.toString();
    }

    // Writes the body only when there is one, so a GET stays a GET
    public static HttpURLConnection flushDataToServer(HttpURLConnection connection, String body) throws IOException {
        if (body != null && !body.isEmpty()) {
            // setDoOutput must come before getOutputStream, which otherwise throws
            // ProtocolException.
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            // The body goes out by the time the caller reads the response code or stream.
            os.close();
        }
        return connection;
    }

    public static String readingInputStream(InputStream stream, String start) throws IOException {
        // The result begins with start, so a caller can prefix text. Chunks of up to 4096 chars
        // are appended until end of stream, and closing the reader also closes the stream that was
        // passed in.
        StringBuilder sb = new StringBuilder(start);
        InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[4096];
        int n;
        while ((n = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, n);
        }
        reader.close();
        return sb.toString();
    }

    public static String getCharacterDataFromElement(Element e) {
        // A missing element becomes the empty string instead of null.
        return e == null ? "" : e.getTextContent();
    }

    public static void showMessageDialog(String title, String message, Context context, Constants.ALERT_TYPES type) {
        // The null listener on OK still dismisses the dialog, because builder buttons close it by
        // default.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static boolean isValidEmail(CharSequence text) {
        // Null or empty text is rejected before the pattern runs.
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static Drawable getTipIcon(Context context, String category) {
        int id;
        // category must not be null, because switching on a null String throws
        // NullPointerException. Matching is exact and case-sensitive, so "drugs" falls through to
        // the default chat icon.
        switch (category) {
            case "Animal Abuse":
                id = R.drawable.ic_tip_animal_abuse;
                break;
            case "Child Abuse":
                id = R.drawable.ic_tip_child_abuse;
                break;
            case "Drugs":
                id = R.drawable.ic_tip_drugs;
                break;
            case "Fugitive":
                id = R.drawable.ic_tip_fugitive;
                break;
            case "Graffiti":
                id = R.drawable.ic_tip_graffiti;
                break;
            case "Other":
                id = R.drawable.ic_tip_other;
                break;
            case "Sex Offenders":
                id = R.drawable.ic_tip_sex_offenders;
                break;
            case "Suggestion":
                id = R.drawable.ic_tip_suggestion;
                break;
            case "Suspicious Activity":
                id = R.drawable.ic_tip_suspicious_activity;
                break;
            case "Traffic":
                id = R.drawable.ic_tip_traffic;
                break;
            case "Weapons":
                id = R.drawable.ic_tip_weapons;
                break;
            default:
                id = R.drawable.ic_tipchat;
        }
        return ContextCompat.getDrawable(context, id);
    }

    // Writes the bitmap into the app's private imageDir; returns the file's path
    public static String saveToInternalStorage(Context context, Bitmap bitmap) {
        // getDir creates imageDir if it does not exist yet.
        File dir = new ContextWrapper(context.getApplicationContext()).getDir("imageDir", Context.MODE_PRIVATE);
        // The fixed name means each save overwrites the previous image.
        File file = new File(dir, "image.png");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            // Errors are only logged; the path is returned either way.
            Log.e(LOG_TAG, "Exception while saving image", e);
        }
        return file.getAbsolutePath();
    }

    public static Bitmap loadImageFromStorage(String path) {
        // Gives null if the file is missing or is not a decodable image.
        return BitmapFactory.decodeFile(path);
    }

    public static int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath) throws IOException {
        ExifInterface exif = new ExifInterface(imagePath);
        // A missing orientation tag reads as NORMAL and yields 0; mirrored and other values also
        // yield 0.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            default:
                return 0;
        }
    }

    public static String convertBitmapToBase64(Bitmap bitmap, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // quality runs from 0 to 100; JPEG drops any alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // NO_WRAP keeps the output on one line, without a newline every 76 characters.
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap convertBase64ToBitmap(String base64) {
        // DEFAULT also accepts wrapped input. Malformed Base64 throws IllegalArgumentException,
        // and bytes that are not an image give null.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static String getRealPathFromURI(Uri uri, Activity activity) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        // Only the first row is read, because one image URI is expected to match one row.
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    public static void hideSoftKeyboard(Activity activity) {
        // With no focused view there is no window token to pass, so nothing is done.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
