/*
 * Sends every message and exception to logcat, and copies it to LogManager's file only while
 * MagnetSettings has logging enabled. A failed file write is only reported to logcat.
 */
package com.dordetro.sdk;

import android.util.Log;

/**
 * Logs to logcat and, while logging is enabled, to the SDK's log file.
 */
final class Logger {

    private Logger() {
    }

    static void logError(String tag, String message) {
        Log.e(tag, message);
        write(tag + ": " + message);
    }

    static void error(String tag, String message) {
        logError(tag, message);
    }

    static void logException(Throwable throwable) {
        Log.e("Magnet SDK", "exception", throwable);
        // The file gets only the throwable's toString, its class and message, without the stack
        // trace.
        write(String.valueOf(throwable));
    }

    private static void write(String text) {
        if (!MagnetSettings.INSTANCE.loggingEnabled) {
            return;
        }
        try {
            LogManager.writeLog(text);
        } catch (Exception e) {
            Log.e("Magnet SDK", "writeLog", e);
        }
    }
}
