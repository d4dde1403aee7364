package com.symerex.client.connect.core.util;

import subscribers.ResultSubscriber;

/**
 * Carries the result emitter through the image fetch code as a FetchMarker.
 */
public final class EmitterHolder implements ImageUtils.FetchMarker {

    public final ResultSubscriber emitter;

    public EmitterHolder(ResultSubscriber emitter) {
        this.emitter = emitter;
    }

}
