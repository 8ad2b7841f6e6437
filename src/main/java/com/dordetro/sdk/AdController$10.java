package com.dordetro.sdk;

import android.view.ViewGroup;

final class AdController$10 implements Runnable {

    @Override
    public final void run() {
        try {
            if (this.controller.adContainer != null) {
                if (this.controller.adContainer.getParent() != null)
                    ((ViewGroup)this.controller.adContainer.getParent()).removeView(this.controller.adContainer);
                this.controller.adContainer.removeAllViews();
            }
            if (this.controller.webView != null && this.controller.webView.getParent() != null)
                ((ViewGroup)this.controller.webView.getParent()).removeView(this.controller.webView);
            if (this.controller.webView != null) {
                this.controller.webView.stopLoading();
                this.controller.webView.destroy();
            }
            this.controller.webView = null;
            return;
        }
        catch (Exception exception)
        {
            Logger.error("Magnet SDK", "destroyActivity");
            Logger.logException(exception);
        }
    }

    AdController$10(AdController adcontroller)
    {
        controller = adcontroller;
    }
    final AdController controller;
}
