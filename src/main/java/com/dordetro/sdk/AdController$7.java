package com.dordetro.sdk;

import android.view.ViewGroup;

final class AdController$7 implements Runnable {
    @Override
    public final void run() {
        try {
            if(properties.useCustomClose) {
                if(controller.closeButton != null && controller.closeButton.getParent() != null)
                    ((ViewGroup) controller.closeButton.getParent()).removeView(controller.closeButton);
            } else {
                if(controller.closeButton == null || controller.closeButton.getParent() == null) {
                    if(controller.isInterstitial)
                        controller.addCloseButton(controller.adContainer);
                    else if(controller.bridge.viewState.equals(MraidConstants.ViewStateType.Expanded))
                        controller.addCloseButton(controller.parentView);
                }
            }
        }
        catch (Exception exception)
        {
            Logger.error("Magnet SDK", "updateExpandProperties");
            Logger.logException(exception);
        }
    }

    AdController$7(AdController adcontroller, ExpandProperties expandproperties)
    {
        controller = adcontroller;
        properties = expandproperties;
    }
    final AdController controller;
    final ExpandProperties properties;
}
