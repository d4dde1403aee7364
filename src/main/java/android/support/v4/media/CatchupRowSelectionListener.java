package android.support.v4.media;

import app.catchup.ProgramItem;
import com.symerex.client.connect.core.datasources.ActionHandler;
import com.symerex.client.connect.core.login.RefreshTask;
import io.reactivex.rxjava3.functions.BiConsumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Merged callback selected by kind. Kind 5 is the catchup row's selection listener: when the
 * selected tile is near the end of a row that still has pages pending, the row's next page is
 * synced, the same way a row's first page is loaded.
 */
public final class CatchupRowSelectionListener implements BiConsumer<Integer, ProgramItem> {
    public final int kind;

    public CatchupRowSelectionListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Integer position, ProgramItem item) {
        if (item.pager.isNearEnd(position) && item.pager.pendingPages() > 0) {
            item.pager.createSyncCompletable().subscribeOn(Schedulers.io()).subscribe(new RefreshTask(2), new ActionHandler(9));
        }
    }
}
