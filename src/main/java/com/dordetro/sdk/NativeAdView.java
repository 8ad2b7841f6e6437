package com.dordetro.sdk;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Wraps the app's native ad layout and holds the views that the binder named.
 */
final class NativeAdView extends FrameLayout {
    TextView titleView;
    TextView bodyView;
    TextView ctaView;
    ImageView iconView;
    ImageView mainImageView;

    NativeAdView(Context context) {
        super(context);
    }
}
