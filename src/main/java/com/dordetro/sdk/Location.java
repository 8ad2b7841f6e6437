package com.dordetro.sdk;

/**
 * Where the device is, when the app gave it; without coordinates it is left out of requests.
 */
final class Location {
    String longitude;
    String latitude;
    String city;
    String province;
    String country;
    String address;
    boolean newLocation;
    long locationTime;
}
