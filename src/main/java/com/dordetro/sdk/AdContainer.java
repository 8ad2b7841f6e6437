package com.dordetro.sdk;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Holds an ad's web view and its close button.
 */
final class AdContainer extends RelativeLayout {
    final String impressionId;

    AdContainer(Context context, String impressionId) {
        super(context);
        this.impressionId = impressionId;
    }
}
