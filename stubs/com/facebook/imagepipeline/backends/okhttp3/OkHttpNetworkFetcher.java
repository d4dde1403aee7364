// Stand-in for Fresco imagepipeline-okhttp3 (not served): a working network fetcher for Fresco's image pipeline that loads
// images with an OkHttp client (byte ranges, cancellation and timing extras as in Fresco's own fetcher).
package com.facebook.imagepipeline.backends.okhttp3;

import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.facebook.imagepipeline.common.BytesRange;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.producers.ProducerContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches images for Fresco's pipeline through OkHttp. fetch builds a GET with an optional
 * no-store cache control and Range header, then fetchWithRequest enqueues the call and links
 * pipeline cancellation to call.cancel. A response or failure is passed to the callback, and a
 * failure on a canceled call is reported as onCancellation.
 */
public class OkHttpNetworkFetcher extends BaseNetworkFetcher<OkHttpNetworkFetcher.OkHttpNetworkFetchState> {
    public static class OkHttpNetworkFetchState extends FetchState {
        public long submitTime;
        public long responseTime;
        public long fetchCompleteTime;

        public OkHttpNetworkFetchState(Consumer<EncodedImage> consumer, ProducerContext producerContext) {
            super(consumer, producerContext);
        }
    }

    private final Call.Factory callFactory;
    @Nullable private final CacheControl cacheControl;
    private final Executor cancellationExecutor;

    public OkHttpNetworkFetcher(OkHttpClient okHttpClient) {
        this(okHttpClient, okHttpClient.dispatcher().executorService());
    }

    public OkHttpNetworkFetcher(Call.Factory callFactory, Executor cancellationExecutor) {
        this(callFactory, cancellationExecutor, true);
    }

    // Fresco keeps its own caches, so by default OkHttp is told not to store the responses.
    public OkHttpNetworkFetcher(Call.Factory callFactory, Executor cancellationExecutor, boolean disableOkHttpCache) {
        this.callFactory = callFactory;
        this.cancellationExecutor = cancellationExecutor;
        this.cacheControl = disableOkHttpCache ? new CacheControl.Builder().noStore().build() : null;
    }

    @Override
    public OkHttpNetworkFetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
        return new OkHttpNetworkFetchState(consumer, context);
    }

    @Override
    public void fetch(OkHttpNetworkFetchState fetchState, NetworkFetcher.Callback callback) {
        fetchState.submitTime = SystemClock.elapsedRealtime();
        try {
            Request.Builder requestBuilder = new Request.Builder().url(fetchState.getUri().toString()).get();
            if (cacheControl != null) {
                requestBuilder.cacheControl(cacheControl);
            }
            BytesRange bytesRange = fetchState.getContext().getImageRequest().getBytesRange();
            if (bytesRange != null) {
                requestBuilder.addHeader("Range", bytesRange.toHttpRangeHeaderValue());
            }
            fetchWithRequest(fetchState, callback, requestBuilder.build());
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }

    @Override
    public void onFetchCompletion(OkHttpNetworkFetchState fetchState, int byteSize) {
        fetchState.fetchCompleteTime = SystemClock.elapsedRealtime();
    }

    @Override
    public Map<String, String> getExtraMap(OkHttpNetworkFetchState fetchState, int byteSize) {
        Map<String, String> extraMap = new HashMap<>(4);
        extraMap.put("queue_time", Long.toString(fetchState.responseTime - fetchState.submitTime));
        extraMap.put("fetch_time", Long.toString(fetchState.fetchCompleteTime - fetchState.responseTime));
        extraMap.put("total_time", Long.toString(fetchState.fetchCompleteTime - fetchState.submitTime));
        extraMap.put("image_size", Integer.toString(byteSize));
        return extraMap;
    }

    protected void fetchWithRequest(final OkHttpNetworkFetchState fetchState, final NetworkFetcher.Callback callback,
            final Request request) {
        final Call call = callFactory.newCall(request);
        fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks() {
            @Override
            public void onCancellationRequested() {
                // OkHttp may block in cancel(), so the main thread hands it to the executor.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    call.cancel();
                } else {
                    cancellationExecutor.execute(call::cancel);
                }
            }
        });
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                fetchState.responseTime = SystemClock.elapsedRealtime();
                ResponseBody body = response.body();
                try {
                    if (!response.isSuccessful()) {
                        handleException(call, new IOException("Unexpected HTTP code " + response), callback);
                        return;
                    }
                    BytesRange responseRange = BytesRange.fromContentRangeHeader(response.header("Content-Range"));
                    if (responseRange != null
                            && !(responseRange.from == 0 && responseRange.to == BytesRange.TO_END_OF_CONTENT)) {
                        fetchState.setResponseBytesRange(responseRange);
                        fetchState.setOnNewResultStatusFlags(Consumer.IS_PARTIAL_RESULT);
                    }
                    long contentLength = body.contentLength();
                    callback.onResponse(body.byteStream(), (int) Math.max(contentLength, 0));
                } catch (Exception e) {
                    handleException(call, e, callback);
                } finally {
                    body.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                handleException(call, e, callback);
            }
        });
    }

    private static void handleException(Call call, Exception e, NetworkFetcher.Callback callback) {
        if (call.isCanceled()) {
            callback.onCancellation();
        } else {
            callback.onFailure(e);
        }
    }
}
