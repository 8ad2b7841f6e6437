package com.dordetro.sdk;

final class MagnetInterstitialAd$3 implements Runnable {

    @Override
    public final void run() {
        if (ad.loadListener != null) {
            ad.loadListener.onClose();
        }
    }

    MagnetInterstitialAd$3(MagnetInterstitialAd magnetinterstitialad)
    {
        ad = magnetinterstitialad;
    }
    final MagnetInterstitialAd ad;
}
