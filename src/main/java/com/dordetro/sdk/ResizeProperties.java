package com.dordetro.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * The creative's MRAID resize properties: the size in dp and where the close region goes.
 */
final class ResizeProperties {
    int width;
    int height;
    CustomClosePosition customClosePosition = CustomClosePosition.TOP_RIGHT;

    enum CustomClosePosition {
        @SerializedName("top-left") TOP_LEFT,
        @SerializedName("top-center") TOP_CENTER,
        @SerializedName("top-right") TOP_RIGHT,
        @SerializedName("center") CENTER,
        @SerializedName("bottom-left") BOTTOM_LEFT,
        @SerializedName("bottom-center") BOTTOM_CENTER,
        @SerializedName("bottom-right") BOTTOM_RIGHT
    }
}
