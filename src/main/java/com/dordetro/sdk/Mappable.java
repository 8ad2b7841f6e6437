package com.dordetro.sdk;

/**
 * Marks a class that is sent to the server as a JSON map.
 */
interface Mappable {
}
