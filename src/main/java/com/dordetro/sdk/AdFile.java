package com.dordetro.sdk;

/**
 * A creative: its url or its HTML content, and its size in dp (-1 fills the parent).
 */
final class AdFile {
    String FileUrl;
    String FileContent;
    Size Size;

    static final class Size {
        int Width;
        int Height;
    }
}
