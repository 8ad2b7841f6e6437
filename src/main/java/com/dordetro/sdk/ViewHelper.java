package com.dordetro.sdk;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ViewHelper {

    /**
     * Setup text with re-usability in mind
     *
     * @param textView
     *            text view to set text to
     * @param text
     *            text to add to TextView
     */
    static void setText(@Nullable TextView textView, @Nullable String text) {
        if (textView == null) {
            return;
        }
        // Clear first so that a reused view never keeps its earlier text when the new text is
        // null.
        textView.setText(null);
        if (text != null) {
            textView.setText(text);
        }
    }

    /**
     * Load Image elements with ImageLoader make use of ImageView visibility
     *
     * @param imageView
     *            Image to set
     * @param url
     *            String to get image from
     */
    static void loadImage(ImageView imageView, String url) {

        // A missing view, context or url ends the call silently, and the view's visibility is left
        // unchanged.
        if (imageView == null) {
            return;
        }
        if (imageView.getContext() == null) {
            return;
        }

        if (url == null) {
            return;
        }

        ImageLoader.ImageLoadTask loadTask = new ImageLoader.ImageLoadTask(imageView);
        loadTask.execute(url);

        // The view is made visible as soon as the load task starts, not when the image arrives.
        imageView.setVisibility(View.VISIBLE);
    }

}
