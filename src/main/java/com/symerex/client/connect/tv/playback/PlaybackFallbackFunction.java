/*
 * Error-resume function for an RxJava 1 Completable chain: it ignores whichever Throwable arrives
 * and returns owner.tuneChannel for the channel of the content given at construction.
 */
package com.symerex.client.connect.tv.playback;

import com.symerex.client.connect.core.datasources.ContentData;

import rx.functions.Func1;

/**
 * Falls back to tuning the content's channel on error.
 */
public final class PlaybackFallbackFunction implements Func1<Throwable, rx.Completable> {
    public final PlaybackHelper owner;
    public final ContentData content;

    public PlaybackFallbackFunction(PlaybackHelper owner, ContentData content) {
        this.owner = owner;
        this.content = content;
    }

    @Override
    public rx.Completable call(Throwable throwable) {
        return owner.tuneChannel(content.channelData);
    }
}
