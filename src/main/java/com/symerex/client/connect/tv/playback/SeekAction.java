package com.symerex.client.connect.tv.playback;

import rx.functions.Action1;

/**
 * Seek action run for each emitted value.
 */
public final class SeekAction implements Action1<Long> {
    public final PlaybackFragment owner;
    public final int mode;
    public final int seekInterval;

    public SeekAction(PlaybackFragment owner, int mode, int seekInterval) {
        this.owner = owner;
        this.mode = mode;
        this.seekInterval = seekInterval;
    }

    @Override
    public void call(Long pp) {
        // Only mode 25 passes the emitted value on as the seek distance.
        long seekDistance = (mode == 25 ? pp.longValue() : 0L);
        owner.seekBy(seekInterval, seekDistance);
    }
}
