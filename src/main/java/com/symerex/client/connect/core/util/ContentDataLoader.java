/*
 * Wraps a content lookup as an RxJava function: whatever value reaches apply is discarded, and the
 * result is ContentRefResolver.resolveContent called with the stored content data, source id and
 * target id.
 */
package com.symerex.client.connect.core.util;

import com.symerex.client.connect.core.datasources.ContentData;

import io.reactivex.rxjava3.functions.Function;

public final class ContentDataLoader implements Function
{
    public final String    sourceId;
    public final String    targetId;
    public final ContentData contentData;

    public ContentDataLoader(final ContentData contentData, final String sourceId, final String targetId)
    {
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.contentData = contentData;
    }

    @Override
    public Object apply(final Object t)
    {
        // The error is ignored; the content is resolved again
        return ContentRefResolver.resolveContent(contentData, sourceId, targetId);
    }
}
