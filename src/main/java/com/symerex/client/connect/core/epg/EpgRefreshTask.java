/*
 * Runnable that makes the given grid report its visible channels each time it runs.
 */
package com.symerex.client.connect.core.epg;

public final class EpgRefreshTask implements Runnable {

    public final EpgContentView contentView;

    public EpgRefreshTask(EpgContentView contentView) {
        this.contentView = contentView;
    }

    @Override
    public void run() {
        contentView.reportVisibleChannels();
    }
}
