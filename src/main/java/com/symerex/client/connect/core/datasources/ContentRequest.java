package com.symerex.client.connect.core.datasources;

/**
 * Request of SharedRefDetailsDataSource: the shared ref id to load, the DMA it was asked for, and
 * whether the server is asked to sort the assets dynamically.
 */
public final class ContentRequest {
    public final String ids;
    public final String dma;
    public final boolean dynamicSorting;

    public ContentRequest(String ids) {
        this(ids, null, false);
    }

    public ContentRequest(String ids, String dma, boolean dynamicSorting) {
        this.ids = ids;
        this.dma = dma;
        this.dynamicSorting = dynamicSorting;
    }
}
