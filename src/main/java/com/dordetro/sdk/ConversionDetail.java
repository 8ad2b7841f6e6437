package com.dordetro.sdk;

/**
 * The server's answer to a conversion request; a parsed answer means the conversion was counted.
 */
final class ConversionDetail {
    String Cid;
}
