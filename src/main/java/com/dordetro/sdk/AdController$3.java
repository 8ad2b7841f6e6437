package com.dordetro.sdk;

import android.view.ViewGroup;

final class AdController$3 implements Runnable {

    @Override
    public final void run() {
        try {
            if (this.controller.adContainer != null) {
                if (this.controller.adContainer.getParent() != null)
                    ((ViewGroup)this.controller.adContainer.getParent()).removeView(this.controller.adContainer);
                this.controller.adContainer.removeAllViews();
            }
            this.controller.adContainer = null;
            if (this.controller.webView != null && this.controller.webView.getParent() != null)
                ((ViewGroup)this.controller.webView.getParent()).removeView(this.controller.webView);
            if (this.controller.webView != null) {
                this.controller.webView.stopLoading();
                this.controller.webView.destroy();
            }
            this.controller.webView = null;
        }
        catch (Exception exception)
        {
            Logger.error("Magnet SDK", "destroy views");
            Logger.logException(exception);
        }
    }

    AdController$3(AdController adcontroller)
    {
        controller = adcontroller;
    }
    final AdController controller;
}
