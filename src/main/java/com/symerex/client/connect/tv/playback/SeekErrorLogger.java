/*
 * Error action for a seek chain that logs, at info level, the direction and seek interval it was
 * built with. It records those two values only, not the error's details.
 */
package com.symerex.client.connect.tv.playback;

import com.symerex.client.connect.core.log.EventHub;

import rx.functions.Action1;

/**
 * Logs an error to the event hub when failing to seek.
 */
public final class SeekErrorLogger implements Action1<Throwable> {
    public final int direction;
    public final int seekInterval;

    public SeekErrorLogger(int direction, int seekInterval) {
        this.direction = direction;
        this.seekInterval = seekInterval;
    }

    @Override
    public void call(Throwable ex) {
        EventHub.getInstance().info("r",
                "Error while seeking in direction : {}, seekInterval : {}", direction, seekInterval);
    }
}
