package com.dordetro.sdk;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dordetro.volley.VolleyController;

import java.nio.charset.StandardCharsets;

final class LogSender$1 implements Runnable {

    @Override
    public final void run() {
        try {
            final String log = LogManager.readToSendLog();
            StringRequest request = new StringRequest(Request.Method.POST,
                    MagnetSettings.INSTANCE.serverUrl + "/api/general/v1/log", null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.logException(error);
                        }
                    }) {
                @Override
                public String getBodyContentType() {
                    return "text/plain; charset=utf-8";
                }

                @Override
                public byte[] getBody() {
                    return log.getBytes(StandardCharsets.UTF_8);
                }
            };
            VolleyController.INSTANCE.addToRequestQueue(sender.context, request);
        } catch (Exception exception) {
            Logger.error("Magnet SDK", "sendLog");
            Logger.logException(exception);
        }
    }

    LogSender$1(LogSender logsender)
    {
        sender = logsender;
    }
    final LogSender sender;
}
