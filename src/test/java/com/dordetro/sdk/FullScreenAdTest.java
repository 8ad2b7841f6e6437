/*
 * Drives interstitial and rewarded ads through the Cordova plugin under Robolectric. Each test
 * gets a fresh CordovaHost that has already run initialize. load() calls a load action, waits for
 * a new controller in AdRegistry, finishes the page by hand, and for rewarded ads also reports the
 * video ready. show() then starts MagnetInterstitialActivity from the intent the plugin fired. The
 * asserts read plugin results, the document events sent to Cordova, and the last script each
 * creative web view ran.
 */
package com.dordetro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebResourceResponse;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.view.ViewGroup;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * Interstitial and rewarded ads through the plugin, shown in MagnetInterstitialActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenAdTest {
    /**
     * getStatus returns an int, so statuses are compared by ordinal.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();
    private CordovaHost host;
    /**
     * Set by show(); for rewarded ads this callback is answered only when the ad closes, so the
     * tests await it after the close click.
     */
    private String showCallbackId;

    @Before
    public void setUp() throws Exception {
        host = new CordovaHost();
        host.await(host.exec("initialize", "[]"));
    }

    /**
     * Takes the last controller the registry's map yields, so it is the newest only while that map
     * keeps insertion order; with no ads it returns null.
     */
    static AdController newestAd() {
        AdController newest = null;
        for (AdController controller : AdRegistry.INSTANCE.controllers.values()) {
            newest = controller;
        }
        return newest;
    }

    /**
     * Loads the ad and finishes loading its page off screen; returns its controller.
     */
    private AdController load(String action, String unit) {
        // Read before exec so the wait below can tell the new controller from one left by an
        // earlier load in the same test.
        AdController before = newestAd();
        String callbackId = host.exec(action, "[{\"AD_UNIT_ID\":\"" + unit + "\"}]");
        // The wait also needs the web view, since onPageFinished is called on it next.
        CordovaHost.waitFor(() -> newestAd() != before && newestAd().webView != null);
        AdController controller = newestAd();
        // Robolectric does not load pages, so the page-finished callback is called by hand.
        shadowOf(controller.webView).getWebViewClient().onPageFinished(controller.webView, "");
        // A video ad must not answer its load yet; the callback comes only after videoAdIsReady.
        if (controller.bridge.hasVideo) {
            assertFalse(host.results.containsKey(callbackId));
            controller.bridge.videoAdIsReady();
        }
        assertEquals(OK, host.await(callbackId).getStatus());
        return controller;
    }

    private MagnetInterstitialActivity show(String action) {
        showCallbackId = host.exec(action, "[]");
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        // Step key "0" is the first step of the impression; the activity is built from this exact
        // intent, as the system would build it.
        assertEquals("0", intent.getStringExtra("EXTRA_ADSTEP_KEY"));
        return Robolectric.buildActivity(MagnetInterstitialActivity.class, intent).setup().get();
    }

    @Test
    public void interstitialLoadsShowsAndCloses() {
        AdController controller = load("loadInterstitial", "demo");
        // A loaded ad stays off screen: its container has no parent until it is shown.
        assertNull(controller.adContainer.getParent());
        assertTrue(host.loadedUrls.contains(
                "javascript:cordova.fireDocumentEvent(\"onMagnetInterstitialAdReceived\",{\"data\":\"onReceive\"});"));

        MagnetInterstitialActivity activity = show("showInterstitial");
        ViewGroup layout = (ViewGroup) controller.adContainer.getParent();
        assertEquals(Color.BLACK, ((ColorDrawable) layout.getBackground()).getColor());
        assertSame(controller.adContainer, controller.closeButton.getParent());
        MagnetInterstitialAd ad = (MagnetInterstitialAd) controller.adHost;
        assertTrue(ad.showing);

        MraidWebView webView = controller.webView;
        // Closing first pauses any video in the page, then finishes the activity, destroys the web
        // view and drops the ad from the registry.
        controller.closeButton.performClick();
        assertEquals("javascript:magnet.pauseVideoAd();", shadowOf(webView).getLastLoadedUrl());
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertNull(AdRegistry.INSTANCE.getAd(controller.impressionId));
        assertTrue(ad.closed);
        assertFalse(ad.showing);
    }

    /**
     * The "demo-locked" unit's impression keeps back from closing: back is passed to the page as
     * 'backpressed' and the activity stays.
     */
    @Test
    public void backClosesTheAdUnlessTheImpressionLocksIt() {
        AdController locked = load("loadInterstitial", "demo-locked");
        MagnetInterstitialActivity activity = show("showInterstitial");
        activity.onBackPressed();
        assertEquals("javascript:magnet.fireEvent('backpressed');", shadowOf(locked.webView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        // A second load in the same activity host shows that an ordinary unit closes on back.
        AdController unlocked = load("loadInterstitial", "demo");
        activity = show("showInterstitial");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(AdRegistry.INSTANCE.getAd(unlocked.impressionId));
    }

    @Test
    public void orientationPropertiesReachTheInterstitialsActivity() {
        AdController controller = load("loadInterstitial", "demo");
        MagnetInterstitialActivity activity = show("showInterstitial");
        // Sent as the creative would send it; the forced landscape must reach the running
        // activity.
        controller.bridge.setOrientationProperties("{\"allowOrientationChange\":false,\"forceOrientation\":\"landscape\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void showingBeforeLoadingFails() {
        PluginResult interstitial = host.await(host.exec("showInterstitial", "[]"));
        assertEquals(ERROR, interstitial.getStatus());
        assertEquals("No interstitial loaded", interstitial.getStrMessage());
        PluginResult rewarded = host.await(host.exec("showRewarded", "[]"));
        assertEquals(ERROR, rewarded.getStatus());
        assertEquals("No rewarded ad loaded", rewarded.getStrMessage());
    }

    /**
     * An intent naming an impression that is not in the registry finishes the activity during
     * setup.
     */
    @Test
    public void anActivityWhoseAdIsGoneFinishes() {
        Intent intent = new Intent(host.activity, MagnetInterstitialActivity.class).putExtra("EXTRA_IMPRESSION_ID", "gone");
        assertTrue(Robolectric.buildActivity(MagnetInterstitialActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void loadingAnUnknownUnitFails() {
        // The server's error text is passed through unchanged; the document event adds "onFail: "
        // in front of it.
        PluginResult result = host.await(host.exec("loadInterstitial", "[{\"AD_UNIT_ID\":\"nope\"}]"));
        assertEquals(ERROR, result.getStatus());
        assertEquals("Unknown ad unit: nope", result.getStrMessage());
        assertTrue(host.loadedUrls.contains(
                "javascript:cordova.fireDocumentEvent(\"onMagnetInterstitialAdFailed\",{\"data\":\"onFail: Unknown ad unit: nope\"});"));
    }

    @Test
    public void rewardedAdIsRewardedWhenTheServerAnswersItsConversion() throws Exception {
        AdController controller = load("loadRewarded", "demo");
        // After loading, the last script a rewarded ad runs turns its dismiss dialog off.
        assertEquals("javascript:magnet.setDismissDialogEnabled('false');", shadowOf(controller.webView).getLastLoadedUrl());
        // Each request for mraid.js in the creative's folder is answered with MRAID_JS, here the
        // first one and a reload's.
        for (int request = 0; request < 2; request++) { // a reload asks for the script again
            WebResourceResponse mraidJs = shadowOf(controller.webView).getWebViewClient()
                    .shouldInterceptRequest(controller.webView, CordovaHost.server.baseUrl() + "/creative/video/mraid.js");
            assertEquals(MraidConstants.MRAID_JS, new String(mraidJs.getData().readAllBytes(), StandardCharsets.UTF_8));
        }
        show("showRewarded");
        String cid = controller.impressionDetail.getCid();

        // The server records a conversion with a body as "POST <cid> {json}", which the next
        // asserts read back.
        controller.bridge.requestConversion(CordovaHost.server.baseUrl() + "/api/general/v1/conversion?cid=" + cid, true);
        MagnetRewardAd ad = (MagnetRewardAd) controller.adHost;
        CordovaHost.waitFor(() -> ad.conversionReceived);
        String conversion = CordovaHost.server.conversions.get(CordovaHost.server.conversions.size() - 1);
        assertTrue(conversion.startsWith("POST " + cid + " {"));
        assertTrue(conversion.contains("\"adUnitId\":\"demo\""));

        // Closing after the conversion answers the show callback with OK and fires
        // onMagnetRewardedAdFinish with "true".
        controller.closeButton.performClick();
        assertEquals(OK, host.await(showCallbackId).getStatus());
        assertTrue(host.loadedUrls.contains("javascript:cordova.fireDocumentEvent(\"onMagnetRewardClose\",{\"data\":\"onClose\"});"));
        assertTrue(host.loadedUrls.contains("javascript:cordova.fireDocumentEvent(\"onMagnetRewardedAdFinish\",{\"data\":\"true\"});"));
    }

    @Test
    public void rewardedAdClosedWithoutItsConversionFails() {
        // Without a conversion, closing fails the show callback with "onFail" and reports "false".
        AdController controller = load("loadRewarded", "demo");
        show("showRewarded");
        controller.closeButton.performClick();
        PluginResult result = host.await(showCallbackId);
        assertEquals(ERROR, result.getStatus());
        assertEquals("onFail", result.getStrMessage());
        assertTrue(host.loadedUrls.contains("javascript:cordova.fireDocumentEvent(\"onMagnetRewardedAdFinish\",{\"data\":\"false\"});"));
    }
}
