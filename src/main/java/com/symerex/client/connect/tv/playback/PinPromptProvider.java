/*
 * Wraps the parental-control PIN overlay as an RxJava 1 Single<Boolean>. Each subscription shows
 * TVParentalControlOverlay with the given reason and a PinVerificationCallback. That callback
 * emits true when the PIN is accepted and false when the overlay is dismissed, so the prompt
 * appears only when something subscribes.
 */
package com.symerex.client.connect.tv.playback;

import android.app.Activity;

import com.symerex.client.connect.tv.FragmentNavigator;
import com.symerex.client.connect.tv.settings.parental.TVParentalControlOverlay;

import app.parental3.ParentalControls;
import app.login.LogErrorConstants;
import rx.Single;
import rx.internal.operators.SingleFromEmitter;
import app.mainmenu.ActivityHost;

/**
 * Defer prompting for the PIN code until required.
 */
public final class PinPromptProvider implements LogErrorConstants {
    public final ActivityHost owner;

    public PinPromptProvider(ActivityHost owner) {
        this.owner = owner;
    }

    @Override
    public Single<Boolean> login(Activity activity, String reason) {
        // The emitter lambda runs once per subscriber, so subscribing twice to the returned Single
        // shows the overlay twice.
        SingleFromEmitter<Boolean> emitter = new SingleFromEmitter<>(singleEmitter -> {
            // Prompt the user; pass the result on to the subscriber.
            ParentalControls.PinCheckCallback dispatched = new PinVerificationCallback(this, singleEmitter);
            TVParentalControlOverlay.show(reason, owner, dispatched);
        });
        return Single.create(emitter);
    }
}
