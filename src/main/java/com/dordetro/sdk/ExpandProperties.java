package com.dordetro.sdk;

/**
 * The creative's MRAID expand properties.
 */
final class ExpandProperties {
    boolean useCustomClose;
}
