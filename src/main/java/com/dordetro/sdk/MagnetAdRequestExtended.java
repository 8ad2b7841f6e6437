/*
 * Flattens an AdRequest, together with its nested device and location data, into a single object
 * and serializes that object to a JSONObject. The constructor copies each value once, and toJson
 * writes the values under key names, several of which differ from the field names. Device fields
 * keep their defaults when the request has no DeviceInfo, and location fields stay unset unless
 * both coordinates are present.
 */
package com.dordetro.sdk;

import org.json.JSONException;
import org.json.JSONObject;

class MagnetAdRequestExtended implements Mappable {
    private final int networkType;
    private final int adWidth;
    private final int adHeight;
    private MagnetStepType stepType;
    private DisplayMethod[] displayMethods;
    private final boolean testMode;
    private String adUnitId;
    private String networkOperator;
    private String advertiseId;
    private int magnetVersion;
    private int mobileCountryCode;
    private int mobileNetworkCode;
    private String countryCode;
    private String orientation;
    private String mediaType;
    private String keywords;
    private String sdkVariant;

    //From DeviceInfo
    private float density;
    private float screenWidth;
    private float screenHeight;
    private String imei;
    private String deviceId;
    private String deviceModel;
    private int androidApiLevel;
    private String packageName;
    private int appVersion;
    private String os;
    private String ipAddress;
    private int osVersion;
    private String appName;
    private String macAddress;
    private String macAddressMd5;
    private String macAddressSha1;
    private String mraidFeatures;

    //Location info
    private String longitude;
    private String latitude;
    private String city;
    private String province;
    private String country;
    private String address;
    private boolean newLocation;
    private long locationTime;


    /**
     * Object fields are copied by reference, so displayMethods shares the AdRequest's array, and
     * later changes to that array show up in toJson.
     */
    MagnetAdRequestExtended(final AdRequest adRequest) {
        this.networkType = adRequest.networkType;
        this.adWidth = adRequest.adWidth;
        this.adHeight = adRequest.adHeight;
        this.stepType = adRequest.stepType;
        this.displayMethods = adRequest.displayMethods;
        this.testMode = adRequest.testMode;
        this.adUnitId = adRequest.adUnitId;
        this.networkOperator = adRequest.networkOperator;
        this.advertiseId = adRequest.advertiseId;
        this.magnetVersion = adRequest.magnetVersion;
        this.mobileCountryCode = adRequest.mobileCountryCode;
        this.mobileNetworkCode = adRequest.mobileNetworkCode;
        this.countryCode = adRequest.countryCode;
        this.orientation = adRequest.orientation;
        this.mediaType = adRequest.mediaType;
        this.keywords = adRequest.keywords;
        this.sdkVariant = adRequest.sdkVariant;

        final DeviceInfo deviceInfo = adRequest.deviceInfo;
        // With no DeviceInfo, every device field keeps its Java default, 0 or null, and null
        // strings are left out of the JSON.
        if (deviceInfo != null) {
            this.density = deviceInfo.density;
            this.screenWidth = deviceInfo.screenWidth;
            this.screenHeight = deviceInfo.screenHeight;
            this.imei = deviceInfo.imei;
            this.deviceId = deviceInfo.deviceId;
            this.deviceModel = deviceInfo.deviceModel;
            this.androidApiLevel = deviceInfo.androidApiLevel;
            this.packageName = deviceInfo.packageName;
            this.appVersion = deviceInfo.appVersion;
            this.os = deviceInfo.os;
            this.ipAddress = deviceInfo.ipAddress;
            this.osVersion = deviceInfo.osVersion;
            this.appName = deviceInfo.appName;
            this.macAddress = deviceInfo.macAddress;
            this.macAddressMd5 = deviceInfo.macAddressMd5;
            this.macAddressSha1 = deviceInfo.macAddressSha1;
            this.mraidFeatures = deviceInfo.mraidFeatures;
        }

        // location is read without a null check, so the AdRequest must carry a Location. Its
        // fields are copied only when both longitude and latitude are non-null; with only one
        // coordinate, every location field, including newLocation and locationTime, stays at its
        // default.
        final Location location = adRequest.location;
        if (location.longitude != null && location.latitude != null) {
            this.longitude = location.longitude;
            this.latitude = location.latitude;
            this.city = location.city;
            this.province = location.province;
            this.country = location.country;
            this.address = location.address;
            this.newLocation = location.newLocation;
            this.locationTime = location.locationTime;
        }
    }

    /**
     * Returns null rather than a partial object if any put throws JSONException; the platform
     * JSONObject throws for a NaN or infinite number, such as a bad density or screen size.
     */
    final JSONObject toJson() {
        final JSONObject result = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so unset strings, such as location
            // fields without a fix, are absent from the output.
            result.put("longitude", this.longitude);
            result.put("latitude", this.latitude);
            result.put("city", this.city);
            result.put("province", this.province);
            result.put("address", this.address);
            result.put("country", this.country);
            result.put("newLocation", this.newLocation);
            result.put("locationTime", this.locationTime);

            result.put("adUnitId", this.adUnitId);
            // Several keys differ from the field names: networkOperator becomes mno, deviceId
            // becomes androidId, advertiseId becomes androidAdvertiserId, networkType becomes tnt,
            // and countryCode becomes Iso.
            result.put("mno", this.networkOperator);
            result.put("density", this.density);
            result.put("screenWidth", this.screenWidth);
            result.put("screenHeight", this.screenHeight);
            result.put("imei", this.imei);
            result.put("androidId", this.deviceId);
            result.put("deviceModel", this.deviceModel);
            result.put("androidApiLevel", this.androidApiLevel);
            result.put("packageName", this.packageName);
            result.put("magnetVersion", this.magnetVersion);
            result.put("appVersion", this.appVersion);
            result.put("adType", this.stepType);
            // displayMethods is converted through AdUtils.toJsonArray, while stepType is put in as
            // the object itself.
            result.put("DisplayMethods", AdUtils.toJsonArray(this.displayMethods));
            result.put("androidAdvertiserId", this.advertiseId);
            result.put("tnt", this.networkType);
            result.put("adWidth", this.adWidth);
            result.put("adHeight", this.adHeight);
            result.put("testMode", this.testMode);
            result.put("mediaType", this.mediaType);
            result.put("OS", this.os);
            result.put("ipAddress", this.ipAddress);
            // Appending + "" writes these three ints as JSON strings; for example, mcc 432 goes
            // out as "432" rather than 432.
            result.put("osVersion", this.osVersion + "");
            result.put("mcc", this.mobileCountryCode + "");
            result.put("mnc", this.mobileNetworkCode + "");
            result.put("Iso", this.countryCode);
            result.put("appName", this.appName);
            result.put("orientation", this.orientation);
            result.put("macAddress", this.macAddress);
            result.put("macAddressMd5", this.macAddressMd5);
            result.put("macAddressSha1", this.macAddressSha1);
            result.put("keywords", this.keywords);
            result.put("mraidFeatures", this.mraidFeatures);
            result.put("SdkVariant", this.sdkVariant);
        } catch (final JSONException ignored) {
            return null;
        }
        return result;
    }
}
