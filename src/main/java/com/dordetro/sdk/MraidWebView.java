/*
 * Hosts an ad page with the bridge exposed to its scripts. loadUrlWithBridge or loadDataWithBridge
 * registers the bridge as a JavaScript interface and loads the page, and runScript sends later
 * script calls on the UI thread. The WebClient serves the bundled MRAID script to any request for
 * mraid.js, and opens http links outside the app until that script has been requested. On the
 * first page finish it injects the embedded script and tells the listener the ad is ready, or puts
 * the bridge into video loading instead. The pageFinished flag lets at most one ready or error
 * report through, and destroy cuts the links between bridge, controller and listener.
 */
package com.dordetro.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * WebView that hosts an MRAID ad and exposes the bridge to its scripts.
 */
final class MraidWebView extends WebView {
    /**
     * Name under which the bridge object is visible to page scripts.
     */
    static String BRIDGE_NAME = "mraidBridge";
    /**
     * Receives onAdReady or onAdError. destroy clears it, so later callbacks are dropped.
     */
    AdEventListener listener = null;
    /**
     * Set by the first ready or error report. It blocks further reports and further script
     * injection.
     */
    private boolean pageFinished = false;

    /**
     * URL of a script injected after the page finishes loading; null skips the injection.
     */
    private String embeddedScriptUrl;

    private MraidBridge bridge;

    @SuppressLint("SetJavaScriptEnabled")
    MraidWebView(Context context, AdEventListener listener, String embeddedScriptUrl) {
        super(context);
        this.listener = listener;
        this.embeddedScriptUrl = embeddedScriptUrl;
        setWebChromeClient(new ChromeClient());
        setWebViewClient(new WebClient());
        // Scripts must run for MRAID. Media needs a user gesture until the ad becomes viewable or
        // a video page loads.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getSettings().setLoadWithOverviewMode(false);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setUseWideViewPort(false);
        getSettings().setSupportMultipleWindows(false);
        getSettings().setDefaultTextEncodingName("utf-8");
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) getSettings().setMediaPlaybackRequiresUserGesture(true);
        // Hardware layer from Honeycomb on, where layer types exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setOnTouchListener(new TouchListener());
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    @SuppressLint("AddJavascriptInterface")
    final void loadUrlWithBridge(String url, MraidBridge bridge) {
        // The interface is registered before loading so that the page being loaded can reach it.
        this.addJavascriptInterface(bridge, BRIDGE_NAME);
        this.bridge = bridge;
        super.loadUrl(url);
    }

    @SuppressLint("AddJavascriptInterface")
    final void loadDataWithBridge(String data, MraidBridge bridge) {
        this.addJavascriptInterface(bridge, BRIDGE_NAME);
        this.bridge = bridge;
        // Uses an empty base URL and history URL, and treats the markup as UTF-8 HTML.
        super.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
    }

    /**
     * Runs js by loading it as a javascript: URL on the UI thread, which WebView calls require. A
     * failure is logged and dropped.
     */
    final void runScript(String js) {
        final String script = "javascript:" + js;
        AdUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadUrl(script);
                } catch (Exception e) {
                    Logger.error("Magnet SDK", "loadUrl");
                    Logger.logException(e);
                }
            }
        });
    }

    /*
     * Override methods
     */
    @Override
    public final void destroy() {
        // Breaks the bridge's link to its controller and releases the command handler before the
        // WebView itself is destroyed.
        listener = null;
        if (bridge != null) {
            bridge.controller = null;
            bridge.commandHandler.release();
        }
        super.destroy();
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Fires the viewable event once per view, and only for interstitials or an expanded ad.
        // Autoplay without a gesture is allowed from then on.
        if (!viewableSent && bridge != null && (bridge.isInterstitial || bridge.viewState.equals(MraidConstants.ViewStateType.Expanded))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            bridge.webView.runScript("mraid.fireEvent('viewable');");
            viewableSent = true;
        }
    }
    /*---Listeners---*/

    private boolean viewableSent = false;

    private final class ChromeClient extends WebChromeClient {
        private ChromeClient() {
        }
    }

    /**
     * Set once a request for mraid.js is seen. After that, http navigation stays inside the web
     * view.
     */
    private boolean mraidRequested = false;

    /**
     * A single stream of the script bytes, shared by every interception.
     */
    private ByteArrayInputStream bridgeStream;
    private final class WebClient extends WebViewClient {
        WebClient() {
            try {
                // If encoding fails, the stream stays null and mraid.js requests fall through to a
                // normal load.
                bridgeStream = new ByteArrayInputStream(MraidConstants.MRAID_JS.getBytes("UTF-8"));
            } catch (IOException e) {
                Log.e(this.getClass().getSimpleName(), "can't load javascript bridge.");
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (!TextUtils.isEmpty(url) && url.endsWith("/mraid.js")) {
                mraidRequested = true;
                // Below Honeycomb, or without the stream, null is returned and the request loads
                // normally.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && bridgeStream != null) {
                    // Each request reads the script from its start, as a reload asks for it again.
                    bridgeStream.reset();
                    return new WebResourceResponse("text/javascript", "UTF-8", bridgeStream);
                }
            }
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // Before mraid.js is requested, http and https links open in an external app
                // through ACTION_VIEW and the web view does not navigate. If that fails, the error
                // is logged and the web view loads the URL itself.
                if (!mraidRequested && url.startsWith("http")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    AdUtils.prepareIntent(getContext(), i);
                    getContext().startActivity(i);
                    return true;
                }
            } catch (Exception e) {
                Logger.error("Magnet SDK", "loadUrl - shouldOverrideUrlLoading");
                Logger.logException(e);
            }
                return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Injection runs only before the first ready or error report.
            if (!pageFinished && embeddedScriptUrl != null) {
                // When the URL names the embedded script, the copy stored in shared preferences
                // runs directly. Otherwise a script tag with the URL is appended to the page head.
                if (embeddedScriptUrl.endsWith(AdUtils.getEmbeddedScriptName(getContext()))) {
                    String script = getContext().getSharedPreferences("EMBEDDED_SCRIPT", Context.MODE_PRIVATE).getString("EMBEDDED_SCRIPT", "");
                    view.loadUrl("javascript:(function() {" + script + "})();");
                } else {
                    view.loadUrl("javascript:(function() {var head = document.getElementsByTagName('head')[0];var js = document.createElement('script');js.setAttribute('src', '" + embeddedScriptUrl + "');head.appendChild(js);})();");
                }
            }
            // A video page does not report ready here: the bridge enters video loading and
            // pageFinished stays false.
            if (bridge != null && bridge.hasVideo) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    getSettings().setMediaPlaybackRequiresUserGesture(false);
                }
                bridge.setVideoLoading(true);
                bridge.updateVideoState();
            } else if (listener != null && !pageFinished) {
                pageFinished = true;
                listener.onAdReady();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only an error before the first ready report reaches the listener, and that error
            // also blocks a later ready report.
            if (listener != null && !pageFinished) {
                pageFinished = true;
                listener.onAdError(description);
            }
        }
    }

    private final class TouchListener implements OnTouchListener {
        private TouchListener() {
        }

        /**
         * Down and up events give the web view focus if it lacks it. Returning false leaves the
         * touch to normal WebView handling.
         */
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!view.hasFocus())
                        view.requestFocus();
                    break;

            }
            return false;
        }
    }
}
