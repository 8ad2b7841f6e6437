/*
 * Holds a context for sending the log. SendTask, given a LogSender, reads the log LogManager has
 * ready to send and POSTs it as plain UTF-8 text to the server's log endpoint through the shared
 * Volley queue. An exception while reading or queuing is logged and not thrown.
 */
package com.dordetro.sdk;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dordetro.volley.VolleyController;

import java.nio.charset.StandardCharsets;

/**
 * Sends the previous run's log to the server, on a thread of its own.
 */
final class LogSender {
    final Context context;
    final String threadName = "MagnetLogSender";
    MagnetThread thread;

    LogSender(Context context) {
        this.context = context;
    }

    static final class SendTask implements Runnable {

        @Override
        public final void run() {
            try {
                final String log = LogManager.readToSendLog();
                // A null success listener means the reply is ignored and only failures are logged.
                // The url appends a fixed path to serverUrl, so serverUrl must not end with a
                // slash.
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
                        // The body is the text read before the request was built; later writes to
                        // the log are not in it.
                        return log.getBytes(StandardCharsets.UTF_8);
                    }
                };
                VolleyController.INSTANCE.addToRequestQueue(sender.context, request);
            } catch (Exception exception) {
                Logger.error("Magnet SDK", "sendLog");
                Logger.logException(exception);
            }
        }

        SendTask(LogSender sender)
        {
            this.sender = sender;
        }
        final LogSender sender;
    }
}
