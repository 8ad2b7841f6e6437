/*
 * Builds an interstitial ad limited to HTML creatives and loaded with no group, so its
 * controller's views are added to no view before showFullScreen starts the full-screen activity.
 * CloseTask tells the load listener, if any, that the ad closed.
 */
package com.dordetro.sdk;

import android.content.Context;

/**
 * A full-screen ad, loaded off screen and then shown.
 */
public class MagnetInterstitialAd extends AdBase {
    boolean closed;
    boolean showing;

    public static MagnetInterstitialAd create(final Context context) {
        return new MagnetInterstitialAd(context);
    }

    private MagnetInterstitialAd(final Context context) {
        super(context, MagnetStepType.Interstitial, new DisplayMethod[]{DisplayMethod.Html});
    }

    public void load(String unitId) {
        loadAd(unitId, null);
    }

    /**
     * Does nothing until the ad is loaded.
     */
    public void show() {
        // showing is overwritten on every call, so a call before the ad is ready sets it to false.
        showing = showFullScreen();
    }

    static final class CloseTask implements Runnable {

        @Override
        public final void run() {
            if (ad.loadListener != null) {
                ad.loadListener.onClose();
            }
        }

        CloseTask(MagnetInterstitialAd ad)
        {
            this.ad = ad;
        }
        final MagnetInterstitialAd ad;
    }
}
