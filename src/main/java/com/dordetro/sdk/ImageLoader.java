/*
 * Loads images off the main thread with AsyncTask: doInBackground opens the url and decodes a
 * Bitmap, and onPostExecute, on the main thread, sets it into the view.
 */
package com.dordetro.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * Downloads an image in the background and sets it into its view.
     */
    static final class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        private final ImageView imageView;

        ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first url is used, and try-with-resources closes the stream. decodeStream
            // returns null for data it cannot decode, as does a failed download.
            try (InputStream in = new URL(urls[0]).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Logger.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null result leaves whatever the view already shows.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
