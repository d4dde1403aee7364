/*
 * Bridges a decoded-bitmap fetch to an RxJava 1 SingleSubscriber held in an EmitterHolder. A
 * decoded bitmap becomes the single's success value. A failed fetch also completes the single with
 * success, using null instead of an error. Neither callback emits once the subscriber has
 * unsubscribed.
 */
package com.symerex.client.connect.core.util;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import rx.SingleSubscriber;

public final class BitmapResultSubscriber extends BaseBitmapDataSubscriber {

    /**
     * Typed as FetchMarker, but both callbacks cast it back to EmitterHolder, so only an
     * EmitterHolder may be stored here, which the constructor enforces.
     */
    public final ImageUtils.FetchMarker emitter;

    public BitmapResultSubscriber(final EmitterHolder emitterHolder) {
        emitter = emitterHolder;
    }

    @Override
    public final void onNewResultImpl(Bitmap bitmap) {
        if (null != emitter) {
            EmitterHolder holder = (EmitterHolder) emitter;
            SingleSubscriber emitter = holder.emitter;
            if (!emitter.isUnsubscribed()) {
                emitter.onSuccess(bitmap);
            }
        }
    }

    @Override
    public final void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        if (null != emitter) {
            EmitterHolder holder = (EmitterHolder) emitter;
            SingleSubscriber emitter = holder.emitter;
            if (!emitter.isUnsubscribed()) {
                // Failure is reported as a successful null, so subscribers must null-check the
                // bitmap rather than rely on onError.
                emitter.onSuccess(null);
            }
        }
    }
}
