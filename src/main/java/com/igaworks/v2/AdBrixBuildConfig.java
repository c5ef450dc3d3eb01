/*
 * Holds fixed build constants: the package name, a release build type, and debug mode off.
 */
package com.igaworks.v2;

public final class AdBrixBuildConfig {
    public AdBrixBuildConfig() { }

    public static final String PACKAGE_NAME = "com.igaworks.v2";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG_MODE = false;
}
