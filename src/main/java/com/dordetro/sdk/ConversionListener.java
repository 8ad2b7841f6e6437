/*
 * Reports a conversion from an impression's details, or for an ad to a url, with or without a JSON
 * body.
 */
package com.dordetro.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * Sends conversions to the server.
 */
interface ConversionListener {
    void sendConversion(Context context, ImpressionDetail impressionDetail);

    void requestConversion(Context context, AdBase ad, String url);

    void requestConversionWithBody(Context context, AdBase ad, String url, JSONObject jso);
}
