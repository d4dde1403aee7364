/*
 * Runnable whose kind selects one of two jobs for the same position number. Kind 0 applies the
 * fragment's saved column to one catchup row's grid. Any other kind treats the target as a timer
 * task and the number as a time value. It maps that value to a seek index and asks the loader to
 * fetch the range around it.
 */
package app.catchup;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.ListRowPresenter;

import com.symerex.talsara.MainThreadTimerTask;
import com.symerex.talsara.MobiTalsaRa;
import com.symerex.talsara.ScheduledLoader;

import java.util.HashMap;

public final class DeferredRowTask implements Runnable {
  public final int kind;
  public final Object target;
  public final int position;

  public DeferredRowTask(Object target, int position, int kind) {
    this.kind = kind;
    this.target = target;
    this.position = position;
  }

  @Override
  public final void run() {
    Integer zero = 0;
    switch (kind) {
      case 0: {
        // Kind 0 needs a PreviewListener target; nothing happens if the row at this position is
        // not bound to a view.
        CatchupFragment fragment = ((CatchupFragment.PreviewListener) target).getFragment();
        ListRowPresenter.ViewHolder viewHolder =
            (CatchupRowPresenter.CatchupViewHolder) fragment.getRowViewHolder(this.position);

        if (viewHolder != null) {
          int column = fragment.savedRowPosition;
          BaseGridView grid = viewHolder.getGridView();
          // The column is set with a sub-position first and then plainly, so the grid ends on that
          // column.
          grid.setSelectedPositionWithSub(column, 1);
          grid.setSelectedPosition(fragment.savedRowPosition);
        }
        return;
      }

      default: {
        MainThreadTimerTask task = (MainThreadTimerTask) target;
        int ms = this.position;
        MobiTalsaRa seek = task.loader.seek;

        HashMap retVal = new HashMap<>();
        int offset;
        // For vod the time is rounded down to a page boundary: ms 2500 with itemsPerPage 1000
        // gives offset 2000.
        if (seek.mediaClass.equals("vod")) {
          int interval = seek.itemsPerPage;
          offset = ms / interval * interval;
        } else {
          // For live, catchup and recordings within 0 to chunkMillis, startTime is added and the
          // sum divided by 1000, so ms 500 with startTime 1500 gives 2. Any other class or
          // out-of-range value is used unchanged.
          offset = !seek.mediaClass.equals("live") && !seek.mediaClass.equals("catchup")
              && !seek.mediaClass.equals("recordings") || ms < 0 || ms > seek.chunkMillis
              ? ms
              : Long.valueOf((ms + seek.startTime) / 1000L).intValue();
        }

        int slidingWindowIndex = seek.timeIndexOf(offset);
        boolean empty = seek.sortedIndexes.isEmpty();
        MobiTalsaRa.ITEM time = MobiTalsaRa.ITEM.Time;
        MobiTalsaRa.ITEM index = MobiTalsaRa.ITEM.Index;
        // An empty index list, or an index at or below minIndex, falls back to index 0 and time 0.
        if (!empty && slidingWindowIndex > seek.minIndex) {
          int thumbnailTime = (Integer) seek.sortedIndexes.get(slidingWindowIndex);
          retVal.put(index, slidingWindowIndex);
          retVal.put(time, thumbnailTime);
          retVal.put(MobiTalsaRa.ITEM.Thumbnail, null);
        } else {
          retVal.put(index, zero);
          retVal.put(time, zero);
        }

        // For vod the span is a tenth of end minus start, rounded down to a multiple of the loader
        // step, and the plain step is used when the span is below one step. Start 10, end 110 and
        // step 3 give span 10, 3 steps and a stride of 9.
        if (task.loader.seek.mediaClass.equalsIgnoreCase("vod")) {
          int itemIndex = (Integer) retVal.get(index);
          Integer start = ScheduledLoader.previousIndex(task.loader, itemIndex);
          Integer end = ScheduledLoader.nextIndex(task.loader, itemIndex);
          ScheduledLoader loader = task.loader;
          MobiTalsaRa loaderSeek = loader.seek;
          int span = loaderSeek != null && loaderSeek.mediaClass.equalsIgnoreCase("vod")
              ? (end - start) / 10
              : end - start;
          int step = loader.step;
          int steps = span / step;
          loader.loadRange(start, end, steps != 0 ? step * steps : step);
        } else {
          // Other classes read the first loaded item under the shared loader lock. With ms 7500, a
          // first item at 1500 and step 2000, elapsed 6000 maps to position 3, and that position's
          // neighbours load with stride 1. Nothing loads if there is no first item.
          synchronized (ScheduledLoader.LOCK) {
            if (task.loader.hasItem(0)) {
              int elapsed = ms - task.loader.items.get(0).time;
              ScheduledLoader loader = task.loader;
              int step = loader.step;
              // Java division truncates toward zero, so elapsed -2500 with step 2000 gives -1.
              int pos = (elapsed - elapsed % step) / step;
              Integer start = ScheduledLoader.previousIndex(loader, pos);
              Integer end = ScheduledLoader.nextIndex(task.loader, pos);
              task.loader.loadRange(start, end, 1);
            }
          }
        }
        return;
      }
    }
  }
}
