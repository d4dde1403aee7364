/*
 * Builds the DataRequest for one chunk. The URI, start position and length come from the
 * RetryLoader, and the flags and headers are passed through unchanged.
 */
package app.schedule;

import loaders.AdItemController;
import loaders.RetryLoader;
import requests.DataRequest;

import java.util.Map;

public final class ChunkFactory {

    public static DataRequest buildChunk(AdItemController adBreak, String adType, RetryLoader segmentUriUtil,
                                         int dataType, Map<String, String> metadata) {
        DataRequest.Builder builder = new DataRequest.Builder();
        builder.uri = segmentUriUtil.resolveUri(adType);
        builder.position = segmentUriUtil.start;
        builder.length = segmentUriUtil.length;
        String chunkUrl = adBreak.getCacheKey();
        // When the ad item has no cache key, the first base URL resolved through the RetryLoader
        // is used instead. An empty baseUrls list then throws IndexOutOfBoundsException.
        if (chunkUrl == null) {
            chunkUrl = segmentUriUtil.resolveUri(adBreak.baseUrls.get(0).url).toString();
        }
        builder.setKey(chunkUrl);
        builder.setFlags(dataType);
        builder.setHeaders(metadata);
        return builder.build();
    }
}
