/*
 * Holds the state every ad kind shares and drives its load. loadAd builds an AdRequest from the
 * unit id, step type, display methods, index and keywords, and hands the ad to AdLoader. Once
 * impressionDetail holds the server's impression, onImpressionLoaded either reports a native ad as
 * loaded at once or builds an AdController under step key "0", which loads the creative into the
 * optional group. Results reach the app's MagnetAdLoadListener through onAdLoaded and onAdError;
 * errors are delivered on the main thread. showFullScreen needs that controller to be ready before
 * it opens the interstitial activity for the same impression and step.
 */
package com.dordetro.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * What every ad shares: its request, the impression the server gave, its controller and its
 * listener.
 */
abstract class AdBase {
    /**
     * Read by onImpressionLoaded, so it must hold the server's impression before that runs.
     */
    ImpressionDetail impressionDetail;
    final MagnetStepType stepType;
    String zoneId;
    int adIndex;
    int width;
    int height;
    final Handler handler = new Handler(Looper.getMainLooper());
    MagnetAdLoadListener loadListener;
    AdRequest adRequest;
    final Context adContext;
    /**
     * Stays null for native ads and until a non-native impression loads; onCollapsed dereferences
     * it without a check.
     */
    AdController controller;
    /**
     * May be null, as MagnetRewardAd passes it; the controller's container is then added to no
     * view.
     */
    ViewGroup adGroup;
    private final DisplayMethod[] displayMethods;
    private String keywords;
    private boolean autoResizeHeight;
    private MagnetOrientation adOrientation = MagnetOrientation.None;

    AdBase(Context context, MagnetStepType stepType, DisplayMethod[] displayMethods) {
        this.adContext = context;
        this.stepType = stepType;
        this.displayMethods = displayMethods;
    }

    final Context getContext() {
        return adContext;
    }

    final DisplayMethod[] getDisplayMethods() {
        return displayMethods;
    }

    final String getKeywords() {
        return keywords;
    }

    final boolean isAutoResizeHeight() {
        return autoResizeHeight;
    }

    final MagnetOrientation getAdOrientation() {
        return adOrientation;
    }

    public void setAdLoadListener(MagnetAdLoadListener listener) {
        loadListener = listener;
    }

    /**
     * Asks the server for an ad for the unit; the ad shows in group, if one is given.
     */
    final void loadAd(String unitId, ViewGroup group) {
        // Both are overwritten by each call, so later callbacks see the unit and group of the
        // latest load.
        zoneId = unitId;
        adGroup = group;
        AdRequest.AdRequestBuilder builder = new AdRequest.AdRequestBuilder(adContext);
        builder.zoneId = unitId;
        builder.adStepType = stepType;
        builder.requestedDisplayMethods = displayMethods;
        builder.adIndex = adIndex;
        builder.keywords = keywords;
        // adIndex and keywords are read here, so they must be set before loadAd to reach the
        // request.
        adRequest = builder.build();
        AdLoader.INSTANCE.requestAd(this);
    }

    /**
     * A native ad is bound at once; any other gets a controller that loads its creative.
     */
    void onImpressionLoaded() {
        // Returns at once when the url is null or ends with the cached script's file name, so a
        // script is fetched only when its url changes.
        AdUtils.cacheEmbeddedScript(adContext, impressionDetail.EmbeddedScriptUrl);
        if (stepType == MagnetStepType.Native) {
            onLoaded();
            return;
        }
        // Step key "0" is the same key that showFullScreen sends as EXTRA_ADSTEP_KEY.
        controller = new AdController(adContext, this, "0");
        if (adGroup != null) {
            adGroup.addView(controller.adContainer);
        }
        controller.loadAd();
    }

    void onLoadFailed(MagnetErrors errors) {
        onFailed(errors);
    }

    void onLoaded() {
        onAdLoaded();
    }

    void onFailed(MagnetErrors errors) {
        onAdError(errors);
    }

    /**
     * The expanded ad is back inline: its commands are an inline ad's again.
     */
    void onCollapsed() {
        controller.bridge.viewState = MraidConstants.ViewStateType.Default;
        controller.bridge.commandHandler = new BaseHandler(adContext);
    }

    void onAdLoaded() {
        if (loadListener != null) {
            loadListener.onReceive();
        }
    }

    void onAdError(final MagnetErrors errors) {
        AdUtils.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // A null errors object reports nothing; otherwise onFail is called once per error,
                // so two errors give two calls.
                if (loadListener != null && errors != null) {
                    for (Error error : errors.getErrors()) {
                        loadListener.onFail(error.getCode(), error.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Shows the loaded ad in MagnetInterstitialActivity; false while it is not ready.
     */
    final boolean showFullScreen() {
        // The controller is null for native ads and before loading finishes, and not ready while
        // its creative loads; both cases return false without starting anything.
        if (controller == null || !controller.ready) {
            return false;
        }
        Intent intent = new Intent(adContext, MagnetInterstitialActivity.class);
        intent.putExtra("EXTRA_IMPRESSION_ID", controller.impressionId);
        intent.putExtra("EXTRA_ADSTEP_KEY", "0");
        // Adds FLAG_ACTIVITY_NEW_TASK when adContext is not an Activity, which startActivity
        // requires from a non-activity context.
        AdUtils.prepareIntent(adContext, intent);
        adContext.startActivity(intent);
        return true;
    }
}
