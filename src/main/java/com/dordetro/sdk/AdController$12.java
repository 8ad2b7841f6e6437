package com.dordetro.sdk;

import android.view.ViewGroup;

final class AdController$12 implements AdEventListener {

    @Override
    public final void onAdReady() {
        controller.markReady();
        AdController adcontroller = controller;
        try {
            adcontroller.bridge.setViewState(MraidConstants.ViewStateType.Expanded);
            MraidWebView mraidwebview;
            if ((mraidwebview = adcontroller.bridge.webView) != null && mraidwebview.getParent() != null) {
                ViewGroup viewgroup = (ViewGroup)mraidwebview.getParent();
                if (!adcontroller.bridge.expandProperties.useCustomClose)
                   adcontroller.addCloseButton(viewgroup);
            }
        }
        catch(Exception exception) { Logger.logException(exception); }
    }

    @Override
    public final void onAdError(String s) {
    }

    AdController$12(AdController adcontroller)
    {
        controller = adcontroller;
    }
    final AdController controller;
}
