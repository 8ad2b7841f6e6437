/*
 * Sends conversion requests through the shared Volley queue and, for reward ads, records that the
 * server acknowledged one. sendConversion builds its URL from the configured server and the
 * impression's cid and ignores the reply. requestConversion and requestConversionWithBody instead
 * take a URL from the caller, and the second also passes a JSON body. All three use immediate
 * priority and the same retry policy, and their network errors are only logged.
 */
package com.dordetro.sdk;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.dordetro.volley.VolleyController;
import com.android.volley.VolleyError;

import org.json.JSONObject;

final class ConversionSender implements ConversionListener {

    @Override
    public final void sendConversion(Context context, ImpressionDetail impressionDetail) {
        try {
            // Example: with serverUrl set to S and cid 42, the request goes to
            // S/api/general/v1/conversion?cid=42.
            String url = MagnetSettings.INSTANCE.serverUrl + "/api/general/v1/conversion?cid=" + impressionDetail.getCid();
            JsonRequest<ConversionDetail> r = new JsonRequest<>(url,
                    ConversionDetail.class,
                    new Response.Listener<ConversionDetail>() {
                        // The reply body is not used here, so this request is fire-and-forget.
                        @Override
                        public final void onResponse(ConversionDetail conversionDetail) {}
                    },
                    new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError error) {
                            Logger.logException(error);
                        }
                    }, Request.Priority.IMMEDIATE);
            // Volley retry policy: a 2500 ms first timeout and up to two retries. The backoff
            // multiplier of 1 doubles the timeout on each try, giving 2500, 5000 and 10000 ms.
            r.setRetryPolicy(new DefaultRetryPolicy(2500, 2, 1));
            VolleyController.INSTANCE.addToRequestQueue(context, r);
        } catch (Exception e) {
            // Any failure while building or queueing the request, such as a null impressionDetail,
            // is logged here instead of thrown.
            Logger.logError("Orbit SDK", "sendConversion");
            Logger.logException(e);
        }
    }

    @Override
    public final void requestConversion(Context context, final AdBase ad, String url) {
        JsonRequest<ConversionDetail> r = new JsonRequest<>(url,
                ConversionDetail.class,
                new Response.Listener<ConversionDetail>() {
                    @Override
                    public final void onResponse(ConversionDetail conversionDetail) {
                        try {
                            // Only a non-null reply for a MagnetRewardAd marks the conversion as
                            // received; other ad types still send the request but change no state.
                            if (conversionDetail != null && ad != null && ad instanceof MagnetRewardAd) {
                                ((MagnetRewardAd) ad).conversionReceived = true;
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        Logger.logException(error);
                    }
                }, Request.Priority.IMMEDIATE);
        r.setRetryPolicy(new DefaultRetryPolicy(2500, 2, 1));
        VolleyController.INSTANCE.addToRequestQueue(context, r);
    }

    @Override
    public final void requestConversionWithBody(Context context, final AdBase ad, String url, JSONObject jso) {
        // Same as requestConversion, except that jso is handed to JsonRequest as the request body.
        JsonRequest<ConversionDetail> r = new JsonRequest<>(url,
                ConversionDetail.class,
                jso,
                new Response.Listener<ConversionDetail>() {
                    @Override
                    public final void onResponse(ConversionDetail conversionDetail) {
                        try {
                            if (conversionDetail != null
                                    && ad != null
                                    && ad instanceof MagnetRewardAd) {
                                    ((MagnetRewardAd) ad).conversionReceived = true;
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        Logger.logException(error);
                    }
                }, Request.Priority.IMMEDIATE);
        r.setRetryPolicy(new DefaultRetryPolicy(2500, 2, 1));
        VolleyController.INSTANCE.addToRequestQueue(context, r);
    }

}
