package com.dordetro.sdk;

import android.content.Context;

/**
 * A full-screen video ad whose reward is earned when the server answers its conversion.
 */
public class MagnetRewardAd extends AdBase {
    boolean closed;
    boolean conversionReceived;
    MagnetRewardListener rewardListener;
    private boolean dismissDialogEnabled;

    public static MagnetRewardAd create(final Context context) {
        return new MagnetRewardAd(context);
    }

    private MagnetRewardAd(final Context context) {
        super(context, MagnetStepType.Interstitial, new DisplayMethod[]{DisplayMethod.Video});
    }

    public void load(String unitId) {
        loadAd(unitId, null);
    }

    /**
     * Does nothing until the ad is loaded; the listener is told when it closes.
     */
    public void show(MagnetRewardListener listener) {
        rewardListener = listener;
        showFullScreen();
    }

    /**
     * Whether the creative asks before the user leaves the video unrewarded.
     */
    public boolean isDismissDialogEnabled() {
        return dismissDialogEnabled;
    }

    public void setDismissDialogEnabled(boolean dismissDialogEnabled) {
        this.dismissDialogEnabled = dismissDialogEnabled;
    }

    static final class CloseTask implements Runnable {

        @Override
        public final void run() {
            if (ad.loadListener != null) {
                ad.loadListener.onClose();
            }
            if (ad.rewardListener != null) {
                ad.rewardListener.onFinish(ad.conversionReceived);
            }
        }

        CloseTask(MagnetRewardAd ad)
        {
            this.ad = ad;
        }
        final MagnetRewardAd ad;
    }
}
