/*
 * Shows one image full screen, loaded from the local path in the "image-data" extra. On back it
 * returns RESULT_OK with the same "chat-id" extra it was started with.
 */
package com.dravenor.PDPublic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.dravenor.PDPublic.Helpers.Custom;

public class ImageFullScreenActivity extends AppCompatActivity {

    ImageView imageView;
    String chatID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_full_screen);
        imageView = findViewById(R.id.imageFullScreen);
        Intent intent = getIntent();
        String localPath = intent.getStringExtra("image-data");
        // The chat id is kept only so it can be returned in onBackPressed.
        chatID = intent.getStringExtra("chat-id");
        Bitmap bmp = Custom.loadImageFromStorage(localPath);
        imageView.setImageBitmap(bmp);
    }

    @Override
    public void onBackPressed() {
        // Back is overridden so a result is set before finishing. The default back would finish
        // with RESULT_CANCELED and no data.
        Intent i = new Intent();
        i.putExtra("chat-id", chatID);
        setResult(RESULT_OK, i);
        this.finish();
    }
}
