/*
 * Loads an ad by passing the ad's own settings to a new ImpressionRequester, then routes the
 * answer back into that same ad as either a loaded impression or a load failure.
 */
package com.dordetro.sdk;

@SuppressWarnings("unused")
enum AdLoader {

    INSTANCE;

    final void requestAd(final AdBase ad) {
        ImpressionListener impressionListener = new ImpressionListener() {
            @Override
            public void onImpressionReceived(ImpressionDetail impressionDetail) {
                // Stored before onImpressionLoaded so that callback can read the new detail.
                ad.impressionDetail = impressionDetail;
                ad.onImpressionLoaded();
            }

            @Override
            public void onError(MagnetErrors error) {
                ad.onLoadFailed(error);
            }
        };
        ImpressionRequest impressionRequester = new ImpressionRequester();
        impressionRequester.requestImpression(ad.stepType, ad.zoneId, ad.getContext(),
                impressionListener, ad.adIndex, ad.width, ad.height,
                ad.getDisplayMethods(), ad.getKeywords(), ad.isAutoResizeHeight());
    }

}
