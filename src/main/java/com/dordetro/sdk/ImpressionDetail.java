package com.dordetro.sdk;

import java.util.Map;

/**
 * The server's answer to an impression request, parsed by Gson. Its steps come keyed by name,
 * in one map for each kind of step.
 */
final class ImpressionDetail {
    String ImpressionId;
    int AdIndex;
    String Cid;
    boolean BackButtonLock;
    String EmbeddedScriptUrl;
    Map<String, InterstitialAdStep> HtmlSteps;
    Map<String, VideoAdStep> VideoSteps;
    Map<String, NativeAdStep> NativeSteps;

    String getImpressionId() {
        return ImpressionId;
    }

    int getAdIndex() {
        return AdIndex;
    }

    String getCid() {
        return Cid;
    }

    AdStep getStep(String name) {
        if (VideoSteps != null && VideoSteps.containsKey(name)) {
            return VideoSteps.get(name);
        }
        if (NativeSteps != null && NativeSteps.containsKey(name)) {
            return NativeSteps.get(name);
        }
        return HtmlSteps == null ? null : HtmlSteps.get(name);
    }
}
