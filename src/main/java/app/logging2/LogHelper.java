/*
 * Wraps android.util.Log so every tag gets a "TRuntime." prefix, and a message is formatted and
 * written only when that tag is loggable at the requested level.
 */
package app.logging2;

import android.os.Build;
import android.util.Log;

public final class LogHelper {
    public static void logDebug(String tagName, String format, Object arg) {
        String tag = getTag(tagName);
        // Level 3 is Log.DEBUG; checking first skips String.format entirely when debug output is
        // off for the tag.
        if (Log.isLoggable(tag, 3)) {
            Log.d(tag, String.format(format, new Object[]{arg}));
        }
    }

    public static void logError(String tagName, String s, Exception e) {
        String tag = getTag(tagName);
        if (Log.isLoggable(tag, 6)) {
            Log.e(tag, s, e);
        }
    }

    // Before API 26 log tags are limited to 23 characters.
    public static String getTag(String tagName) {
        String stringBuilder = "TRuntime.".concat(tagName);
        // Example: "TRuntime." plus a 20-character name is 29 characters, so below API 26 only the
        // first 23 are kept.
        if ((Build.VERSION.SDK_INT < 26) && (stringBuilder.length() > 23)) {
            return stringBuilder.substring(0, 23);
        }
        return stringBuilder;
    }
}
