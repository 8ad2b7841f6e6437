package com.dordetro.sdk;

final class MagnetRewardAd$3 implements Runnable {

    @Override
    public final void run() {
        if (ad.loadListener != null) {
            ad.loadListener.onClose();
        }
        if (ad.rewardListener != null) {
            ad.rewardListener.onFinish(ad.conversionReceived);
        }
    }

    MagnetRewardAd$3(MagnetRewardAd magnetrewardad)
    {
        ad = magnetrewardad;
    }
    final MagnetRewardAd ad;
}
