package com.symerex.client.connect.core.epg;

import viewcontract.EpgViewCallback;

/**
 * Holds the content view so it can be passed on as an EpgViewCallback.
 */
public final class EpgViewRef implements EpgViewCallback {
    public final EpgContentView view;

    public EpgViewRef(EpgContentView epgContentView) {
        this.view = epgContentView;
    }
}
