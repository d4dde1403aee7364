// Stand-in for androidx.media3 (not served): the clock the player components read; DEFAULT is the system's.
package androidx.media3.common.util;

import android.os.SystemClock;

public interface Clock {
    Clock DEFAULT = SystemClock::elapsedRealtime;

    long elapsedRealtime();
}
