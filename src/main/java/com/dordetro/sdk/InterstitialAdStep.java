package com.dordetro.sdk;

/**
 * A step shown from an HTML creative, inline or full screen.
 */
final class InterstitialAdStep extends AdStep {
    AdFile File;

    AdFile getFile() {
        return File;
    }
}
