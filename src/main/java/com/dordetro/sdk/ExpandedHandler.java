/*
 * Handles MRAID commands while an ad is expanded. A resize is refused with an error event. A close
 * returns the ad to the default state, releases the expanded activity, and then either unregisters
 * an interstitial or puts the web view back into its container.
 */
package com.dordetro.sdk;

import android.content.Context;

final class ExpandedHandler extends BaseHandler {

    ExpandedHandler(Context context) {
        super(context);

        AdCleanup.setActive(false);

    }

    @Override
    final void handleResize(AdController adController, MraidBridge bridge) {
        try {
            bridge.fireErrorEvent("State remains expanded", "resize");
        } catch (Exception e) {
            Logger.logError("Orbit SDK", "ExpandedHandler - resize");
            Logger.logException(e);
        }
    }

    @Override
    final void handleClose(AdController adController, MraidBridge bridge) {
        try {
            bridge.fireStateChangeEvent(MraidConstants.ViewStateType.Default);

            // Points the bridge back at the controller's own web view before that view is
            // reattached below.
            adController.bridge.webView = adController.webView;
            if (adController.activity != null) {
                adController.activity.finish();
            }
            adController.activity = null;
            adController.parentView = null;
            adController.closeButton = null;
            if (adController.isInterstitial) {
                AdRegistry.INSTANCE.unregister(adController.impressionId);
            } else {
                // Reattaches the view with its stored layout params.
                adController.attachToContainer(adController.adContainer, adController.webView, adController.webLayoutParams, false);
            }

            adController.adHost.onCollapsed();
        } catch (Exception e) {
            Logger.logError("Orbit SDK", "ExpandedHandler - close");
            Logger.logException(e);
        }
    }
}
