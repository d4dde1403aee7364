/*
 * Posts progress checks on the main looper, timed to land when playback crosses 25, 50, 75, 95 and
 * 100 percent of mediaDuration. It keeps five sent flags. startTracking resets the shared media
 * stats in EventHub, refills the flags with false, drops any pending check and schedules the next
 * one. scheduleNextCheck works out the delay to the next boundary from the player's current
 * position, and each posted check runs progressRunnable.
 */
package media.progress;

import android.os.Handler;
import android.os.Looper;

import androidx.activity.h_2;

import app.player2.PlaybackHolder;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE;

import java.util.ArrayList;

public final class MediaProgressTracker {
    public long mediaDuration;
    public MEDIA_TYPE mediaType;
    public final ProgressSource positionSource;
    /**
     * Holds five Boolean flags, indexes 0 to 4. The list is empty until startTracking fills it, so
     * isQuartileSent or markQuartileSent called earlier fail with IndexOutOfBoundsException.
     */
    public final ArrayList sentQuartiles = new ArrayList();

    public interface ProgressSource {
    }

    public final h_2 progressRunnable = new h_2(this, 13);
    public final Handler handler;

    public MediaProgressTracker(PlaybackHolder positionSource) {
        this.positionSource = positionSource;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final void startTracking(MEDIA_TYPE mediaType, long vidStartPos, long mediaDuration) {
        this.mediaType = mediaType;
        this.mediaDuration = mediaDuration;
        EventHub.getInstance().mediaStats.resetMediaStatsInfo();
        EventHub.getInstance().mediaStats.VideoLastPosition = String.valueOf(0);
        EventHub.getInstance().mediaStats.VideoStartPosition = String.valueOf(vidStartPos);
        EventHub.getInstance().mediaStats.updateMediaStartedTimestamp();
        ArrayList arrayList = this.sentQuartiles;
        arrayList.clear();
        for (int i = 0; i < 5; i++) {
            arrayList.add(i, Boolean.FALSE);
        }
        Handler handler = this.handler;
        if (handler != null) {
            // Clearing any pending check first keeps a restart from leaving two chains of checks
            // posted.
            handler.removeCallbacks(progressRunnable);
        }
        scheduleNextCheck();
    }

    public final boolean isQuartileSent(int i) {
        return ((Boolean) this.sentQuartiles.get(i)).booleanValue();
    }

    public final void scheduleNextCheck() {
        long nextIn = 1000;
        // Non-live media with a null source or a mediaDuration of 0 or less keeps the 1000 ms
        // default.
        if (mediaType != MEDIA_TYPE.LIVE) {
            ProgressSource progressSource = positionSource;
            if (progressSource != null && mediaDuration > 0) {
                // The position is a whole percent, floored by integer division, so the player
                // position and mediaDuration must be in the same unit for it to mean anything.
                int position = (int) ((((PlaybackHolder) progressSource).player.getCurrentPosition() * 100L) / mediaDuration);
                if (position <= 25) {
                    if (position != 25) {
                        // The delay is mediaDuration times 1000, scaled by the percent left to the
                        // next boundary. With mediaDuration 600 and a position of 10, it is
                        // 600*1000*15/100 = 90000 ms.
                        nextIn = (mediaDuration * 1000 * ((long) (25 - position))) / 100;
                    }
                } else {
                    if (position <= 50) {
                        if (position != 50) {
                            nextIn = (mediaDuration * 1000 * ((long) (50 - position))) / 100;
                        }
                    } else {
                        if (position <= 75) {
                            if (position != 75) {
                                nextIn = (mediaDuration * 1000 * ((long) (75 - position))) / 100;
                            }
                        } else {
                            if (position <= 95) {
                                if (position != 95) {
                                    nextIn = (mediaDuration * 1000 * ((long) (95 - position))) / 100;
                                }
                            } else {
                                // Sitting exactly on 25, 50, 75 or 95 keeps the 1000 ms default,
                                // so the next check lands just after the boundary. A position
                                // above 100 also keeps 1000.
                                if (position <= 100) {
                                    if (position != 100) {
                                        nextIn = (mediaDuration * 1000 * ((long) (100 - position))) / 100;
                                    } else {
                                        nextIn = 100;
                                    }
                                }
                            }
                        }

                    }
                }
            }
        } else {
            // Live media skips the percentage math and is rechecked every 900000 ms, which is 15
            // minutes.
            nextIn = 900000L;
        }
        handler.postDelayed(progressRunnable, nextIn);
    }

    /**
     * Setting one index also sets every lower index to the same value by recursion. Marking index
     * 3 sets 3, 2, 1 and 0, and index must be within 0 to 4.
     */
    public final void markQuartileSent(int index, Boolean quartileSent) {
        ArrayList arrayList = this.sentQuartiles;
        arrayList.set(index, quartileSent);
        if (index > 0) {
            markQuartileSent(index - 1, quartileSent);
        }
    }
}
