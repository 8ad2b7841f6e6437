package com.dordetro.sdk;

import android.content.Context;

final class ExpandedHandler extends BaseHandler {

    ExpandedHandler(Context context) {
        super(context);

        // Every construction of this handler sets AdCleanup inactive.
        AdCleanup.setActive(false);

    }

    @Override
    final void handleResize(AdController adController, MraidBridge bridge) {
        try {
            // Resize is refused while expanded. The bridge gets an error event and the state stays
            // expanded.
            bridge.fireErrorEvent("State remains expanded", "resize");
        } catch (Exception e) {
            Logger.logError("Orbit SDK", "ExpandedHandler - resize");
            Logger.logException(e);
        }
    }

    @Override
    final void handleClose(AdController adController, MraidBridge bridge) {
        try {
            AdController adController2 = adController;
            // The Default state is reported before the expanded activity finishes and the webView
            // is reattached.
            bridge.fireStateChangeEvent(MraidConstants.ViewStateType.Default);

            // Point the bridge back at the controller's own webView before it is reattached
            // inline.
            adController2.bridge.webView = adController2.webView;
            if (adController2.activity != null) {
                adController2.activity.finish();
            }
            adController2.activity = null;
            adController2.parentView = null;
            adController2.closeButton = null;
            // Interstitials are unregistered instead of reattached. Inline ads get their webView
            // put back into adContainer with the saved layout params.
            if (adController2.isInterstitial) {
                AdRegistry.INSTANCE.unregister(adController2.impressionId);
            } else {
                adController2.attachToContainer(adController2.adContainer, adController2.webView, adController2.webLayoutParams, false);
            }

            adController2.adHost.onCollapsed();
        } catch (Exception e) {
            Logger.logError("Orbit SDK", "ExpandedHandler - close");
            Logger.logException(e);
        }
    }
}
