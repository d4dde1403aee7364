/*
 * Holds a content view so EpgScrollHelper can use it as its scroll target.
 */
package com.symerex.client.connect.core.epg;

public final class EpgViewRef implements EpgScrollHelper.EpgScrollTarget {
    public final EpgContentView view;

    public EpgViewRef(EpgContentView epgContentView) {
        this.view = epgContentView;
    }
}
