package com.symerex.client.connect.core.epg;

/**
 * Request type of ChannelDataSource; that source loads no pages, so the request carries nothing.
 */
public final class ChannelBatchRequest {
}
