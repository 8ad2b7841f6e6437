package com.dordetro.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Xml;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.xmlpull.v1.XmlPullParser;

import java.io.FileReader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.AdServerStub;

/**
 * An app as Cordova makes it: an activity whose content holds Cordova's web view, the plugin
 * registered from plugin.xml, and the SDK pointed at the ad server's stand-in.
 */
class CordovaHost {
    static AdServerStub server;

    final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
    final FrameLayout content = new FrameLayout(activity);
    final Map<String, PluginResult> results = new ConcurrentHashMap<>();
    final List<String> loadedUrls = new CopyOnWriteArrayList<>();
    final RecordingWebView webView;
    private int calls;

    CordovaHost() throws Exception {
        startServer();
        CordovaPreferences preferences = new CordovaPreferences();
        webView = new RecordingWebView(CordovaWebViewImpl.createEngine(activity, preferences));
        ConfigXmlParser config = new ConfigXmlParser();
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new FileReader("plugin.xml"));
        config.parse(xml);
        webView.init(new CordovaInterfaceImpl(activity), config.getPluginEntries(), preferences);
        content.addView(webView.getView());
        activity.getWindow().setContentView(content);
    }

    /**
     * Cordova's web view, keeping the plugin's results and the urls it is given. Public, since the
     * plugin finds loadUrl by reflection.
     */
    public class RecordingWebView extends CordovaWebViewImpl {
        RecordingWebView(CordovaWebViewEngine engine) {
            super(engine);
        }

        @Override
        public void sendPluginResult(PluginResult result, String callbackId) {
            results.put(callbackId, result);
            super.sendPluginResult(result, callbackId);
        }

        @Override
        public void loadUrl(String url) {
            loadedUrls.add(url);
            super.loadUrl(url);
        }
    }

    static void startServer() throws Exception {
        if (server == null) {
            server = AdServerStub.start(0, "stubs/units.properties");
        }
        MagnetSDK.getSettings().setServerUrl(server.baseUrl());
    }

    /**
     * Calls the plugin as cordova.exec does; returns the call's callback id.
     */
    String exec(String action, String args) {
        String callbackId = "MagnetSdk" + (++calls);
        webView.getPluginManager().exec("MagnetSdk", action, callbackId, args);
        return callbackId;
    }

    PluginResult await(final String callbackId) {
        waitFor(() -> results.containsKey(callbackId));
        return results.get(callbackId);
    }

    /**
     * Shows a banner through the plugin and finishes loading its page; returns its controller.
     */
    AdController showBanner(String settings) {
        String callbackId = exec("showBanner", settings);
        FrameLayout frame = (FrameLayout) content.getChildAt(1);
        waitFor(() -> frame.getChildCount() > 0);
        AdController controller = AdRegistry.INSTANCE.getAd(((AdContainer) frame.getChildAt(0)).impressionId);
        shadowOf(controller.webView).getWebViewClient().onPageFinished(controller.webView, "");
        if (await(callbackId).getStatus() != PluginResult.Status.OK.ordinal()) {
            throw new AssertionError(results.get(callbackId).getStrMessage());
        }
        return controller;
    }

    /**
     * Runs the main looper until the condition holds, while the SDK's requests are answered.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
