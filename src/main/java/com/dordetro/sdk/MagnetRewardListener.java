package com.dordetro.sdk;

/**
 * Told, when a rewarded ad closes, whether its reward was earned.
 */
public interface MagnetRewardListener {
    void onFinish(boolean success);
}
