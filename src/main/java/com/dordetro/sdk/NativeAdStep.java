package com.dordetro.sdk;

/**
 * A native step: the texts and image urls that are bound into the app's own views.
 */
final class NativeAdStep extends AdStep {
    String Title;
    String Body;
    String CallToAction;
    String IconUrl;
    String ImageUrl;
}
