package com.dordetro.sdk;

/**
 * Colours of the SDK's own screens.
 */
final class AdTheme {
    static final String backgroundColor = "#000000";

    private AdTheme() {
    }
}
