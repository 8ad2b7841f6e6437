/*
 * Bridges Cordova JavaScript calls to the ad SDK. execute matches the action name and calls a
 * method that reads its options from the first JSON object in args. Each load method creates a new
 * SDK ad object and stores it in a field, then answers the callback from the ad's load listener
 * and raises a document event in the web view through fireEvent. The banner sits in a FrameLayout
 * inserted at child index 1 of the web view's container, and removeBanner takes out whatever view
 * holds that index. Show methods act on the ad that the last matching load stored.
 */
package com.dordetro.facade.cordova;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.dordetro.sdk.MagnetAdLoadListener;
import com.dordetro.sdk.MagnetInterstitialAd;
import com.dordetro.sdk.MagnetMobileBannerAd;
import com.dordetro.sdk.MagnetRewardAd;
import com.dordetro.sdk.MagnetRewardListener;
import com.dordetro.sdk.MagnetSDK;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class MagnetCordovaPlugin extends CordovaPlugin {

    /**
     * Static, so all plugin instances share it; execute sets it on each call, onDestroy clears it,
     * and the banner code posts its UI work through it.
     */
    public static Activity activity;
    /**
     * Each load call replaces its field with a new ad object; show and stop methods act on
     * whatever the last load stored, and null means none was loaded.
     */
    protected MagnetMobileBannerAd bannerAd;
    protected MagnetInterstitialAd interstitialAd;
    protected MagnetRewardAd rewardedAd;
    /**
     * Set by getBannerView; removeBanner only checks it for null and removes by child index, not
     * by this reference.
     */
    private FrameLayout bannerFrame;
    /**
     * The only values BANNER_POSITION acts on; any other number leaves the banner frame without
     * gravity.
     */
    private static final int POSITION_TOP = 100;
    private static final int POSITION_BOTTOM = 101;

    /**
     * Event names passed to fireEvent; the page receives them as document events with exactly
     * these names.
     */
    private final static String EVENT_INTERSTITIAL_AD_RECEIVED = "onMagnetInterstitialAdReceived";
    private final static String EVENT_INTERSTITIAL_AD_FAILED = "onMagnetInterstitialAdFailed";
    private final static String EVENT_BANNER_AD_RECEIVED = "onMagnetBannerAdReceived";
    private final static String EVENT_BANNER_AD_FAILED = "onMagnetBannerAdFailed";
    private final static String EVENT_REWARDED_AD_RECEIVED = "onMagnetRewardedAdReceived";
    private final static String EVENT_REWARDED_AD_FAILED = "onMagnetRewardedAdFailed";
    private final static String EVENT_REWARDED_AD_CLOSE = "onMagnetRewardClose";
    private final static String EVENT_REWARDED_AD_FINISH = "onMagnetRewardedAdFinish";

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext context) throws JSONException {
        // Refreshes the shared static activity before every action; a null activity throws instead
        // of returning false.
        if ((activity = cordova.getActivity()) == null) {
            throw new IllegalArgumentException("No activity specified");
        }
        // These are separate ifs rather than else-if, but the action names all differ, so at most
        // one branch runs.
        if ("initialize".equals(action)) {
            magnetInitialize(args, context);
        }
        if ("setTestMode".equals(action)) {
            setTestMode(args, context);
        }
        if ("showBanner".equals(action)) {
            showBanner(args, context);
        }
        if ("loadInterstitial".equals(action)) {
            loadInterstitial(args, context);
        }
        if ("showInterstitial".equals(action)) {
            showInterstitial(args, context);
        }
        if ("removeBanner".equals(action)) {
            removeBanner(args, context);
        }
        if ("stopBanner".equals(action)) {
            stopBanner(args, context);
        }
        if ("loadRewarded".equals(action)) {
            loadRewarded(args, context);
        }
        if ("showRewarded".equals(action)) {
            showRewarded(args, context);
        }
        // Returns true for every action string, including one that matches no branch; in that case
        // nothing runs and the callback is never answered.
        return true;
    }

    public void magnetInitialize(JSONArray arguments, CallbackContext callbackContext) {
        // The arguments are not read, and success is sent as soon as initialize returns.
        MagnetSDK.initialize(cordova.getActivity());
        if (callbackContext != null) {
            callbackContext.success();
        }
    }

    public void setTestMode(JSONArray arguments, CallbackContext callbackContext) throws JSONException {
        JSONObject setting = null;
        // Test mode is true when no arguments array is given.
        Boolean testMode = true;
        if (arguments != null) {
            // An array with no object at index 0, or an object without TEST_MODE, throws
            // JSONException out through execute; for example, [{"TEST_MODE": false}] turns test
            // mode off.
            setting = arguments.getJSONObject(0);
        }

        if (setting != null) {
            testMode = setting.getBoolean("TEST_MODE");
        }
        MagnetSDK.getSettings().setTestMode(testMode);
        if (callbackContext != null) {
            callbackContext.success();
        }
    }

    public void showBanner(JSONArray arguments, final CallbackContext callbackContext) throws JSONException {
        JSONObject setting = null;
        String adUnitId = null;
        // Defaults to bottom. A missing BANNER_POSITION is ignored below, but a missing AD_UNIT_ID
        // throws JSONException before any banner work starts.
        int bannerPosition = POSITION_BOTTOM;
        if (arguments != null) {
            setting = arguments.getJSONObject(0);
        }
        if (setting != null) {
            adUnitId = setting.getString("AD_UNIT_ID");
            try {
                bannerPosition = setting.getInt("BANNER_POSITION");
            } catch (JSONException exception) {
            }
        }
        // Clears the previous banner view so a repeat call does not stack frames at index 1; it
        // must run before bannerAd is replaced, because removeBanner does nothing while bannerAd
        // is null.
        removeBanner(null, null);
        bannerAd = MagnetMobileBannerAd.create(cordova.getActivity());
        bannerAd.setAdLoadListener(new MagnetAdLoadListener() {
            @Override
            public void onPreload(int percent, String url) {

            }

            @Override
            public void onReceive() {
                // The callback is answered here and in onFail, so it settles when the SDK reports
                // the load result, not when showBanner returns.
                fireEvent(EVENT_BANNER_AD_RECEIVED, "onReceive");
                if (callbackContext != null) {
                    callbackContext.success();
                }
            }

            @Override
            public void onFail(int magnetError, String message) {
                fireEvent(EVENT_BANNER_AD_FAILED, "onFail: " + message);
                if (callbackContext != null) {
                    callbackContext.error(message);
                }
            }

            @Override
            public void onClose() {

            }
        });
        // getBannerView returns the frame at once, while inserting it into the view tree is only
        // posted to the UI thread, so load may receive a frame that is not yet attached.
        bannerAd.load(adUnitId, getBannerView(bannerPosition));
    }

    private ViewGroup getBannerView(int bannerPosition) {
        // A new frame is made on every call and replaces the field.
        bannerFrame = new FrameLayout(cordova.getActivity());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // Given 100, the frame is top-centre, and given 101, bottom-centre; for example, 5 falls
        // to default and keeps WRAP_CONTENT with no gravity.
        switch (bannerPosition) {
            case POSITION_BOTTOM:
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                break;
            case POSITION_TOP:
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                break;
            default:
                break;
        }
        bannerFrame.setLayoutParams(layoutParams);

        // Android allows view tree changes only on the UI thread, so the insertion is posted
        // there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Inserts the frame at index 1 of the web view's container; removeBanner empties
                // that same index, so the two must keep using the same number.
                ViewGroup parent = getParentGroup();
                ((ViewGroup) parent.getParent()).addView(bannerFrame, 1);
            }
        });

        return bannerFrame;
    }

    /**
     * Finds the web view's Android view by reflection. It tries a public getView() first and falls
     * back to getParent() if that lookup or call throws; if both fail, it prints the second error
     * and returns null.
     */
    private ViewGroup getParentGroup() {
        ViewGroup group = null;
        try {
            Method getView = webView.getClass().getMethod("getView");
            group = (ViewGroup) getView.invoke(webView);
        } catch (Exception ex) {
            try {
                Method getParent = webView.getClass().getMethod("getParent");
                group = (ViewGroup) getParent.invoke(webView);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return group;
    }

    /**
     * Each call makes a fresh interstitial and replaces the field, so showInterstitial shows the
     * newest one; a missing AD_UNIT_ID throws JSONException before the ad is created.
     */
    public void loadInterstitial(JSONArray arguments, final CallbackContext callbackContext) throws JSONException {
        JSONObject setting = null;
        String adUnitId = null;
        if (arguments != null) {
            setting = arguments.getJSONObject(0);
        }
        if (setting != null) {
            adUnitId = setting.getString("AD_UNIT_ID");
        }
        interstitialAd = MagnetInterstitialAd.create(cordova.getActivity());
        interstitialAd.setAdLoadListener(new MagnetAdLoadListener() {
            @Override
            public void onPreload(int percent, String url) {

            }

            @Override
            public void onReceive() {
                fireEvent(EVENT_INTERSTITIAL_AD_RECEIVED, "onReceive");
                if (callbackContext != null) {
                    callbackContext.success();
                }
            }

            @Override
            public void onFail(int magnetError, String message) {
                fireEvent(EVENT_INTERSTITIAL_AD_FAILED, "onFail: " + message);
                if (callbackContext != null) {
                    callbackContext.error(message);
                }
            }

            @Override
            public void onClose() {
            }
        });
        interstitialAd.load(adUnitId);
    }

    /**
     * Success is reported as soon as show() returns, not when the ad closes. Without a loaded
     * interstitial, the callback gets an error.
     */
    public void showInterstitial(JSONArray arguments, CallbackContext callbackContext) throws JSONException {
        if (interstitialAd == null) {
            if (callbackContext != null) {
                callbackContext.error("No interstitial loaded");
            }
            return;
        }
        interstitialAd.show();
        if (callbackContext != null) {
            callbackContext.success();
        }
    }

    /**
     * Wraps the message as {"data": message} so JSONObject quotes and escapes it, then runs a
     * javascript: URL through the web view's loadUrl, found by reflection. For example,
     * EVENT_BANNER_AD_RECEIVED with "onReceive" gives
     * javascript:cordova.fireDocumentEvent("onMagnetBannerAdReceived",{"data":"onReceive"}); any
     * exception is printed and swallowed.
     */
    void fireEvent(String event, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("data", message);
            String data = json.toString();
            String script = "javascript:cordova.fireDocumentEvent(\"" + event + "\"," + data + ");";
            Method loadUrl = webView.getClass().getMethod("loadUrl", String.class);
            loadUrl.invoke(webView, script);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Must run while bannerAd is still set, or removeBanner returns early; the removal is
        // posted to the UI thread, and that posted work does not read activity.
        removeBanner(null, null);
        bannerAd = null;
        interstitialAd = null;
        activity = null;
        super.onDestroy();
    }

    /**
     * Does nothing and sends no callback unless a banner ad, its frame and the activity all exist.
     * It removes the view at index 1 of the web view's container rather than bannerFrame itself,
     * and it does not clear bannerAd or bannerFrame.
     */
    private void removeBanner(JSONArray arguments, CallbackContext callbackContext) {
        if (bannerAd == null || bannerFrame == null)
            return;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewParent parent = getParentGroup();
                    if (parent != null && parent instanceof ViewGroup) {
                        if (((ViewGroup) parent.getParent()).getChildAt(1) != null) {
                            ((ViewGroup) parent.getParent()).removeViewAt(1);
                        }
                    }
                }
            });
            // Success is sent right after posting, before the view has actually been removed.
            if (callbackContext != null) {
                callbackContext.success();
            }
        }
    }

    /**
     * Stops the current banner ad without removing its frame; with no banner ad, it returns
     * without answering the callback.
     */
    public void stopBanner(JSONArray arguments, CallbackContext callbackContext) {
        if (bannerAd == null)
            return;
        bannerAd.stop();
        if (callbackContext != null) {
            callbackContext.success();
        }
    }


    /**
     * Follows the loadInterstitial flow, except that the listener's onClose also raises a close
     * event, which goes only to the page and never to the callback.
     */
    public void loadRewarded(JSONArray arguments, final CallbackContext callbackContext) throws JSONException {
        JSONObject setting = null;
        String adUnitId = null;
        if (arguments != null) {
            setting = arguments.getJSONObject(0);
        }
        if (setting != null) {
            adUnitId = setting.getString("AD_UNIT_ID");
        }
        rewardedAd = MagnetRewardAd.create(cordova.getActivity());
        rewardedAd.setAdLoadListener(new MagnetAdLoadListener() {
            @Override
            public void onPreload(int percent, String url) {

            }

            @Override
            public void onReceive() {
                fireEvent(EVENT_REWARDED_AD_RECEIVED, "onReceive");
                if (callbackContext != null) {
                    callbackContext.success();
                }
            }

            @Override
            public void onFail(int magnetError, String message) {
                fireEvent(EVENT_REWARDED_AD_FAILED, "onFail: " + message);
                if (callbackContext != null) {
                    callbackContext.error(message);
                }
            }

            @Override
            public void onClose() {
                fireEvent(EVENT_REWARDED_AD_CLOSE, "onClose");
            }
        });
        rewardedAd.load(adUnitId);
    }

    /**
     * The callback is answered when the reward listener finishes: success for onFinish(true),
     * otherwise error "onFail". The event carries "true" or "false". Without a loaded rewarded ad,
     * the callback gets an error at once.
     */
    public void showRewarded(JSONArray arguments, final CallbackContext callbackContext) throws JSONException {
        if (rewardedAd == null) {
            if (callbackContext != null) {
                callbackContext.error("No rewarded ad loaded");
            }
            return;
        }
        rewardedAd.show(new MagnetRewardListener() {

            @Override
            public void onFinish(boolean success) {
                fireEvent(EVENT_REWARDED_AD_FINISH, String.valueOf(success));
                if (callbackContext != null) {
                    if (success) {
                        callbackContext.success();
                    } else {
                        callbackContext.error("onFail");
                    }
                }
            }
        });
    }
}
