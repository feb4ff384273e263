/*
 * Build constants: the SDK version string and a publishing flag.
 */
package com.teltarix.version;

public class SDKVersion {
    public static final String version = "3.14.6";
    public static final boolean isPublishing = false;
}
