// Stand-in for the Alexa VSK client library (no public artifact): the library's log helper, over android.util.Log.
package com.amazon.alexa.vsk.clientlib;

final class Log {
    private Log() {
    }

    static String formatMessage(String message) {
        return "[" + Thread.currentThread().getName() + "] " + message;
    }

    static void debug(String tag, String message) {
        android.util.Log.d(tag, formatMessage(message));
    }

    static void error(String tag, String message) {
        android.util.Log.e(tag, formatMessage(message));
    }
}
