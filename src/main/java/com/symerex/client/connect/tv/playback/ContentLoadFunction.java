/*
 * Adapts PlaybackHelper to an RxJava 1 function that passes each incoming ContentData, with the
 * flag stored at construction, to owner.resolveInitialChannel and returns the Completable it
 * produces.
 */
package com.symerex.client.connect.tv.playback;

import com.symerex.client.connect.core.datasources.ContentData;

import rx.functions.Func1;

/**
 * Resolves the initial channel for loaded content.
 */
public final class ContentLoadFunction implements Func1<ContentData, rx.Completable> {
    public final int mode;
    public final PlaybackHelper owner;
    public final boolean flag;

    public ContentLoadFunction(PlaybackHelper owner, boolean flag, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public rx.Completable call(ContentData contentData) {
        // Both branches make the same call with the same arguments, so the value of mode does not
        // change the result.
        if (mode == 0) {
            return owner.resolveInitialChannel(contentData, flag);
        } else {
            return owner.resolveInitialChannel(contentData, flag);
        }
    }
}
