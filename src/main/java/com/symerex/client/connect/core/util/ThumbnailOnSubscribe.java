/*
 * RxJava 1 Single source that, on each subscription, fetches a content thumbnail at the given
 * dimensions and emits the decoded Bitmap. An empty contentId or a failed fetch emits null, never
 * an error. The subscriber is wrapped in an EmitterHolder and handed to BitmapResultSubscriber,
 * which completes the single when the image pipeline delivers a result. The thumbnail URL comes
 * from the main controller's REST URL builder, in the configured image format or PNG.
 */
package com.symerex.client.connect.core.util;

import android.content.Context;
import android.net.Uri;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.util.StringUtils;
import rx.SingleSubscriber;

public final class ThumbnailOnSubscribe implements rx.Single.OnSubscribe {

    public final Context context;
    public final String contentId;
    public final String imageFormat;
    public final int dimensionX;
    public final int dimensionY;

    /**
     * Argument order differs from the field order: the two dimensions come first and the context
     * third.
     */
    public ThumbnailOnSubscribe(int scaleX, int scaleY, Context context, String contentId, String imageFormat) {
        this.context = context;
        this.contentId = contentId;
        this.imageFormat = imageFormat;
        this.dimensionX = scaleX;
        this.dimensionY = scaleY;
    }

    @Override
    public final void call(Object value) {
        // Each subscription gets its own holder and its own fetch, so every subscriber receives
        // its own result.
        SingleSubscriber emitter = (SingleSubscriber) value;
        ImageUtils.FetchMarker marker = new EmitterHolder(emitter);
        fetchThumbnail(contentId, dimensionX, dimensionY, marker);
    }

    private void fetchThumbnail(String contentId, int scaleX, int scaleY, ImageUtils.FetchMarker marker) {
        // No request is made for an empty id. The single completes immediately with null unless
        // already unsubscribed.
        if (StringUtils.isEmpty(contentId)) {
            EmitterHolder holder = (EmitterHolder) marker;
            SingleSubscriber emitter = holder.emitter;
            if (!emitter.isUnsubscribed()) {
                emitter.onSuccess(null);
            }
        } else {
            // Fall back to PNG when no image format is given.
            String format = StringUtils.isNotEmpty(imageFormat) ? imageFormat : "PNG";
            String imageUrl = AppManager.mainController.getRestUrl()
                    .getThumbnailURL(contentId, scaleX, scaleY, true, format)
                    .toString();

            Uri imageUri = Uri.parse(imageUrl);
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(imageUri)
                    .setProgressiveRenderingEnabled(true)
                    .build();
            // Uses the global image pipeline, so the image library must already be initialised.
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            // The application context is used as the caller context, not the context held in the
            // field.
            DataSource<CloseableReference<CloseableImage>> dataSource =
                    imagePipeline.fetchDecodedImage(request, context.getApplicationContext());
            // CallerThreadExecutor runs the result callbacks on the thread that delivers them.
            // onSuccess may therefore arrive on a pipeline background thread rather than the
            // subscribing thread.
            dataSource.subscribe(
                    new BitmapResultSubscriber(
                            (EmitterHolder) marker
                    ), CallerThreadExecutor.getInstance());
        }
    }
}
