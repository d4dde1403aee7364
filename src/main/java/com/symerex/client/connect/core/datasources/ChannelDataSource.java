/*
 * Declares the CHANNEL content source, which takes ChannelBatchRequest objects as its request type
 * and reports itself as not pageable.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.epg.ChannelBatchRequest;

import io.reactivex.rxjava3.core.Observable;

public final class ChannelDataSource extends ContentDataSource {
    public ChannelDataSource() {
        super(ContentDataSource.Type.CHANNEL, ChannelBatchRequest.class);
    }

    @Override // com.symerex.client.connect.core.datasources.ContentDataSource
    public final boolean isPageable() {
        return false;
    }

    @Override // com.symerex.client.connect.core.datasources.ContentDataSource
    public final Observable fetchPage(Object channelBatchRequest) {
        throw null;
    }
}
