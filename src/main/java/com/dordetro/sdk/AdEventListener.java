package com.dordetro.sdk;

/**
 * Told by an MraidWebView when its page is ready or has failed.
 */
interface AdEventListener {
    void onAdReady();

    void onAdError(String message);
}
