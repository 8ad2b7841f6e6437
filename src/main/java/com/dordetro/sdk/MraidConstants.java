/*
 * Holds what the MRAID layer shares: the script served to creatives as mraid.js and the enums for
 * view state and forced orientation. The script keeps its own copies of state, viewability and
 * expandProperties. These change only when the SDK calls back into it or when the creative uses
 * the setters. Every command is forwarded to window.mraidBridge, with booleans coerced by !! and
 * property objects sent as JSON strings. Expand properties are merged in the page before being
 * sent, so the bridge always receives the full object.
 */
package com.dordetro.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * A holder only: the private constructor below keeps it from being made.
 */
final class MraidConstants {

    private MraidConstants() {
    }

    /**
     * The script a creative gets for mraid.js: it gives the page mraid and magnet, whose calls
     * reach the MraidBridge (mraidBridge) and whose events the SDK fires.
     */
    static final String MRAID_JS = "(function () {"
            + "var bridge = window.mraidBridge, listeners = {}, state = 'loading', viewable = false,"
            + " expandProperties = {width: -1, height: -1, useCustomClose: false, isModal: true};"
            + "function fire(event, args) {"
            + " (listeners[event] || []).slice().forEach(function (listener) { listener.apply(null, args); }); }"
            + "window.mraid = {"
            + " getVersion: function () { return '2.0'; },"
            + " getState: function () { return state; },"
            + " isViewable: function () { return viewable; },"
            + " addEventListener: function (event, listener) { (listeners[event] = listeners[event] || []).push(listener); },"
            + " removeEventListener: function (event, listener) {"
            + "  listeners[event] = !listener ? [] : (listeners[event] || []).filter(function (l) { return l !== listener; }); },"
            + " close: function () { bridge.close(); },"
            + " expand: function (url) { bridge.expand(url || ''); },"
            + " resize: function () { bridge.resize(); },"
            + " open: function (url) { bridge.open(url); },"
            + " useCustomClose: function (value) { expandProperties.useCustomClose = !!value; bridge.useCustomClose(!!value); },"
            + " getExpandProperties: function () { return expandProperties; },"
            + " setExpandProperties: function (properties) {"
            + "  for (var key in properties) { expandProperties[key] = properties[key]; }"
            + "  bridge.setExpandProperties(JSON.stringify(expandProperties)); },"
            + " setResizeProperties: function (properties) { bridge.setResizeProperties(JSON.stringify(properties)); },"
            + " setOrientationProperties: function (properties) { bridge.setOrientationProperties(JSON.stringify(properties)); },"
            + " setViewable: function (value) { viewable = value; fire('viewableChange', [value]); },"
            + " fireEvent: function (event) { fire(event, []); },"
            + " fireStateChangeEvent: function (value) { state = value; fire('stateChange', [value]); },"
            + " fireErrorEvent: function (message, action) { fire('error', [message, action]); }"
            + "};"
            + "window.magnet = {"
            + " dismissDialogEnabled: false,"
            + " setDismissDialogEnabled: function (value) { magnet.dismissDialogEnabled = String(value) === 'true'; },"
            + " pauseVideoAd: function () {"
            + "  Array.prototype.forEach.call(document.getElementsByTagName('video'), function (video) { video.pause(); }); },"
            + " fireEvent: function (event) { fire(event, []); },"
            + " videoAdIsReady: function () { bridge.videoAdIsReady(); },"
            + " requestConversion: function (url, withBody) { bridge.requestConversion(url, !!withBody); }"
            + "};"
            + "})();";

    /**
     * MraidBridge lowercases these names to give the page's state strings, so Default is seen as
     * 'default'; Loading is the state before the page has finished.
     */
    enum ViewStateType {
        Loading, Default, Resized, Expanded, Hidden
    }

    /**
     * Read by Gson from the creative's orientation JSON, where the SerializedName strings are the
     * accepted values.
     */
    enum ForceOrientation {
        /**
         * "portrait" in the JSON.
         */
        @SerializedName("portrait") Portrait,
        /**
         * "landscape" in the JSON; the tests show it asks the interstitial's activity for
         * landscape.
         */
        @SerializedName("landscape") Landscape,
        /**
         * "none" is also the default in OrientationState.
         */
        @SerializedName("none") None
    }
}
