/*
 * Tests the plugin's banner and test-mode actions under Robolectric. RecordingWebViewShadow is
 * installed so the scripts run in a creative's web view can be read back. Each test builds a new
 * CordovaHost and checks that initialize answers OK. The server's recorded impression queries show
 * what each request carried. Banners are placed in a FrameLayout added to the host's content after
 * Cordova's own view, so they are found at child index 1.
 */
package com.dordetro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.widget.FrameLayout;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class MagnetCordovaPluginTest {
    private static final int OK = PluginResult.Status.OK.ordinal();
    private CordovaHost host;

    @Before
    public void setUp() throws Exception {
        host = new CordovaHost();
        assertEquals(OK, host.await(host.exec("initialize", "[]")).getStatus());
    }

    /**
     * The newest impression request the server received, as its query string.
     */
    private String lastImpressionQuery() {
        return CordovaHost.server.impressionQueries.get(CordovaHost.server.impressionQueries.size() - 1);
    }

    @Test
    public void setTestModeIsSentWithTheNextRequest() {
        // The flag is sent with every later impression request, so each banner's query shows the
        // value set just before it.
        assertEquals(OK, host.await(host.exec("setTestMode", "[{\"TEST_MODE\":true}]")).getStatus());
        host.showBanner("[{\"AD_UNIT_ID\":\"demo\"}]");
        assertTrue(lastImpressionQuery().contains("testMode=true"));

        host.await(host.exec("setTestMode", "[{\"TEST_MODE\":false}]"));
        host.showBanner("[{\"AD_UNIT_ID\":\"demo\"}]");
        assertTrue(lastImpressionQuery().contains("testMode=false"));
    }

    @Test
    public void setTestModeWithoutTheSettingFails() {
        // Set to true first, so a reset by the failing call would show.
        MagnetSDK.getSettings().setTestMode(true);
        PluginResult result = host.await(host.exec("setTestMode", "[{}]"));
        // A missing TEST_MODE key is answered with JSON_EXCEPTION and leaves the setting as it
        // was.
        assertEquals(PluginResult.Status.JSON_EXCEPTION.ordinal(), result.getStatus());
        assertTrue(MagnetSettings.INSTANCE.testMode);
    }

    @Test
    public void showBannerLoadsTheCreativeBesideCordovasWebView() {
        // BANNER_POSITION 100 places the banner at the top center; 101 in a later test gives
        // bottom center.
        AdController controller = host.showBanner("[{\"AD_UNIT_ID\":\"demo\",\"BANNER_POSITION\":100}]");
        MraidWebView webView = controller.webView;

        FrameLayout frame = (FrameLayout) host.content.getChildAt(1);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) frame.getLayoutParams()).gravity);
        assertTrue(lastImpressionQuery().contains("adType=Banner"));
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        // The script is inlined in the page, so no request for mraid.js is left in the markup.
        assertTrue(page.data.contains(MraidConstants.MRAID_JS));
        assertFalse(page.data.contains("src=\"mraid.js\""));
        // Finishing the page moves the banner to Default and fires mraid's 'ready' event.
        assertEquals(MraidConstants.ViewStateType.Default, controller.bridge.viewState);
        assertTrue(RecordingWebViewShadow.urls(webView).contains("javascript:mraid.fireEvent('ready');"));
        assertTrue(host.loadedUrls.contains(
                "javascript:cordova.fireDocumentEvent(\"onMagnetBannerAdReceived\",{\"data\":\"onReceive\"});"));
    }

    @Test
    public void markupWithoutABodyIsLoadedAsItIs() {
        AdController banner = host.showBanner("[{\"AD_UNIT_ID\":\"demo\"}]");
        ((InterstitialAdStep) banner.impressionDetail.getStep("0")).getFile().FileContent =
                "<html><head><script src='mraid.js'></script></head></html>";
        AdController controller = new AdController(host.activity, banner.adHost, "0");
        controller.loadAd();
        // Only the script tag is changed: its src is replaced by MRAID_JS inline, and nothing else
        // is added.
        assertEquals("<html><head><script>" + MraidConstants.MRAID_JS + "</script></head></html>",
                shadowOf(controller.webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void showBannerForAnUnknownUnitGivesTheServersError() {
        PluginResult result = host.await(host.exec("showBanner", "[{\"AD_UNIT_ID\":\"nope\",\"BANNER_POSITION\":101}]"));
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("Unknown ad unit: nope", result.getStrMessage());
        assertTrue(host.loadedUrls.contains(
                "javascript:cordova.fireDocumentEvent(\"onMagnetBannerAdFailed\",{\"data\":\"onFail: Unknown ad unit: nope\"});"));
        FrameLayout frame = (FrameLayout) host.content.getChildAt(1);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) frame.getLayoutParams()).gravity);
    }

    @Test
    public void aSecondBannerReplacesTheFirstAndRemoveBannerTakesItAway() {
        host.showBanner("[{\"AD_UNIT_ID\":\"demo\"}]");
        host.showBanner("[{\"AD_UNIT_ID\":\"demo\"}]");
        // Still two children, Cordova's view and one banner frame, so the second banner took the
        // first's place.
        assertEquals(2, host.content.getChildCount());

        assertEquals(OK, host.await(host.exec("removeBanner", "[]")).getStatus());
        assertEquals(1, host.content.getChildCount());
    }

    @Test
    public void stopBannerDestroysTheBannersViews() {
        // Called before any banner exists; the last assert shows this call is never answered.
        String withoutBanner = host.exec("stopBanner", "[]");
        MraidWebView webView = host.showBanner("[{\"AD_UNIT_ID\":\"demo\"}]").webView;
        FrameLayout frame = (FrameLayout) host.content.getChildAt(1);

        assertEquals(OK, host.await(host.exec("stopBanner", "[]")).getStatus());
        // Stopping destroys the banner's web view and empties its frame, but leaves the frame in
        // place.
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertEquals(0, frame.getChildCount());
        assertFalse(host.results.containsKey(withoutBanner));
    }
}
