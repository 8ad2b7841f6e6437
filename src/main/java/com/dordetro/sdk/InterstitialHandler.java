package com.dordetro.sdk;

import android.content.Context;

final class InterstitialHandler extends BaseHandler {

    InterstitialHandler(Context context) {
        super(context);
    }

    @Override
    final void handleClose(AdController adController, MraidBridge bridge) {
        try {
            AdController adController2 = adController;
            AdController adController3 = adController;
            // Reports Hidden, not Default, because the interstitial leaves the screen. The video
            // is paused before the activity finishes.
            bridge.fireStateChangeEvent(MraidConstants.ViewStateType.Hidden);
            adController3.bridge.webView.runScript("magnet.pauseVideoAd();");

            if (adController3.activity != null) {
                adController3.activity.finish();
            }

            adController3.activity = null;

            AdUtils.runOnMainThread(new AdController.DestroyActivityTask(adController3));

            // The closed flag is set before the follow-up runnable is posted, so that runnable
            // always sees it set.
            if (adController2.adHost instanceof MagnetRewardAd) {
                AdBase adHost = adController2.adHost;
                ((MagnetRewardAd) adHost).closed = true;
                AdUtils.runOnMainThread(new MagnetRewardAd.CloseTask((MagnetRewardAd) adHost));
            }

            if (adController2.adHost instanceof MagnetInterstitialAd) {
                AdBase adHost = adController2.adHost;
                ((MagnetInterstitialAd) adHost).closed = true;
                ((MagnetInterstitialAd) adHost).showing = false;
                AdUtils.runOnMainThread(new MagnetInterstitialAd.CloseTask((MagnetInterstitialAd) adHost));
            }

            // Unregistering and the AdCleanup reset come last. An exception in any earlier step
            // skips them, and it is only logged.
            AdRegistry.INSTANCE.unregister(adController2.impressionId);
            AdCleanup.reset();
        } catch (Exception e) {
            Logger.logError("Orbit SDK", "InterstitialHandler - close");
            Logger.logException(e);
        }
    }

    @Override
    public final void updateOrientationProperties(AdController adController, MraidBridge bridge) {
        try {
            AdController adController2 = adController;
            // The base properties are applied first, then the controller applies the orientation.
            super.updateOrientationProperties(adController2, bridge);
            adController2.applyOrientation();
        } catch (Exception e) {
            Logger.logError("Orbit SDK", "InterstitialHandler - updatedOrientationProperties");
            Logger.logException(e);
        }
    }

}
