/*
 * Dialog dismiss listener that reloads the current content through a PlaybackHelper when
 * reloadOnDismiss is true, and otherwise takes no playback action.
 */
package com.symerex.client.connect.tv;

import android.content.DialogInterface;
import com.symerex.client.connect.tv.playback.PlaybackHelper;

public final class QuotaDowngradeListener
        implements DialogInterface.OnDismissListener {
    public final TvControllerFragment owner;
    public final boolean reloadOnDismiss;

    public QuotaDowngradeListener(TvControllerFragment tvControllerFragment, boolean reloadOnDismiss) {
        this.owner = tvControllerFragment;
        this.reloadOnDismiss = reloadOnDismiss;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (this.reloadOnDismiss) {
            // The owning fragment serves as the playback callbacks and its fragmentNavigator as
            // the host, and reloadContent is passed false.
            new PlaybackHelper(this.owner, this.owner.fragmentNavigator).reloadContent(false);
            return;
        }
        boolean androidTvIntegrationActive = TvControllerFragment.androidTvIntegrationActive;
        this.owner.getClass();
    }
}
