/*
 * Picks image records for content and sets up the Fresco image pipeline. getImageData either
 * builds a thumbnail record from the content's own fields or delegates to findImageByName, which
 * scans the content's image list. initFresco configures a small-image disk cache and a network
 * fetcher backed by a copy of the REST connector's OkHttp client, with the HTTP cache turned off
 * and DNS filtered, and it must run before Fresco is used. The fetcher rebuilds every request with
 * an empty CacheControl before passing it on.
 */
package com.symerex.client.connect.core.util;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.DraweeConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.data.ImageData;
import com.symerex.client.util.StringUtils;
import app.http.FilteredDns;
import analytics.events.AnalyticsEventSupplier;

import java.util.List;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class ImageUtils {

    /**
     * equals on a null hint is false, so a null hint skips the thumbnail branch and goes to
     * findImageByName.
     */
    public static ImageData getImageData(final ContentData contentData, final String suggestedHint) {
        if (contentData == null) return null;

        // A thumbnail hint builds the image data from the content itself.
        if ("thumbnail".equals(suggestedHint)) {
            // The record uses the subheading, a one-element list holding the secondary label, and
            // the name thumbnail; the content's image list is not consulted.
            return new ImageData(contentData.subheading, java.util.Collections.singletonList(contentData.secondaryLabel), "thumbnail");
        }

        return ImageUtils.findImageByName(suggestedHint, contentData.getImages());
    }

    public static ImageData findImageByName(final String suggestedHint, final List<ImageData> images) {
        if (StringUtils.isNotEmpty(images) && StringUtils.hasValue(suggestedHint)) {
            // Returns the first image in list order whose name matches the hint ignoring case and
            // that has a non-null id and non-empty formats; a matching name without usable id or
            // formats is skipped and the scan continues.
            for (final ImageData image : images) {
                if (suggestedHint.equalsIgnoreCase(image.name) && image.id != null && StringUtils.isNotEmpty(image.formats)) {
                    return image;
                }
            }
        }

        // Null when no image qualifies or when the StringUtils checks on the list or hint fail.
        return null;
    }

    //Sets up Fresco with a separate disk cache configuration for small images.
    public static void initFresco(final AppManager context) {
        //Use 10MB, with smaller limits on low disk space.
        final long MAX_MAIN_IMAGE_CACHE_SIZE = 10L * 1024L * 1024L;
        // 10 MB is 10,485,760 bytes; dividing by 5 and 10 gives 2,097,152 bytes (2 MB) on low disk
        // space and 1,048,576 bytes (1 MB) on very low.
        final long MAX_MAIN_LOW_DISK_IMAGE_CACHE_SIZE = MAX_MAIN_IMAGE_CACHE_SIZE / 5L;
        final long MAX_MAIN_VERY_LOW_DISK_IMAGE_CACHE_SIZE = MAX_MAIN_IMAGE_CACHE_SIZE / 10L;

        // Only the small-image disk cache is configured here; the main disk cache keeps Fresco's
        // defaults.
        final DiskCacheConfig.Builder smallImageCacheConfigBuilder = DiskCacheConfig.newBuilder(context)
                .setMaxCacheSize(MAX_MAIN_IMAGE_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_MAIN_LOW_DISK_IMAGE_CACHE_SIZE)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_MAIN_VERY_LOW_DISK_IMAGE_CACHE_SIZE)
                .setBaseDirectoryName("small_icon_cache");

        // newBuilder copies the connector client's settings and shares its connection pool and
        // dispatcher, so the changes below do not alter the original client.
        final OkHttpClient.Builder clientBuilder = AppManager.component.getMobiRestConnector().httpClient.newBuilder();
        // With the OkHttp response cache removed, image responses are not stored by this client.
        clientBuilder.cache(null);
        clientBuilder.dns(new FilteredDns(new AnalyticsEventSupplier(4)));
        final OkHttpClient client = new OkHttpClient(clientBuilder);

        final ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                .setNetworkFetcher(new CacheControlNetworkFetcher(client))
                .setSmallImageDiskCacheConfig(smallImageCacheConfigBuilder.build())
                .build();

        final DraweeConfig draweeConfig = DraweeConfig.newBuilder()
                .setDrawDebugOverlay(false)
                .build();

        // Fresco.initialize must run before any Drawee view or pipeline use, so this method
        // belongs early in app startup.
        Fresco.initialize(context, config, draweeConfig);
    }

    /** Applies the same cache control to every image request. */
    public static final class CacheControlNetworkFetcher extends OkHttpNetworkFetcher {
        /**
         * A CacheControl built with no directives; setting it on a request clears any
         * Cache-Control header.
         */
        public final CacheControl cacheControl = new CacheControl.Builder().build();

        public CacheControlNetworkFetcher(final OkHttpClient client) {
            super(client);
        }

        @Override
        public final void fetchWithRequest(final OkHttpNetworkFetcher.OkHttpNetworkFetchState fetchState, final NetworkFetcher.Callback callback, final Request request) {
            // Copies the incoming request so only the cache-control header changes; URL, method
            // and other headers carry over.
            final Request.Builder requestBuilder = new Request.Builder(request);
            requestBuilder.cacheControl(cacheControl);
            super.fetchWithRequest(fetchState, callback, requestBuilder.build());
        }
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public interface ProgressCallback {
        void onProgress(long current);
        void onFinish();
    }

    /**
     * Empty interface with no methods; it only marks types that implement it.
     */
    public interface FetchMarker {}
}
