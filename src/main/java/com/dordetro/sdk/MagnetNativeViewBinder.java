package com.dordetro.sdk;

/**
 * The ids of the views in an app's native ad layout; 0 leaves that part unbound.
 */
public final class MagnetNativeViewBinder {
    final int titleId;
    final int bodyId;
    final int ctaId;
    final int iconId;
    final int mainImageId;

    public MagnetNativeViewBinder(int titleId, int bodyId, int ctaId, int iconId, int mainImageId) {
        this.titleId = titleId;
        this.bodyId = bodyId;
        this.ctaId = ctaId;
        this.iconId = iconId;
        this.mainImageId = mainImageId;
    }
}
