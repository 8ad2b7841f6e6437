package com.dordetro.sdk;

/**
 * One step of an impression: how it is shown, and when it started (seconds).
 */
class AdStep {
    MagnetStepType StepType;
    long StartTime;

    final void setStartTime(long startTime) {
        StartTime = startTime;
    }

    final MagnetStepType getStepType() {
        return StepType;
    }
}
