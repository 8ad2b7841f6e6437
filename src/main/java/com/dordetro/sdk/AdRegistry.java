/*
 * Keeps the shared map of ad controllers guarded by lock, so lookups, removals and AdCleanup's
 * sweep over a copy of the values don't race. notifyAdLoaded fills a native ad's views from its
 * step and moves them into the ad's group.
 */
package com.dordetro.sdk;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The live ad controllers by impression id, oldest first.
 */
enum AdRegistry {
    INSTANCE;

    final Object lock = new Object();
    /**
     * LinkedHashMap keeps insertion order, which gives the oldest-first iteration; code that
     * iterates it, as AdCleanup does, holds lock first.
     */
    final Map<String, AdController> controllers = new LinkedHashMap<>();

    AdController getAd(String impressionId) {
        synchronized (lock) {
            return controllers.get(impressionId);
        }
    }

    void remove(String impressionId) {
        synchronized (lock) {
            controllers.remove(impressionId);
        }
    }

    void unregister(String impressionId) {
        remove(impressionId);
    }

    /**
     * Binds the native step into the ad's views and puts them into the ad's group.
     */
    void notifyAdLoaded(Handler handler, NativeAdView adView, AdRequest adRequest, String stepName,
                        Context context, AdBase ad) {
        // stepName must name an entry of NativeSteps, because getStep looks in VideoSteps first
        // and a step of another kind fails this cast. The start time is in whole seconds.
        NativeAdStep step = (NativeAdStep) ad.impressionDetail.getStep(stepName);
        step.setStartTime(System.currentTimeMillis() / 1000);
        ViewHelper.setText(adView.titleView, step.Title);
        ViewHelper.setText(adView.bodyView, step.Body);
        ViewHelper.setText(adView.ctaView, step.CallToAction);
        ViewHelper.loadImage(adView.iconView, step.IconUrl);
        ViewHelper.loadImage(adView.mainImageView, step.ImageUrl);
        // A view can have only one parent, so it is detached from any earlier group before
        // addView; ad.adGroup must be non-null here.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        ad.adGroup.addView(adView);
    }
}
