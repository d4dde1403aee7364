/*
 * An rx Action0 whose call does nothing, for callers that require an action.
 */
package com.symerex.client.connect.tv.playback;

public final class EmptyCallback implements rx.functions.Action0 {
    @Override
    public final void call() {
    }
}
