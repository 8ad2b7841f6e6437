package com.dordetro.sdk;

/**
 * How a creative may be shown: an HTML page, a page with a video, or raw native fields.
 */
enum DisplayMethod {
    Html, Video, Raw
}
