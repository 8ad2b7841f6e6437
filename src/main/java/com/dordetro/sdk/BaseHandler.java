package com.dordetro.sdk;

import android.content.Context;
import android.view.View;

/**
 * Carries out the creative's MRAID commands for an inline ad in its default or resized state.
 */
class BaseHandler {
    Context context;

    BaseHandler(Context context) {
        this.context = context;
    }

    void handleResize(AdController adController, MraidBridge bridge) {
        adController.resize(bridge.resizeProperties);
        bridge.setViewState(MraidConstants.ViewStateType.Resized);
    }

    /**
     * A resized ad goes back to its own size; an ad in its default state is hidden.
     */
    void handleClose(final AdController adController, MraidBridge bridge) {
        if (bridge.viewState == MraidConstants.ViewStateType.Resized) {
            adController.attachToContainer(adController.adContainer, adController.webView, adController.webLayoutParams, false);
            bridge.setViewState(MraidConstants.ViewStateType.Default);
        } else {
            bridge.setViewState(MraidConstants.ViewStateType.Hidden);
            AdUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adController.adContainer.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The orientation applies at once only where the ad has an activity of its own.
     */
    public void updateOrientationProperties(AdController adController, MraidBridge bridge) {
        if (bridge.viewState == MraidConstants.ViewStateType.Expanded) {
            adController.applyOrientation();
        }
    }

    void release() {
        context = null;
    }
}
