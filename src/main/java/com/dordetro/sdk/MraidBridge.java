/*
 * Connects a creative's page to the SDK in both directions. The page calls the
 * @JavascriptInterface methods through mraid.js, and the bridge answers by running mraid or magnet
 * calls in the page through webView.runScript. It keeps per-ad state: view state, expand and
 * resize properties, and whether video is loading. Close, resize and orientation go to
 * commandHandler, which starts as an InterstitialHandler or BaseHandler and becomes an
 * ExpandedHandler on expand. View changes are posted with AdUtils.runOnUiThread, since interface
 * methods run on the WebView's own thread.
 */
package com.dordetro.sdk;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;

import java.util.Locale;

/**
 * The creative's way to the SDK: mraid.js calls its JavaScript-interface methods, and it runs the
 * SDK's events in the page.
 */
final class MraidBridge {
    MraidWebView webView;
    AdController controller;
    BaseHandler commandHandler;
    /**
     * Replaced whole by setExpandProperties; useCustomClose changes only its one field.
     */
    ExpandProperties expandProperties = new ExpandProperties();
    ResizeProperties resizeProperties = new ResizeProperties();
    /**
     * Starts at Loading and is stored only by setViewState; fireStateChangeEvent alone tells the
     * page without storing.
     */
    MraidConstants.ViewStateType viewState = MraidConstants.ViewStateType.Loading;
    final boolean isInterstitial;
    final boolean hasVideo;
    private boolean videoLoading;

    MraidBridge(AdController controller, MraidWebView webView, boolean isInterstitial) {
        this.controller = controller;
        this.webView = webView;
        this.isInterstitial = isInterstitial;
        // True only for rewarded ads; for them the load is answered only after videoAdIsReady, not
        // at page finish.
        hasVideo = controller.adHost instanceof MagnetRewardAd;
        commandHandler = isInterstitial ? new InterstitialHandler(controller.context) : new BaseHandler(controller.context);
    }

    final void setViewState(MraidConstants.ViewStateType state) {
        viewState = state;
        fireStateChangeEvent(state);
    }

    final void fireStateChangeEvent(MraidConstants.ViewStateType state) {
        // The lowercased name becomes the page's state string, so Expanded becomes 'expanded';
        // Locale.US keeps the result the same under any device locale.
        webView.runScript("mraid.fireStateChangeEvent('" + state.name().toLowerCase(Locale.US) + "');");
    }

    final void fireErrorEvent(String message, String action) {
        webView.runScript("mraid.fireErrorEvent('" + message + "', '" + action + "');");
    }

    final void setVideoLoading(boolean loading) {
        videoLoading = loading;
    }

    /**
     * Tells the page whether its video is loading; once it is not, the ad is ready.
     */
    final void updateVideoState() {
        // With videoLoading false, the page gets 'videoready' and the controller is told the ad is
        // ready; while it is true, the page gets only 'videoloading'.
        webView.runScript("magnet.fireEvent('" + (videoLoading ? "videoloading" : "videoready") + "');");
        if (!videoLoading) {
            controller.onAdReady();
        }
    }

    @JavascriptInterface
    public void close() {
        commandHandler.handleClose(controller, this);
    }

    /**
     * Without a url the ad itself goes full screen; with one, that page is shown over it.
     */
    @JavascriptInterface
    public void expand(String url) {
        // The handler is swapped first, so later close, resize and orientation calls from the page
        // go to the expanded handler.
        commandHandler = new ExpandedHandler(controller.context);
        // mraid.js passes '' when the creative gives no url, so an empty string means the ad
        // itself expands and openInterstitial gets null.
        if (TextUtils.isEmpty(url)) {
            setViewState(MraidConstants.ViewStateType.Expanded);
            url = null;
        }
        controller.openInterstitial(url);
    }

    @JavascriptInterface
    public void resize() {
        commandHandler.handleResize(controller, this);
    }

    @JavascriptInterface
    public void open(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The intent is prepared for this context before it starts; the conversion is sent after
        // startActivity returns.
        AdUtils.prepareIntent(controller.context, intent);
        controller.context.startActivity(intent);
        new ConversionSender().sendConversion(controller.context, controller.impressionDetail);
    }

    @JavascriptInterface
    public void useCustomClose(boolean useCustomClose) {
        expandProperties.useCustomClose = useCustomClose;
        AdUtils.runOnUiThread(new AdController.ExpandPropertiesTask(controller, expandProperties));
    }

    @JavascriptInterface
    public void setExpandProperties(String properties) {
        // mraid.js sends its merged expandProperties, so replacing the whole object keeps the
        // fields that the creative left out of this call.
        expandProperties = new Gson().fromJson(properties, ExpandProperties.class);
        AdUtils.runOnUiThread(new AdController.ExpandPropertiesTask(controller, expandProperties));
    }

    @JavascriptInterface
    public void setResizeProperties(String properties) {
        resizeProperties = new Gson().fromJson(properties, ResizeProperties.class);
    }

    @JavascriptInterface
    public void setOrientationProperties(String properties) {
        // Gson maps the lowercase names through the enum's SerializedName; "landscape" gives
        // Landscape, which the current handler then applies.
        controller.orientationState = new Gson().fromJson(properties, OrientationState.class);
        commandHandler.updateOrientationProperties(controller, this);
    }

    @JavascriptInterface
    public void videoAdIsReady() {
        AdUtils.runOnUiThread(new AdController.VideoReadyTask(controller));
    }

    /**
     * The creative asks for its conversion; with a body, the ad's request goes with it.
     */
    @JavascriptInterface
    public void requestConversion(String url, boolean withBody) {
        AdBase ad = controller.adHost;
        if (withBody) {
            // The ad's request goes along as JSON from MagnetAdRequestExtended; the tests find its
            // adUnitId in the posted body.
            new ConversionSender().requestConversionWithBody(controller.context, ad, url,
                    new MagnetAdRequestExtended(ad.adRequest).toJson());
        } else {
            new ConversionSender().requestConversion(controller.context, ad, url);
        }
    }
}
