package com.symerex.client.connect.core.models;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * Source of the content rows of a details screen.
 */
public abstract class InfoModelBase {
    /** Emits the content of the rows, once per item. */
    public abstract rx.Observable<ContentData> fetchDetails();
}
