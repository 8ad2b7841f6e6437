package com.dordetro.sdk;

/**
 * The SDK's settings.
 */
public enum MagnetSettings {
    INSTANCE;

    boolean loggingEnabled = true;
    boolean testMode = false;
    String serverUrl = "https://srv.orbit.example";

    /**
     * Sent with every later ad request; the server then answers test ads.
     */
    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    /**
     * The ad server that the SDK asks, without a trailing slash.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
