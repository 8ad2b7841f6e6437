/*
 * Requests one ad impression from the server and hands the outcome to an ImpressionListener. The
 * request parameters are collected into an AdRequest, which becomes the query string of the
 * impression URL, and the request goes through the shared Volley queue. A reply is accepted only
 * if its ad index matches the requested one. Network errors become MagnetErrors by parsing the
 * error message as a server error list, with a single generic error as the fallback.
 */
package com.dordetro.sdk;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.dordetro.volley.VolleyController;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

final class ImpressionRequester implements ImpressionRequest {

    @Override
    public final void requestImpression(final MagnetStepType type,
                                        final String zoneId,
                                        final Context context,
                                        final ImpressionListener impressionListener,
                                        final int adIndex,
                                        final int width,
                                        final int height,
                                        final DisplayMethod[] requestedDisplayMethods,
                                        final String keywords,
                                        final boolean autoResizeHeight) {
        AdRequest.AdRequestBuilder builder = new AdRequest.AdRequestBuilder(context);
        builder.width = width;
        builder.height = height;
        builder.adIndex = adIndex;
        builder.zoneId = zoneId;
        builder.adStepType = type;
        builder.requestedDisplayMethods = requestedDisplayMethods;
        builder.keywords = keywords;
        builder.resizeAdHeight = autoResizeHeight;
        builder.sdkName = "Cordova";
        final AdRequest adRequest = builder.build();
        Log.i("Orbit SDK", "Ad request");
        String url = MagnetSettings.INSTANCE.serverUrl + "/api/orbit/v3/app/impression?" + adRequest.toQueryString();

        JsonRequest<ImpressionDetail> r = new JsonRequest<>(url, ImpressionDetail.class,
                new Response.Listener<ImpressionDetail>() {
                    @Override
                    public final void onResponse(ImpressionDetail impressionDetail) {
                        try {
                            // Guards against a reply meant for another ad slot: if the request
                            // used adIndex 2 and the reply says 3, the listener gets an "Ad Index
                            // Mismatched" error instead of the detail.
                            if (adIndex == impressionDetail.getAdIndex()) {
                                impressionListener.onImpressionReceived(impressionDetail);
                            } else {
                                Logger.logError("Orbit SDK", "Ad Index Mismatched");
                                impressionListener.onError(createErrors("Ad Index Mismatched"));
                            }
                        } catch (Exception e) {
                            // A null reply or an exception thrown by the listener ends up here and
                            // is only logged, so the listener is not called.
                            Logger.logException(e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        handleError(error, impressionListener);
                    }
                }, Request.Priority.NORMAL);

        // Normal priority, a 2500 ms first timeout and up to two retries, with the timeout
        // doubling on each retry.
        r.setRetryPolicy(new DefaultRetryPolicy(2500, 2, 1));
        VolleyController.INSTANCE.addToRequestQueue(context, r);
    }

    /**
     * Wraps one message in a MagnetErrors list with code -1; a null message becomes "unexpected
     * error occurred".
     */
    static MagnetErrors createErrors(String errorMessage) {
        List<Error> errors = new ArrayList<>();
        errors.add(new Error(-1, errorMessage == null ? "unexpected error occurred" : errorMessage));
        MagnetErrors magnetErrors = new MagnetErrors();
        magnetErrors.setErrors(errors);
        return magnetErrors;
    }

    // The error message may carry the server's error list as JSON
    private static void handleError(VolleyError error, ImpressionListener impressionListener) {
        try {
            Logger.logException(error);
            if (error != null && error.getMessage() != null) {
                // If Gson cannot read the message as MagnetErrors it throws, and the catch below
                // reports the raw message instead.
                MagnetErrors magnetErrors = new Gson().fromJson(error.getMessage(), MagnetErrors.class);
                if (magnetErrors.getErrors() != null) {
                    impressionListener.onError(magnetErrors);
                    return;
                }
                // Parsed JSON that has no error list falls back to the generic error.
                impressionListener.onError(createErrors(null));
                return;
            }
            impressionListener.onError(createErrors(null));
        } catch (Exception e) {
            // This is the fallback when parsing fails: it reports the raw message, or the generic
            // text when there is no error object at all.
            if (error != null) {
                impressionListener.onError(createErrors(error.getMessage()));
                return;
            }
            impressionListener.onError(createErrors(null));
        }
    }

}
