package com.dordetro.sdk;

/**
 * The SDK's background thread.
 */
final class MagnetThread extends Thread {
    MagnetThread(Runnable runnable, String name) {
        super(runnable, name);
    }
}
