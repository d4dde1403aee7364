/*
 * Watches an encoded-bytes image data source and reports through a ProgressCallback. When a
 * finished result holds a buffer, its byte size goes to onProgress. Every other outcome calls
 * onFinish: no buffer, an exception, failure, cancellation, or a result delivered before the
 * source finished. A size report does not also call onFinish. Progress updates are ignored.
 */
package com.symerex.client.connect.core.util;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;

/**
 * Reports the byte size of a fetched image.
 */
public final class ImageSizeSubscriber implements DataSubscriber<CloseableReference<PooledByteBuffer>> {


    public final ImageUtils.ProgressCallback listener;

    public ImageSizeSubscriber(ImageUtils.ProgressCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onNewResult(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        // Only a finished source's result is read. An intermediate result therefore ends the
        // report with onFinish.
        boolean finished = dataSource.isFinished();
        CloseableReference<PooledByteBuffer> bufferReference = finished ? dataSource.getResult() : null;
        if (null != bufferReference) {
            try {
                if (bufferReference.get() != null) {
                    listener.onProgress(bufferReference.get().size());
                } else {
                    listener.onFinish();
                }
            } catch (Exception e) {
                listener.onFinish();
            } finally {
                // Closing in finally releases the pooled buffer on both the size path and the
                // exception path.
                CloseableReference.closeSafely(bufferReference);
            }
        } else {
            listener.onFinish();
        }
    }

    @Override
    public final void onFailure(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        listener.onFinish();
    }

    @Override
    public final void onCancellation(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        listener.onFinish();
    }

    @Override
    public final void onProgressUpdate(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        // NO OP
    }

}
