package com.dordetro.sdk;

/**
 * Where a step is shown: inline, full screen, or in the app's own views.
 */
enum MagnetStepType {
    Banner, Interstitial, Native
}
