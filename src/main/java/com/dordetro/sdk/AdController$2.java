package com.dordetro.sdk;

final class AdController$2 implements Runnable {

    @Override
    public final void run() {
        try {
            MraidBridge mraidbridge = controller.bridge;
            mraidbridge.setVideoLoading(false);
            mraidbridge.updateVideoState();
            controller.applyOrientation();
            return;
        }
        catch (Exception exception)
        {
            Logger.error("Magnet SDK", "videoAdIsReady");
            Logger.logException(exception);
        }
    }

    AdController$2(AdController adcontroller)
    {
        controller = adcontroller;
    }
    final AdController controller;
}
