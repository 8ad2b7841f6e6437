/*
 * Closes a full-screen ad and forwards orientation updates for it. Closing hides the ad, pauses
 * any video through script and finishes the hosting activity. It then schedules the controller's
 * activity teardown and the ad's close task on the main thread. Last, it unregisters the
 * impression and calls AdCleanup.reset.
 */
package com.dordetro.sdk;

import android.content.Context;

final class InterstitialHandler extends BaseHandler {

    InterstitialHandler(Context context) {
        super(context);
    }

    @Override
    final void handleClose(AdController adController, MraidBridge bridge) {
        try {
            bridge.fireStateChangeEvent(MraidConstants.ViewStateType.Hidden);
            // Runs the page's pauseVideoAd function so playback stops before the activity goes
            // away.
            adController.bridge.webView.runScript("magnet.pauseVideoAd();");

            if (adController.activity != null) {
                adController.activity.finish();
            }

            adController.activity = null;

            AdUtils.runOnMainThread(new AdController.DestroyActivityTask(adController));

            // The closed and showing flags are set here, before the matching close task is posted.
            if (adController.adHost instanceof MagnetRewardAd) {
                MagnetRewardAd rewardAd = (MagnetRewardAd) adController.adHost;
                rewardAd.closed = true;
                AdUtils.runOnMainThread(new MagnetRewardAd.CloseTask(rewardAd));
            }

            if (adController.adHost instanceof MagnetInterstitialAd) {
                MagnetInterstitialAd interstitialAd = (MagnetInterstitialAd) adController.adHost;
                interstitialAd.closed = true;
                interstitialAd.showing = false;
                AdUtils.runOnMainThread(new MagnetInterstitialAd.CloseTask(interstitialAd));
            }

            AdRegistry.INSTANCE.unregister(adController.impressionId);
            AdCleanup.reset();
        } catch (Exception e) {
            Logger.logError("Orbit SDK", "InterstitialHandler - close");
            Logger.logException(e);
        }
    }

    @Override
    public final void updateOrientationProperties(AdController adController, MraidBridge bridge) {
        try {
            super.updateOrientationProperties(adController, bridge);
            // Applies the orientation only after the base handler has processed the new
            // properties.
            adController.applyOrientation();
        } catch (Exception e) {
            Logger.logError("Orbit SDK", "InterstitialHandler - updatedOrientationProperties");
            Logger.logException(e);
        }
    }

}
