package com.dordetro.sdk;

import android.content.Context;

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
}
