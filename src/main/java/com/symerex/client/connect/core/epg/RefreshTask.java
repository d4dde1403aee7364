/*
 * Task that, when run, asks the repository to validate its batches, passing false.
 */
package com.symerex.client.connect.core.epg;

import functions.AdTask;

public final class RefreshTask implements AdTask {
    public final EpgRepository presenter;

    public RefreshTask(EpgRepository epgRepository) {
        this.presenter = epgRepository;
    }

    @Override
    public final void run() {
        this.presenter.validateBatches(false);
    }
}
