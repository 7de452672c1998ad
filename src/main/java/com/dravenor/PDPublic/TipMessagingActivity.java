/*
 * Shows the message thread of one tip and lets the citizen add text or photo messages to it. Three
 * AsyncTask subclasses run the network calls off the main thread. The loader fetches the whole
 * thread and replaces the shared messages list. The two senders each post one message and, when
 * the server answers exactly "Success", append a local copy to that list, which the adapter
 * displays. Photos come from the camera, after camera and storage permission checks, or from a
 * picker; both are shrunk to about 1.024 megapixels, rotated and sent as base64, and the static
 * chatID names the tip in every request.
 */
package com.dravenor.PDPublic;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravenor.PDPublic.Adapters.TipMessagingAdapter;
import com.dravenor.PDPublic.Helpers.Constants;
import com.dravenor.PDPublic.Helpers.Custom;
import com.dravenor.PDPublic.Models.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class TipMessagingActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String LOG_TAG = TipMessagingActivity.class.getSimpleName();

    Toolbar toolbar;
    private CoordinatorLayout tipMessagingCoordinatorLayout;

    private ListView messagingList;
    private TipMessagingAdapter messagingAdapter;

    /**
     * Backing list shared with messagingAdapter; each change here is followed by
     * notifyDataSetChanged, and every such change happens in an onPostExecute path, which runs on
     * the main thread.
     */
    private ArrayList<Message> messages = new ArrayList<>();
    private boolean isMessageText = false;

    private EditText writeMessageBox;
    private RelativeLayout writeMessageLayout;

    private ProgressDialog loadMessagesDialog;
    private ProgressDialog addMessageDialog;
    private ProgressDialog addImageDialog;

    private TipMessagingAsyncTask tipMessagingAsyncTask;

    private ImageButton openCamera;
    /**
     * Used both as the camera permission request code and as the camera activity request code; the
     * two come back through different callbacks, so they do not clash.
     */
    private final int REQUEST_CAMERA = 0;
    private final int SELECT_FILE = 1;
    /**
     * Request code checked in onActivityResult; when a result with this code is OK, chatID is
     * replaced by the returned "chat-id" extra.
     */
    public static int FULLSCREEN = 3;
    Uri imageUri;
    SharedPreferences preferences;

    /**
     * Static, so the value is shared by all instances and outlives this one; set from the intent
     * in onCreate and possibly replaced in onActivityResult.
     */
    public static String chatID;

    /**
     * Carries the base64 image from uploadImageToServer on the background thread to
     * readUploadImageResponse on the main thread, so the displayed copy matches what was sent; it
     * is cleared after a successful add.
     */
    private String tempMessageData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_messaging);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.tipMessagingCoordinatorLayout = findViewById(R.id.tipMessagingCoordinatorLayout);
        // Falls back to an empty string when the extra is absent, which makes every request method
        // return "" without contacting the server.
        chatID = getIntent().getExtras().getString("chat-id", "");

        this.addMessageDialog = new ProgressDialog(this);
        this.addMessageDialog.setMessage("Please wait");

        this.addImageDialog = new ProgressDialog(this);
        this.addImageDialog.setMessage("Please wait");

        this.loadMessagesDialog = new ProgressDialog(this);
        this.loadMessagesDialog.setMessage("Loading messages");

        // Started before the views are looked up; onPostExecute runs later on the main thread,
        // after onCreate has returned, so the adapter exists by then.
        tipMessagingAsyncTask = new TipMessagingAsyncTask();
        tipMessagingAsyncTask.execute();

        messagingList = findViewById(R.id.messagingList);
        writeMessageBox = findViewById(R.id.writeMessageBox);
        writeMessageLayout = findViewById(R.id.writeMessageLayout);
        openCamera = findViewById(R.id.addNewImage);
        openCamera.setOnClickListener(this);

        messagingAdapter = new TipMessagingAdapter(this, this.messages);
        messagingList.setAdapter(messagingAdapter);

        setupUI();
        // cameraIntent needs preferences; that method is reached only through user clicks, after
        // onCreate has finished.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);

    }

    @Override
    public void onBackPressed() {
        // Does not call super, so this activity is not finished directly; TipHomeActivity is
        // started with CLEAR_TOP instead, which removes activities above an existing instance of
        // it.
        Intent intent = new Intent(TipMessagingActivity.this, TipHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.addNewImage) {
            clickImageOptions();
        }
    }

    /**
     * First step of the camera path: camera permission, then write permission, then the capture
     * intent. When the permission is missing, the request result re-enters this method through
     * onRequestPermissionsResult.
     */
    public void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            checkWritePermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA: {
                // On a grant the check runs again, now passes and moves on to the storage check;
                // on a denial or an empty result array only a toast is shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkCameraPermission();
                } else {
                    Toast.makeText(this, "Please provide application permission to capture photo.", Toast.LENGTH_LONG).show();
                }
            }
            break;
            // Request code 2 is the one used by checkWritePermission.
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkWritePermission();
                } else {
                    Toast.makeText(this, "Please provide application permission to access External Storage.", Toast.LENGTH_LONG).show();
                }
            }
            break;
        }
    }

    public void clickImageOptions() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Matching on the label text means that renaming an item also requires changing
                // its branch here.
                if (items[item].equals("Take Photo")) {
                    checkCameraPermission();
                } else if (items[item].equals("Choose from Library")) {
                    galleryIntent();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    private void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The photo always goes to the same file at the top of external storage, so each capture
        // overwrites the previous one.
        File file = new File(Environment.getExternalStorageDirectory(), "POST_IMAGE.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        this.imageUri = Uri.fromFile(file);

        // The path is read back from preferences in onCaptureImageResult, not from the imageUri
        // field; commit writes synchronously, so the value is stored before the camera starts.
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("image-path", imageUri.getPath());
        edit.commit();

        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void checkWritePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            cameraIntent();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                onSelectFromGalleryResult(data);
            } else if (requestCode == REQUEST_CAMERA) {
                onCaptureImageResult(data);
            } else if (requestCode == FULLSCREEN) {
                TipMessagingActivity.chatID = data.getStringExtra("chat-id");
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void onCaptureImageResult(Intent data) {
        try {
            // The result intent is not used; the photo is read from the file whose path was stored
            // before the camera started.
            imageUri = Uri.parse(preferences.getString("image-path", ""));
            getContentResolver().notifyChange(imageUri, null);
            Bitmap b = getBitmap(imageUri.getPath());
            if (null == b) {
                Toast.makeText(this, "Error while capturing Image", Toast.LENGTH_LONG).show();
                return;
            }
            addNewImage(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the file at path in two passes: the first reads only the dimensions, the second
     * decodes the pixels. Large images are downscaled to about 1,024,000 pixels with the same
     * aspect ratio, then rotated by the angle from Custom.getCameraPhotoOrientation. Returns null
     * on IOException.
     */
    private Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        Uri uri = Uri.fromFile(new File(path));
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
            // allocated; the stream is consumed, so it is reopened below.
            BitmapFactory.decodeStream(in, null, boundsOptions);

            in.close();
            // Find the smallest sample scale that keeps the image under about 1.024 megapixels
            int scale = 1;
            // Pixel count divided by scale squared. Example: 4000x3000 is 12,000,000 pixels; scale
            // 2 gives 3,000,000, scale 3 about 1,333,333 and scale 4 gives 750,000, so the loop
            // stops at 4.
            while ((boundsOptions.outWidth * boundsOptions.outHeight) * (1 / Math.pow(scale, 2)) > 1024000.0) {
                scale++;
            }
            in = getContentResolver().openInputStream(uri);
            if (scale > 1) {
                // Steps back to the last scale that still left the image above the limit (3 in the
                // example), so the sampled bitmap is larger than the target and the exact resize
                // below only shrinks it.
                scale--;
                BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
                sampleOptions.inSampleSize = scale;
                bitmap = BitmapFactory.decodeStream(in, null, sampleOptions);

                int height = bitmap.getHeight();
                int width = bitmap.getWidth();

                // Solves x*y = 1,024,000 with x/y = width/height. For a 4:3 bitmap, y =
                // sqrt(1,024,000 / 1.333) ≈ 876 and x ≈ 1168, about 1,023,000 pixels after
                // truncation to int.
                double y = Math.sqrt(1024000.0 / (((double) width) / height));
                double x = (y / height) * width;

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) x, (int) y, true);
                bitmap.recycle();
                System.gc();
                bitmap = scaledBitmap;
            } else {
                // Images already at or under the limit are decoded at full size with no resize.
                bitmap = BitmapFactory.decodeStream(in);
            }
            int orientation = Custom.getCameraPhotoOrientation(this, uri, path);

            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            // The rotation is applied while copying into a new bitmap, so width and height swap
            // for 90 or 270 degrees.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            in.close();
            System.gc();
        } catch (IOException e) {
            Log.e("", e.getMessage(), e);
            return null;
        }
        return bitmap;
    }

    private void addNewImage(Bitmap captureImage) {
        writeMessageBox.clearFocus();
        // The base64 text produced at quality 100 is what gets uploaded and later kept as the
        // message data.
        String base64Image = Custom.convertBitmapToBase64(captureImage, 100);
        TipAddImageAsyncTask imageAsyncTask = new TipAddImageAsyncTask();
        imageAsyncTask.execute(base64Image);
    }

    private void onSelectFromGalleryResult(Intent data) {
        Bitmap bm = null;
        if (data != null) {
            try {
                // Custom.getRealPathFromURI turns the picked content URI into a file path, so
                // getBitmap can reopen it as a file URI.
                String realPathFromURI = Custom.getRealPathFromURI(data.getData(), this);
                bm = getBitmap(realPathFromURI);
                addNewImage(bm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the background thread of TipAddImageAsyncTask, hence runOnUiThread for the toast.
     * Returns the server body on HTTP 200; otherwise it returns "" (blank tip id or image, no
     * network, another status, or any exception). tempMessageData is set before the blank checks.
     */
    private String uploadImageToServer(String image) {
        String response = "";
        tempMessageData = image;
        if (TipMessagingActivity.chatID.trim().equals("") || image.trim().equals(""))
            return response;
        if (Custom.isNetworkConnected(this)) {
            try {
                // Same action as the text message request; an image message is sent with an empty
                // messageText and the base64 image in messageData.
                String[][] params = {{"whatToDo", "PubAppAddTipMessage"},
                        {"tipID", chatID},
                        {"messageText", ""},
                        {"messageData", image},
                        {"sender", "citizen"}};
                HttpURLConnection connection = Custom.getNewConnection("https://tips.example/api/publicapi.php",
                        Constants.REQUEST_METHOD.POST.toString());
                connection = Custom.flushDataToServer(connection, Custom.buildQuery(connection, params));
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    response = Custom.readingInputStream(is, response);
                }
            } catch (Exception e) {
                Log.d(LOG_TAG, "Exception while getting News Data", e);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TipMessagingActivity.this, "Please connect to Internet", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return response;
    }

    /**
     * Builds the local copy of a sent image using the device's current time, since the reply is
     * only compared with "Success" and nothing else is read from it.
     */
    private void addImageToMessages(String messageData) {
        Message msg = new Message();
        msg.setImage(true);
        msg.setTipID(chatID);
        msg.setMessageData(messageData);
        msg.setMessageText("");
        msg.setSender("citizen");
        msg.setMessageDateTime(getFormattedDate());
        this.messages.add(msg);
        messagingAdapter.notifyDataSetChanged();
        scrollListToBottom();
    }

    private void readUploadImageResponse(String response) {
        // Only the exact body "Success" counts; the empty string from any failure path shows the
        // retry snackbar.
        if (response.equals("Success") && !tempMessageData.equals("")) {
            addImageToMessages(tempMessageData);
            tempMessageData = "";
        } else {
            Custom.showSimpleSnackbar(this.tipMessagingCoordinatorLayout, "Image not send please try again");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.addMessageDialog.isShowing()) {
            this.addMessageDialog.dismiss();
        }
        if (this.addImageDialog.isShowing()) {
            this.addImageDialog.dismiss();
        }
        if (this.loadMessagesDialog.isShowing()) {
            this.loadMessagesDialog.dismiss();
        }
    }

    private void readMessageJSONResponse(String response) {
        if (response.equals("Success")) {
            Message msg = new Message();
            msg.setSender("citizen");
            // The displayed text is read from the input box when the response arrives, not taken
            // from the string that was sent; the box is cleared only on success, so a failed
            // message stays available to resend.
            msg.setMessageText(writeMessageBox.getText().toString().trim());
            msg.setMessageData("");
            msg.setImage(false);
            msg.setTipID(chatID);
            msg.setMessageDateTime(getFormattedDate());
            this.messages.add(msg);
            messagingAdapter.notifyDataSetChanged();
            scrollListToBottom();
            this.writeMessageBox.setText("");
        } else {
            Custom.showSimpleSnackbar(this.tipMessagingCoordinatorLayout, "Message not send please try again");
        }
    }

    private void scrollListToBottom() {
        // Selecting the last adapter position shows the newest message, which is always appended
        // at the end.
        messagingList.setSelection(this.messagingAdapter.getCount() - 1);
    }

    /**
     * Text counterpart of uploadImageToServer, with the same thread and return rules; the message
     * is trimmed both for the blank check and for the request.
     */
    private String addNewMessage(String message) {
        String response = "";
        if (TipMessagingActivity.chatID.trim().equals("") || message.trim().equals(""))
            return response;
        if (Custom.isNetworkConnected(this)) {
            try {
                String[][] params = {{"whatToDo", "PubAppAddTipMessage"},
                        {"tipID", chatID},
                        {"messageText", message.trim()},
                        {"messageData", ""},
                        {"sender", "citizen"}};
                HttpURLConnection connection = Custom.getNewConnection("https://tips.example/api/publicapi.php",
                        Constants.REQUEST_METHOD.POST.toString());
                connection = Custom.flushDataToServer(connection, Custom.buildQuery(connection, params));
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    response = Custom.readingInputStream(is, response);
                }
            } catch (Exception e) {
                Log.d(LOG_TAG, "Exception while getting News Data", e);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TipMessagingActivity.this, "Please connect to Internet", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return response;
    }


    /**
     * Requests every message of the tip. Unlike the send methods it shows no toast when offline,
     * so the loader just gets "".
     */
    private String getMessagesForTip() {
        String response = "";
        if (TipMessagingActivity.chatID.trim().equals(""))
            return response;
        if (Custom.isNetworkConnected(this)) {
            try {
                String[][] params = {{"whatToDo", "PubAppGetTipMessages"}, {"tipID", chatID}};
                HttpURLConnection connection = Custom.getNewConnection("https://tips.example/api/publicapi.php",
                        Constants.REQUEST_METHOD.POST.toString());
                connection = Custom.flushDataToServer(connection, Custom.buildQuery(connection, params));
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    response = Custom.readingInputStream(is, response);
                }
            } catch (Exception e) {
                Log.d(LOG_TAG, "Exception while getting Messages for a tip", e);
            }
        }
        return response;
    }

    private void readJSONResponse(String response) {
        try {
            // An empty or non-array response throws here, before clear, so on a fetch failure the
            // existing list is kept and the exception is only logged.
            JSONArray messagesArray = new JSONArray(response);

            this.messages.clear();
            for (int index = 0; index < messagesArray.length(); index++) {
                JSONObject tipData = messagesArray.getJSONObject(index);

                Message msg = new Message();
                msg.setTipID(tipData.getString("TipID"));
                msg.setMessageDateTime(tipData.getString("MessageDateTime"));
                msg.setMessageText(tipData.getString("MessageText"));
                msg.setMessageData(tipData.getString("MessageData"));
                // Any value other than the exact string "False" marks the message as an image.
                msg.setImage((tipData.getString("IsImage").equals("False") ? false : true));
                msg.setSender(tipData.getString("Sender"));
                this.messages.add(msg);
            }
            messagingAdapter.notifyDataSetChanged();
            scrollListToBottom();
        } catch (Exception e) {
            Log.d(LOG_TAG, "Exception while parsing json", e);
        }
    }

    /**
     * The view argument is ignored, and text that is empty after trimming sends nothing. The
     * untrimmed text goes to the task and is trimmed in addNewMessage(String).
     */
    public void addNewMessage(View view) {
        if (this.writeMessageBox.getText().toString().trim().equals(""))
            return;
        Custom.hideSoftKeyboard(this);
        TipAddMessageAsyncTask tipAddMessageAsyncTask = new TipAddMessageAsyncTask();
        tipAddMessageAsyncTask.execute(this.writeMessageBox.getText().toString());
    }

    /**
     * Each task below follows one pattern: show its dialog in onPreExecute, run a request method
     * in doInBackground, then apply the response and dismiss the dialog in onPostExecute on the
     * main thread.
     */
    class TipAddMessageAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            addMessageDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return addNewMessage(params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            readMessageJSONResponse(response);
            addMessageDialog.dismiss();
        }
    }

    /**
     * Started once from onCreate; a parsed response replaces the whole messages list.
     */
    class TipMessagingAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            loadMessagesDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return getMessagesForTip();
        }

        @Override
        protected void onPostExecute(String response) {
            readJSONResponse(response);
            loadMessagesDialog.dismiss();
        }
    }

    /**
     * Receives the base64 image as its single parameter.
     */
    class TipAddImageAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            addImageDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return uploadImageToServer(params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            readUploadImageResponse(response);
            addImageDialog.dismiss();
        }
    }

    public String getFormattedDate() {
        // Month/day/four-digit year with 24-hour time, in the default locale and time zone.
        return new SimpleDateFormat("MM/dd/yyyy HH:mm").format(new Date());
    }

    public void setupUI() {
        messagingList.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Custom.hideSoftKeyboard(TipMessagingActivity.this);
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles clicks after the keyboard is hidden.
                return false;
            }
        });
    }
}
