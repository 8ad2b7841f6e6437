package com.dordetro.sdk;

/**
 * The creative's MRAID orientation properties.
 */
final class OrientationState {
    boolean allowOrientationChange = true;
    MraidConstants.ForceOrientation forceOrientation = MraidConstants.ForceOrientation.None;
}
