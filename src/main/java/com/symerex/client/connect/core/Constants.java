/*
 * Holds shared app constants: file names and patterns to keep, the device model, joined category
 * lists and aggregator request kinds.
 */
package com.symerex.client.connect.core;

import android.os.Build;

import com.symerex.client.util.StringUtils;

import java.util.Arrays;

/**
 * Application-wide constants.
 */
public final class Constants {

    /**
     * Names kept in place; the entry .*[.]so is written as a regular expression that matches any
     * name ending in .so.
     */
    public static final String[] preservedPaths = {"shared_prefs", "code_cache", "lib", ".*[.]so", "app_KeyFolder", "app_LicenseFolder",
            "version.dat", "appversion"};
    /**
     * Read once, when this class initializes.
     */
    public static final String deviceModel = Build.MODEL;

    /**
     * The basic content categories, joined into one string.
     */
    public static final String defaultCategories = StringUtils.join(Arrays.asList("tv",
            "music", "news", "sports"));

    /**
     * All content categories, joined into one string.
     */
    public static final String allCategories = StringUtils.join(Arrays.asList("tv",
            "music", "news", "sports", "movies"));

    public enum AggregatorRequestType {
        FEATURED, TILE_LIST, TILE_BY_NAME, TILE_BY_ID
    }
}
