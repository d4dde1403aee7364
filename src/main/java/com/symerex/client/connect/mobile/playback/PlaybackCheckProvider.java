/*
 * Builds a Single<Boolean> for a content PIN check. Nothing runs until subscription, when
 * PlaybackCheckSubscriber either shows the PIN dialog or emits false at once.
 */
package com.symerex.client.connect.mobile.playback;

import android.app.Activity;

import app.login.LogErrorConstants;
import rx.Single;
import rx.internal.operators.SingleFromEmitter;

public final class PlaybackCheckProvider implements LogErrorConstants {

    @Override
    public final Single<Boolean> login(final Activity activity, final String contentId) {
        PlaybackCheckSubscriber actionCallback = new PlaybackCheckSubscriber(this, activity, contentId);
        SingleFromEmitter<Boolean> fromEmitter = new SingleFromEmitter<>(actionCallback);
        return Single.create(fromEmitter);
    }
}
