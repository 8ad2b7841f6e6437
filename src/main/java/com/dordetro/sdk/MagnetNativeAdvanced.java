package com.dordetro.sdk;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Native ad whose subviews are found through MagnetNativeViewBinder ids. load does nothing until
 * buildNativeAdView has run with a binder.
 */
public class MagnetNativeAdvanced extends AdBase {

    private NativeAdView adView;

    /**
     * Creates a new native ad.
     *
     * @param context a reference to the current {@link Context}.
     * @return the new native ad.
     */
    public static MagnetNativeAdvanced create(final Context context) {
        return new MagnetNativeAdvanced(context);
    }

    /**
     * The view is detached first because Android throws when adding a view that already has a
     * parent. An id of 0 means unbound, and an id not found leaves that field null. A null binder
     * keeps any earlier adView.
     */
    public void buildNativeAdView(ViewGroup view, final MagnetNativeViewBinder binder) {
        if (binder != null) {
            NativeAdView nativeAdView = new NativeAdView(getContext());
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            nativeAdView.removeAllViews();
            nativeAdView.addView(view);

            if (binder.titleId != 0) {
                nativeAdView.titleView = nativeAdView.findViewById(binder.titleId);
            }
            if (binder.bodyId != 0) {
                nativeAdView.bodyView = nativeAdView.findViewById(binder.bodyId);
            }
            if (binder.ctaId != 0) {
                nativeAdView.ctaView = nativeAdView.findViewById(binder.ctaId);
            }
            if (binder.iconId != 0) {
                nativeAdView.iconView = nativeAdView.findViewById(binder.iconId);
            }
            if (binder.mainImageId != 0) {
                nativeAdView.mainImageView = nativeAdView.findViewById(binder.mainImageId);
            }

            this.adView = nativeAdView;
        }
    }

    /**
     * Constructor.
     *
     * @param context a reference to the current {@link Context}.
     */
    private MagnetNativeAdvanced(final Context context) {
        // Native step offered only through the Raw display method.
        super(context, MagnetStepType.Native, new DisplayMethod[]{DisplayMethod.Raw});
    }

    /**
     * Loads a new ad; does nothing until {@link #buildNativeAdView} has bound a view.
     *
     * @param unitId    ad unit id
     * @param viewGroup container for the ad
     */
    public void load(String unitId, ViewGroup viewGroup) {
        if (adView == null) {
            return;
        }
        loadAd(unitId, viewGroup);
    }

    @Override
    final void onAdLoaded() {
        // The ad is registered before onReceive is called, both on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                AdRegistry.INSTANCE.notifyAdLoaded(handler, adView, adRequest, "0", adContext, MagnetNativeAdvanced.this);
                if (loadListener != null) {
                    loadListener.onReceive();
                }
            }
        });
    }
}
