package com.dordetro.sdk;

import java.util.ArrayList;

/**
 * While active, a full-screen activity that is destroyed without its ad being closed takes that
 * ad's views and registration with it. An expanded ad turns this off, since it goes back inline.
 */
final class AdCleanup {

    private static boolean active = true;

    private AdCleanup() {
    }

    static void setActive(boolean value) {
        active = value;
    }

    static void reset() {
        active = true;
    }

    static void release() {
        if (!active) {
            return;
        }
        AdRegistry registry = AdRegistry.INSTANCE;
        synchronized (registry.lock) {
            for (AdController controller : new ArrayList<>(registry.controllers.values())) {
                if (controller.activity != null && controller.activity.isDestroyed()) {
                    controller.activity = null;
                    AdUtils.runOnMainThread(new AdController.DestroyActivityTask(controller));
                    registry.unregister(controller.impressionId);
                }
            }
        }
    }
}
