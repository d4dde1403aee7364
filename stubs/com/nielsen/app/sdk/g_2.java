// Stand-in for the Nielsen App SDK (no public artifact; the app calls it under its minified names): the SDK object (AppSdk). It holds the
// API tracer (o), the app API (r, null until the SDK is initialized) and its storage (s), and hands play, metadata and
// playhead calls to the app API.
package com.nielsen.app.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class g_2 {
    public y_2 o;
    public k_2 r;
    public l0_2 s;

    // AppSdk(context, appInfo, notifier): no configuration is fetched, so the app API and its storage are ready at once.
    public g_2(Context context, JSONObject appInfo, j_2 notifier) {
        r = new k_2();
        s = new l0_2();
    }

    // Whether the SDK writes its own failures to the Android log.
    public static boolean a() {
        return Log.isLoggable("NielsenAPPSDK", Log.DEBUG);
    }

    // play
    public void o(JSONObject channelInfo) {
        if (o != null) {
            o.a("play", String.valueOf(channelInfo));
        }
        if (r != null) {
            r.playing = true;
            r.d('I', "play %s", channelInfo);
        }
    }

    // loadMetadata
    public void i(JSONObject metadata) {
        if (o != null) {
            o.a("loadMetadata", String.valueOf(metadata));
        }
        if (r != null) {
            r.d('I', "loadMetadata %s", metadata);
        }
    }

    // setPlayheadPosition, in seconds
    public void C(long playheadSeconds) {
        if (r != null) {
            r.playheadSeconds = playheadSeconds;
        }
    }
}
