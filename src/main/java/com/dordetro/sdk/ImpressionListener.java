package com.dordetro.sdk;

/**
 * Gets the server's impression or its errors.
 */
interface ImpressionListener {
    void onImpressionReceived(ImpressionDetail impressionDetail);

    void onError(MagnetErrors error);
}
