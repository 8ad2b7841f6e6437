package com.dordetro.sdk;

/**
 * Told how an ad's load went, and when it closes.
 */
public interface MagnetAdLoadListener {
    void onPreload(int percent, String url);

    void onReceive();

    void onFail(int magnetError, String message);

    void onClose();
}
