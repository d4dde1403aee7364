/*
 * Pages one catchup row's items into a leanback adapter through the RowPager base and decides how
 * that row syncs. createSyncCompletable returns a deferred refresh unless the last sync is stale.
 * A stale sync gets a main-thread action on releases below API 26 and an empty completable on
 * later ones. isNearEnd tells the pager when a position is close enough to the end to fetch more.
 */
package app.catchup;

import android.content.Context;
import android.os.Build;

import androidx.leanback.widget.ArrayObjectAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.paging.RowPager;
import app.deferred.SwitchingSupplier;

import com.symerex.client.auth.ActionRunnable;

public final class CatchupPager extends RowPager {
  public static final int CACHE_VERSION;

  static {
    CACHE_VERSION = 0;
  }

  public long lastSyncTime;
  public final String queryKey;
  public final CatchupSource source;
  public final long now;
  public final CatchupRowLoader.BatchListener listener;

  public CatchupPager(Context context, String queryKey,
      ArrayObjectAdapter rows, CatchupSource source, long now,
      CatchupRowLoader.BatchListener listener) {
    super(rows);
    this.queryKey = queryKey;
    this.source = source;
    this.now = now;
    this.listener = listener;
  }

  @Override
  public final io.reactivex.rxjava3.core.Completable createSyncCompletable() {
    // A lastSyncTime of 0 counts as never synced and always refreshes; it is compared with now, so
    // both must use the same unit.
    long lastSyncTime = this.lastSyncTime;
    boolean needsRefresh = true;
    // A sync older than a week is not refreshed
    if (lastSyncTime != 0 && lastSyncTime < (now - 604800)) {
      needsRefresh = false;
    }
    if (needsRefresh) {
      // The refresh work is deferred until subscription, so building the completable runs nothing.
      io.reactivex.rxjava3.functions.Supplier runnable = new SwitchingSupplier(this, 4);
      return new io.reactivex.rxjava3.internal.operators.completable.CompletableDefer(runnable);
    }
    // Below API 26 the stale case still runs an action subscribed on the main thread; from API 26
    // up it completes at once with nothing done.
    if (Build.VERSION.SDK_INT < 26) {
      ActionRunnable action = new ActionRunnable(this, 9);
      return new io.reactivex.rxjava3.internal.operators.completable.CompletableFromAction(action)
          .subscribeOn(AndroidSchedulers.mainThread());
    }
    return io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE;
  }

  @Override
  public final boolean isNearEnd(Integer p0) {
    // Negative positions always count as near the end; otherwise the last 12 do. With 30 items,
    // positions 18 to 29 return true, and with fewer than 12 items every position does.
    return p0.intValue() < 0 || p0.intValue() >= (size() - 12);
  }
}
