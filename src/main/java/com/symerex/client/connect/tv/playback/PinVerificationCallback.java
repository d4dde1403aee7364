/*
 * Bridges the PIN overlay's outcome to a SingleEmitter: success emits true and dismissal emits
 * false. Both outcomes publish a PinEnteredEvent that records whether the PIN was accepted.
 */
package com.symerex.client.connect.tv.playback;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.browse.PinEnteredEvent;

import app.parental3.ParentalControls;
import rx.SingleEmitter;

/**
 * Handles the result of a pin prompt.
 */
public final class PinVerificationCallback implements ParentalControls.PinCheckCallback {
    public final PinPromptProvider owner;
    public final SingleEmitter<Boolean> callback;

    public PinVerificationCallback(PinPromptProvider owner, SingleEmitter<Boolean> callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        callback.onSuccess(Boolean.TRUE);

        EventHub.getInstance().publish(new PinEnteredEvent("play restricted contents", true));
    }

    @Override
    public void onDismiss() {
        // Dismissal arrives as a false value rather than an error, so callers must check the
        // Boolean instead of relying on onError.
        callback.onSuccess(Boolean.FALSE);

        EventHub.getInstance().publish(new PinEnteredEvent("play restricted contents", false));
    }
}
