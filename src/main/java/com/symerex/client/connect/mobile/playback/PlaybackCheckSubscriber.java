/*
 * Runs when the PIN check Single is subscribed. It receives the SingleEmitter, wraps it in a
 * PlaybackCheckCallback and shows a PIN challenge dialog for the content through the shared
 * ContentInfoOverlay. The dialog's callback completes the emitter later.
 */
package com.symerex.client.connect.mobile.playback;

import android.app.Activity;

import app.parental2.PinChallengeDialog;
import com.symerex.client.connect.mobile.util.ContentInfoOverlay;
import rx.SingleEmitter;
import rx.functions.Action1;

public final class PlaybackCheckSubscriber implements Action1 {
    public final PlaybackCheckProvider provider;
    public final Activity activity;
    public final String contentId;

    public PlaybackCheckSubscriber(PlaybackCheckProvider provider, Activity activity, String contentId) {
        this.provider = provider;
        this.activity = activity;
        this.contentId = contentId;
    }

    @Override
    public final void call(Object t) {
        // The raw Action1 argument is cast; anything other than a SingleEmitter throws
        // ClassCastException.
        SingleEmitter<? super Boolean> subscriber = (SingleEmitter<? super Boolean>) t;
        ContentInfoOverlay baseDialog = ContentInfoOverlay.INSTANCE;
        PlaybackCheckCallback pinCheckCallback = new PlaybackCheckCallback(subscriber);

        // While another overlay is showing no dialog is shown, so the emitter is completed
        // with false and playback is not allowed.
        if (baseDialog.isOverlayShowing() == false) {
            PinChallengeDialog pinDialog = new PinChallengeDialog(activity, pinCheckCallback,
                                                                  contentId);
            baseDialog.showDialog(pinDialog);
        } else {
            subscriber.onSuccess(Boolean.FALSE);
        }
    }
}
