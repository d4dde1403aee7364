/*
 * Wraps an RxJava 1 SingleSubscriber as a FetchMarker so image-fetch callbacks can reach it.
 */
package com.symerex.client.connect.core.util;

import rx.SingleSubscriber;

public final class EmitterHolder implements ImageUtils.FetchMarker {

    public final SingleSubscriber emitter;

    public EmitterHolder(SingleSubscriber emitter) {
        this.emitter = emitter;
    }

}
