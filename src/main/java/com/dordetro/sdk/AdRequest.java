/*
 * Builds, from an AdRequestBuilder and the device's state at that moment, what an ad request
 * sends, and encodes it as a query string. The builder carries the caller's choices; the
 * constructor adds the test flag, version code, a DeviceInfo, the orientation and any telephony
 * details.
 */
package com.dordetro.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * What an ad request tells the server: the ad asked for, the settings, the network and the
 * device.
 */
final class AdRequest {
    int adIndex;
    boolean resizeAdHeight;
    int networkType;
    int adWidth;
    int adHeight;
    MagnetStepType stepType;
    DisplayMethod[] displayMethods;
    boolean testMode;
    String adUnitId;
    String networkOperator;
    String advertiseId;
    int magnetVersion;
    int mobileCountryCode;
    int mobileNetworkCode;
    String countryCode;
    String orientation;
    String mediaType;
    String keywords;
    String sdkVariant;
    DeviceInfo deviceInfo;
    Location location = new Location();

    private AdRequest(AdRequestBuilder builder) {
        Context context = builder.context;
        adIndex = builder.adIndex;
        resizeAdHeight = builder.resizeAdHeight;
        adWidth = builder.width;
        adHeight = builder.height;
        stepType = builder.adStepType;
        displayMethods = builder.requestedDisplayMethods;
        adUnitId = builder.zoneId;
        keywords = builder.keywords;
        sdkVariant = builder.sdkName;
        testMode = MagnetSettings.INSTANCE.testMode;
        magnetVersion = BuildConfig.VERSION_CODE;
        deviceInfo = new DeviceInfo(context);
        // Any orientation other than landscape, including undefined, is sent as portrait.
        orientation = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "landscape" : "portrait";
        // When no TelephonyManager is returned, the operator fields stay null and both codes stay
        // 0.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            networkOperator = telephony.getNetworkOperatorName();
            countryCode = telephony.getNetworkCountryIso();
            // The operator string is MCC and MNC run together: for "310260" the first three digits
            // give 310 and the rest give 260. A string of three characters or fewer leaves both
            // codes at 0.
            String mccMnc = telephony.getNetworkOperator();
            if (mccMnc != null && mccMnc.length() > 3) {
                mobileCountryCode = Integer.parseInt(mccMnc.substring(0, 3));
                mobileNetworkCode = Integer.parseInt(mccMnc.substring(3));
            }
        }
    }

    /**
     * The request's fields as the server reads them, with the slot's index.
     */
    String toQueryString() {
        // A builder with no scheme or path serves only to percent-encode the parameters, and
        // getEncodedQuery returns just the part after '?', such as
        // adIndex=0&resizeAdHeight=false&...
        Uri.Builder query = new Uri.Builder()
                .appendQueryParameter("adIndex", String.valueOf(adIndex))
                .appendQueryParameter("resizeAdHeight", String.valueOf(resizeAdHeight));
        JSONObject fields = new MagnetAdRequestExtended(this).toJson();
        // Each value goes in as its string form, so a nested object is sent as its JSON text. A
        // key that repeats adIndex or resizeAdHeight is appended again, not replaced.
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            query.appendQueryParameter(key, String.valueOf(fields.opt(key)));
        }
        return query.build().getEncodedQuery();
    }

    /**
     * Callers set the fields directly before build; any left unset reach the request as 0, false
     * or null.
     */
    static final class AdRequestBuilder {
        private final Context context;
        int width;
        int height;
        int adIndex;
        String zoneId;
        MagnetStepType adStepType;
        DisplayMethod[] requestedDisplayMethods;
        String keywords;
        boolean resizeAdHeight;
        String sdkName;

        AdRequestBuilder(Context context) {
            this.context = context;
        }

        AdRequest build() {
            return new AdRequest(this);
        }
    }
}
