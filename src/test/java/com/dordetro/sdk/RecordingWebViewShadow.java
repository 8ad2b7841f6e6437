package com.dordetro.sdk;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * A web view that keeps every url and script it is given, in order.
 */
@Implements(WebView.class)
public class RecordingWebViewShadow extends ShadowWebView {
    private final List<String> urls = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        urls.add(url);
        super.loadUrl(url);
    }

    static List<String> urls(WebView webView) {
        return ((RecordingWebViewShadow) Shadow.extract(webView)).urls;
    }
}
