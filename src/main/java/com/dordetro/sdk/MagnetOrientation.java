package com.dordetro.sdk;

/**
 * The orientation an ad asks of its full-screen activity; None leaves it to the creative.
 */
enum MagnetOrientation {
    None, Portrait, Landscape
}
