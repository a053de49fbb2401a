// Stand-in for the player SDK: downloads an image off the main thread and shows it in an ImageView.
package com.brightcove.player.display.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.brightcove.player.event.EventEmitter;

import java.io.IOException;
import java.net.URI;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LoadImageTask extends AsyncTask<URI, Void, Bitmap> {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final ImageView imageView;

    public LoadImageTask(ImageView imageView, EventEmitter eventEmitter) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(URI... uris) {
        try (Response response = CLIENT.newCall(new Request.Builder().url(uris[0].toString()).build()).execute()) {
            if (response.isSuccessful()) {
                byte[] bytes = response.body().bytes();
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            Log.e("LoadImageTask", "HTTP " + response.code() + " for " + uris[0]);
        } catch (IOException | IllegalArgumentException e) {
            Log.e("LoadImageTask", "Cannot load " + uris[0], e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
