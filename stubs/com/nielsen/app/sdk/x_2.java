// Stand-in for the Nielsen App SDK (no public artifact; the app calls it under its minified names): the SDK's upload queue. There is no measurement server, so a
// queued ping is only logged.
package com.nielsen.app.sdk;

import android.util.Log;

public class x_2 {
    public void f(int product, int sessionId, int pingType, long timestamp, String url, String method, String nuid) {
        Log.d("NielsenAPPSDK", "Ping " + pingType + " at " + timestamp + " not sent (no measurement server): " + method + " "
                + url);
    }
}
