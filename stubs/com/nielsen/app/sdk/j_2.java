// Stand-in for the Nielsen App SDK (no public artifact; the app calls it under its minified names): the app's event listener (IAppNotifier).
package com.nielsen.app.sdk;

public interface j_2 {
    void a(int eventId, long timestamp, String description);
}
