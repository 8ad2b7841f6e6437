/*
 * Drives a real banner through Cordova under Robolectric. setUp builds a CordovaHost, calls the
 * plugin's initialize, then shows the "demo" unit and keeps its AdController, whose bridge the
 * tests call as mraid.js would. RecordingWebViewShadow records every url or script handed to a web
 * view, so lastScript reads the most recent one the SDK sent. Full-screen steps are checked by
 * taking the intent the host activity started and building MagnetInterstitialActivity from it,
 * because Robolectric records started activities instead of launching them. Ads, landing pages and
 * conversions are answered by CordovaHost.server.
 */
package com.dordetro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The creative's MRAID commands, through the bridge as mraid.js calls it, on a banner that the
 * plugin shows in Cordova.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class MraidBridgeTest {
    /**
     * A new host for each test; the server behind it is static and is created only once across
     * tests.
     */
    private CordovaHost host;
    private AdController banner;

    @Before
    public void setUp() throws Exception {
        host = new CordovaHost();
        // Awaited so that initialize has answered before the banner is requested.
        host.await(host.exec("initialize", "[]"));
        banner = host.showBanner("[{\"AD_UNIT_ID\":\"demo\"}]");
    }

    private ActivityController<MagnetInterstitialActivity> startedActivity() {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call
        // consumes one started activity.
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        return Robolectric.buildActivity(MagnetInterstitialActivity.class, intent).setup();
    }

    private static String lastScript(MraidWebView webView) {
        List<String> urls = RecordingWebViewShadow.urls(webView);
        // Throws on an empty list, so it is called only after at least one script has been sent.
        return urls.get(urls.size() - 1);
    }

    @Test
    public void expandShowsTheAdFullScreenAndCloseBringsItBack() {
        // An empty url keeps the banner's own web view, which the activity then hosts under
        // parentView beside the close button.
        banner.bridge.expand("");
        assertEquals(MraidConstants.ViewStateType.Expanded, banner.bridge.viewState);
        ActivityController<MagnetInterstitialActivity> started = startedActivity();
        assertSame(banner.parentView, banner.webView.getParent());
        assertSame(banner.parentView, banner.closeButton.getParent());
        assertTrue(RecordingWebViewShadow.urls(banner.webView).contains("javascript:magnet.fireEvent('resume');"));
        started.pause();
        assertEquals("javascript:magnet.fireEvent('pause');", lastScript(banner.webView));

        // The asserts below check the way back: the activity finishes, and the web view returns to
        // adContainer at the height in webLayoutParams, the inline size.
        banner.closeButton.performClick();
        assertTrue(started.get().isFinishing());
        assertSame(banner.adContainer, banner.webView.getParent());
        assertEquals(banner.webLayoutParams.height, banner.adContainer.getLayoutParams().height);
        assertEquals("javascript:mraid.fireStateChangeEvent('default');", lastScript(banner.webView));
        assertEquals(MraidConstants.ViewStateType.Default, banner.bridge.viewState);
    }

    @Test
    public void expandWithUrlShowsThatPageOverTheAd() {
        String url = CordovaHost.server.baseUrl() + "/landing";
        // A non-empty url opens a second MraidWebView on that page; bridge.webView points at it
        // while expanded and returns to the banner's own view after close.
        banner.bridge.expand(url);
        MagnetInterstitialActivity activity = startedActivity().get();
        MraidWebView page = banner.bridge.webView;
        assertNotSame(banner.webView, page);
        assertEquals(url, RecordingWebViewShadow.urls(page).get(0));

        // Robolectric never finishes a page by itself, so the test fires onPageFinished to
        // complete the expand.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals(MraidConstants.ViewStateType.Expanded, banner.bridge.viewState);
        assertSame(page.getParent(), banner.closeButton.getParent());

        banner.closeButton.performClick();
        assertTrue(activity.isFinishing());
        assertSame(banner.webView, banner.bridge.webView);
        assertSame(banner.adContainer, banner.webView.getParent());
    }

    @Test
    public void resizeSizesTheContainerAndPlacesTheCloseRegion() {
        // Sizes are in dp and are checked against dpToPx of each; "bottom-left" maps to
        // BOTTOM_LEFT through its SerializedName, which aligns the close region to the parent's
        // left and bottom.
        banner.bridge.setResizeProperties("{\"width\":300,\"height\":250,\"customClosePosition\":\"bottom-left\"}");
        banner.bridge.resize();
        assertEquals(banner.dpToPx(300), banner.adContainer.getLayoutParams().width);
        assertEquals(banner.dpToPx(250), banner.adContainer.getLayoutParams().height);
        int[] rules = ((RelativeLayout.LayoutParams) banner.expandButton.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(MraidConstants.ViewStateType.Resized, banner.bridge.viewState);
    }

    @Test
    public void resizeIsRefusedWhileExpanded() {
        banner.bridge.expand("");
        banner.bridge.setResizeProperties("{\"width\":300,\"height\":250}");
        // While expanded, the bridge refuses resize: it sends an error event for the "resize"
        // action and the state stays Expanded.
        banner.bridge.resize();
        assertEquals("javascript:mraid.fireErrorEvent('State remains expanded', 'resize');", lastScript(banner.webView));
        assertEquals(MraidConstants.ViewStateType.Expanded, banner.bridge.viewState);
    }

    @Test
    public void customCloseRemovesAndRestoresTheCloseButton() {
        banner.bridge.expand("");
        startedActivity();
        // true removes the SDK's close button; expand properties with useCustomClose false bring
        // it back, so both calls act on the same setting.
        banner.bridge.useCustomClose(true);
        assertNull(banner.closeButton.getParent());
        banner.bridge.setExpandProperties("{\"useCustomClose\":false}");
        assertNotNull(banner.closeButton.getParent());
    }

    @Test
    public void openStartsABrowserAndSendsTheClickConversion() {
        String url = CordovaHost.server.baseUrl() + "/landing";
        banner.bridge.open(url);
        Intent browser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
        // The click conversion is sent asynchronously, so the test polls the server's log for a
        // GET on the impression's Cid.
        CordovaHost.waitFor(() -> CordovaHost.server.conversions.contains("GET " + banner.impressionDetail.getCid() + " "));
    }

    @Test
    public void embeddedScriptIsAddedByUrlThenFromItsCachedCopy() {
        // The first page has no cached copy yet, so it adds the script by a tag whose src is the
        // impression's EmbeddedScriptUrl.
        AdController first = host.showBanner("[{\"AD_UNIT_ID\":\"demo-script\"}]");
        String url = first.impressionDetail.EmbeddedScriptUrl;
        assertTrue(RecordingWebViewShadow.urls(first.webView).stream().anyMatch(u -> u.contains("js.setAttribute('src', '" + url + "')")));
        // The fetch is asynchronous; the cache is filled once the stored name equals the url's
        // last path segment.
        CordovaHost.waitFor(() -> url.endsWith(AdUtils.getEmbeddedScriptName(host.activity)));

        // This banner finds the stored name, so cacheEmbeddedScript skips the fetch and the page
        // runs the stored script inline, wrapped in a function call.
        AdController second = host.showBanner("[{\"AD_UNIT_ID\":\"demo-script\"}]");
        String script = host.activity.getSharedPreferences("EMBEDDED_SCRIPT", 0).getString("EMBEDDED_SCRIPT", null);
        assertTrue(script.contains("data-magnet-embedded"));
        assertTrue(RecordingWebViewShadow.urls(second.webView).contains("javascript:(function() {" + script + "})();"));
    }
}
