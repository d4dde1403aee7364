/*
 * Reports a playback error for one URL and timestamp. It first refreshes the shared error info
 * from the player's media params and stats, then sends the media error, then logs it.
 */
package app.player2;

import com.symerex.client.connect.core.log.EventHub;

public final class PlaybackStatsTask implements Runnable {
    public final BasePlayer playback;
    public final String url;
    public final long timeStamp;

    public PlaybackStatsTask(BasePlayer playback, String url, long timeStamp) {
        this.playback = playback;
        this.url = url;
        this.timeStamp = timeStamp;
    }

    @Override
    public final void run() {
        EventHub.getInstance().mediaErrorInfo.update(playback.mediaParams, playback.mediaStats);
        playback.sendMediaError(timeStamp, url);
        playback.logPlaybackError(url, null, timeStamp);
    }
}
