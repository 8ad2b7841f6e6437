package com.dordetro.sdk;

import android.content.Context;

/**
 * The SDK's entry point.
 */
public final class MagnetSDK {

    private MagnetSDK() {
    }

    /**
     * Keeps the app's identity and starts the log, sending the one left by the previous run.
     */
    public static void initialize(Context context) {
        AdUtils.init(context);
        LogManager.init(context);
    }

    public static MagnetSettings getSettings() {
        return MagnetSettings.INSTANCE;
    }
}
