/*
 * Requests an impression for a zone with the ad's settings; the listener receives the parsed
 * answer or the errors.
 */
package com.dordetro.sdk;

import android.content.Context;

/**
 * Asks the server for an impression.
 */
interface ImpressionRequest {
    void requestImpression(MagnetStepType type, String zoneId, Context context,
                           ImpressionListener impressionListener, int adIndex, int width, int height,
                           DisplayMethod[] requestedDisplayMethods, String keywords, boolean autoResizeHeight);
}
