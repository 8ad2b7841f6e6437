package com.dordetro.sdk;

/**
 * A step shown from a page that plays a video.
 */
final class VideoAdStep extends AdStep {
    AdFile File;

    AdFile getFile() {
        return File;
    }
}
