/*
 * Fetches one image off the main thread: doInBackground opens the URL in params[0] with ten-second
 * connect and read timeouts and decodes the stream into a Bitmap, and onPostExecute, back on the
 * main thread, sets it into the view given to the constructor.
 */
package com.nordelin.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the image at the given URL in the background and sets it into the ImageView. A failed
 * download leaves the view blank.
 */
final class ImageLoadTask extends AsyncTask {

    private ImageView imageView;

    ImageLoadTask(Context context, ImageView imageView, AdActivity activity) {
        this.imageView = imageView;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        try {
            URLConnection connection = new URL((String) params[0]).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            // The finally closes the stream whether decoding returns or throws.
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A null result, from an I/O failure or a stream BitmapFactory cannot decode, leaves the
        // view as it was.
        if (result != null) {
            imageView.setImageBitmap((Bitmap) result);
        }
    }
}
