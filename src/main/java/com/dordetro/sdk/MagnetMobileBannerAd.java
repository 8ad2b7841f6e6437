package com.dordetro.sdk;

import android.content.Context;
import android.view.ViewGroup;

/**
 * An inline banner shown in a group of the app's.
 */
public class MagnetMobileBannerAd extends AdBase {

    public static MagnetMobileBannerAd create(final Context context) {
        return new MagnetMobileBannerAd(context);
    }

    private MagnetMobileBannerAd(final Context context) {
        super(context, MagnetStepType.Banner, new DisplayMethod[]{DisplayMethod.Html});
    }

    public void load(String unitId, ViewGroup viewGroup) {
        loadAd(unitId, viewGroup);
    }

    /**
     * Stops the banner's page and takes its views away.
     */
    public void stop() {
        if (controller != null) {
            AdUtils.runOnUiThread(new AdController.DestroyViewsTask(controller));
        }
    }
}
