// Stand-in for the Nielsen App SDK (no public artifact; the app calls it under its minified names): the SDK's app API. It logs under
// "NielsenAPPSDK", keeps whether a session is playing and its playhead, and has no measurement server: an ID3 tag is accepted
// only while playing, and stop and end report whether a session was playing.
package com.nielsen.app.sdk;

import android.util.Log;
import android.util.Pair;

public class k_2 {
    public q0_2 m;
    public a_2 n;
    public x_2 o;
    boolean playing;
    long playheadSeconds;

    // log at a level: 'E' error, 'W' warning, 'I' info, anything else debug
    public void d(char level, String format, Object... args) {
        log(level, String.format(format, args), null);
    }

    // log with the throwable that caused it
    public void g(Throwable throwable, char level, String format, Object... args) {
        log(level, String.format(format, args), throwable);
    }

    // log with an SDK error code
    public void e(int errorCode, char level, String format, Object... args) {
        log(level, "(" + errorCode + ") " + String.format(format, args), null);
    }

    private static void log(char level, String message, Throwable throwable) {
        switch (level) {
            case 'E':
                Log.e("NielsenAPPSDK", message, throwable);
                break;
            case 'W':
                Log.w("NielsenAPPSDK", message, throwable);
                break;
            case 'I':
                Log.i("NielsenAPPSDK", message, throwable);
                break;
            default:
                Log.d("NielsenAPPSDK", message, throwable);
                break;
        }
    }

    // sendID3
    public boolean l(String id3Tag) {
        return playing && id3Tag != null && id3Tag.contains("www.nielsen.com");
    }

    // end
    public boolean q() {
        boolean wasPlaying = playing;
        playing = false;
        return wasPlaying;
    }

    // stop: whether it was accepted, and whether the SDK asks to be shut down (never here)
    public Pair<Boolean, Boolean> p() {
        return new Pair<>(q(), false);
    }

    // userOptOutURLString, from the SDK configuration (nol_useroptUrl)
    public String r() {
        return n != null && n.I != null ? n.I.d("nol_useroptUrl") : null;
    }
}
