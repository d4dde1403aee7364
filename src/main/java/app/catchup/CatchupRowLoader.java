/*
 * Builds catchup rows for a paged list from the channels whose catchup flag is set. The
 * constructor copies those channels into an ordered map keyed by channel id and works out how many
 * extra batches of 30 are needed to reach the focused channel. createLoadRequest merges the first
 * batch with those extra batches on the io scheduler, sorts all resulting items by channel and
 * hands them, on the main thread, to the success callback. loadNextBatch and createLoadRequest
 * share loadedCount, which marks how far through the map's key order batches have been handed out.
 */
package app.catchup;

import android.content.Context;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.PresenterSelector;

import com.symerex.client.connect.core.CallbackDispatcher;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.MappingFunction;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.util.PagingTrigger;
import com.symerex.client.connect.core.util.TaskDispatcher;

import eas.alerts.ActionFunction;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty;
import io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle;
import io.reactivex.rxjava3.internal.operators.observable.ObservableDefer;
import io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty;
import io.reactivex.rxjava3.internal.operators.observable.ObservableIgnoreElementsCompletable;
import io.reactivex.rxjava3.internal.operators.observable.ObservableMap;
import io.reactivex.rxjava3.internal.operators.observable.ObservableWithLatestFrom;
import io.reactivex.rxjava3.internal.operators.single.SingleDoOnError;
import io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess;
import io.reactivex.rxjava3.schedulers.Schedulers;

import performance.PerformanceTask;

import sorting.ComparatorFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public final class CatchupRowLoader extends PagingTrigger {
  public static final int INITIAL_INDEX = 0;

  public final List<EpgChannel> channels;
  /**
   * Holds only catchup-enabled channels, in the order of the channel list; a repeated id keeps its
   * first position but takes the later channel.
   */
  public final LinkedHashMap<String, EpgChannel> catchupChannels;
  public final long startTime;
  public final BatchListener batchListener;
  public final ArrayObjectAdapter itemAdapter;
  public final PresenterSelector rowPresenter;
  public final Context context;

  /**
   * Used up by the first createLoadRequest and never reset, so only the first load jumps ahead to
   * the focused channel.
   */
  public int batchCount;
  /**
   * Index into the catchup map's key order of the next channel to fetch; also the number of
   * channels already handed to a batch.
   */
  public int loadedCount = 0;

  /**
   * The focused channel only sets batchCount: with it at index 65, batchCount is 65 / 30 = 2, so
   * the first load fetches three batches. An empty list gives index -1, which divides to 0.
   */
  public CatchupRowLoader(
      Context context,
      List<EpgChannel> channels,
      long startTime,
      ArrayObjectAdapter itemAdapter,
      EpgChannel focusedChannel,
      ClassPresenterSelector rowPresenter,
      BatchListener batchListener) {

    this.context = context;
    this.channels = channels;
    this.catchupChannels = new LinkedHashMap<>(channels.size());
    for (EpgChannel ch : channels) {
      if (ch.channelData.is_catchup_enabled) {
        catchupChannels.put(ch.channelId, ch);
      }
    }

    this.startTime = startTime;
    this.itemAdapter = itemAdapter;
    // Number of extra batches of 30 channels needed to reach the focused channel.
    this.batchCount = findStartIndex(focusedChannel.channelNumber, channels) / 30;
    this.rowPresenter = rowPresenter;
    this.batchListener = batchListener;
  }

  /**
   * Returns the index of the channel with the given number, or of the closest
   * channel with a lower number.
   */
  public static int findStartIndex(long channelNumber, List<EpgChannel> channels) {
    // Expects the list in ascending number order and stops at the first exact or larger number:
    // for numbers 3, 5, 9 and target 7, index 2 holds 9, so index 1 is returned.
    for (int i = 0; i < channels.size(); i++) {
      long currentNumber = channels.get(i).channelNumber;
      if (currentNumber == channelNumber) {
        return i;
      }

      if (currentNumber > channelNumber) {
        // previous one may be close to target
        int lastIndex = i - 1;
        // If the first channel is already larger than the target, i - 1 is -1 and the clamp gives
        // index 0.
        return Math.max(0, lastIndex);
      }
    }

    // choose last one if current number larger than max.
    return channels.size() - 1;
  }

  @Override public final int getTotalCount() {
    return itemAdapter.size();
  }

  @Override public final Completable createLoadRequest() {
    // The listener is notified on every call while no catchup channel exists, and the returned
    // Completable completes at once.
    if (catchupChannels.isEmpty()) {
      // No catchup channel found.
      batchListener.dismissAtEmptyChannel();
      return CompletableEmpty.INSTANCE;
    }

    // Every catchup channel has already been handed to a batch, so there is nothing left to page
    // in.
    if (loadedCount >= catchupChannels.size()) {
      return CompletableEmpty.INSTANCE;
    }

    final PerformanceTask task = new PerformanceTask("Catchup");

    // Each loadNextBatch call advances loadedCount as soon as it is made, not on subscription, so
    // the calls in the loop claim consecutive ranges up front; calls past the end yield empty
    // streams.
    Observable<List<ProgramItem>> catchupRowsStream = loadNextBatch().subscribeOn(Schedulers.io());
    while (batchCount > 0) {
      Observable<List<ProgramItem>> stream = loadNextBatch().subscribeOn(Schedulers.io());
      // Merged batches run concurrently and may emit in any order, which is why the items are
      // sorted afterwards.
      catchupRowsStream = Observable.merge(catchupRowsStream, stream);
      batchCount--;
    }

    ComparatorFactory epgSorter = new ComparatorFactory(1);
    // toSortedList waits for every merged batch to finish and emits one list, so any failing batch
    // fails the whole load.
    Single<List<ProgramItem>> stream =
        catchupRowsStream
            .flatMap(new MappingFunction(12))
            .toSortedList(new ChannelComparator(epgSorter))
            .observeOn(AndroidSchedulers.mainThread());

    // The error and success callbacks share the same task; the success callback also gets this
    // loader.
    SingleDoOnError withErrorCallback = new SingleDoOnError<>(stream, new CallbackDispatcher(task, 9));
    SingleDoOnSuccess withRowsAdded =
        new SingleDoOnSuccess<>(withErrorCallback, new TaskDispatcher(3, this, task));
    // The Completable drops the list value, so the items reach only the success callback.
    return new CompletableFromSingle<>(withRowsAdded);
  }

  /**
   * Loads the programs of the next batch of catchup channels, grouped by channel.
   */
  public final Observable<List<ProgramItem>> loadNextBatch() {
    if (loadedCount >= catchupChannels.size()) {
      return (Observable<List<ProgramItem>>) (Observable) ObservableEmpty.INSTANCE;
    }

    // Programs are fetched for at most 30 channels per batch.
    final int toIndex = Math.min(loadedCount + 30, catchupChannels.size());
    // With 70 catchup channels and loadedCount 60, toIndex is 70 and this batch takes ids 60 to
    // 69.
    final List<String> nextBatchIds =
        new ArrayList<>(catchupChannels.keySet()).subList(loadedCount, toIndex);

    // Advanced before anything is subscribed, so a second call right away takes the next range.
    loadedCount += nextBatchIds.size();
    // Seeded in batch order with empty lists, so the collector only keeps programs of these
    // channels and a channel without programs still yields an entry.
    LinkedHashMap<String, List<ContentData>> channelsInBatch =
        new LinkedHashMap<>(nextBatchIds.size());
    for (String channelId : nextBatchIds) {
      channelsInBatch.put(channelId, new LinkedList<>());
    }

    // One source per batch, shared by the program request and the mapping step below.
    CatchupSource catchupSource = new CatchupSource();
    ProgramsSupplier programsSupplier =
        new ProgramsSupplier(catchupSource, nextBatchIds, startTime);
    ObservableDefer request = new ObservableDefer(programsSupplier);
    ObservableDefer catchupSourceRequest = new ObservableDefer<>(new CatchupSourceSupplier());
    // Pairs each program with the latest time; withLatestFrom drops a program that arrives before
    // any time value, and the time source emits as soon as it is subscribed.
    ObservableWithLatestFrom programsWithTime =
        new ObservableWithLatestFrom<>(
            request, new ProgramBatchCollector(channelsInBatch), catchupSourceRequest);
    // Ignoring the elements waits until every program has been collected into the map, and only
    // then emits the map entries in batch order.
    Observable observable =
        new ObservableIgnoreElementsCompletable<>(programsWithTime)
            .andThen(Observable.fromIterable(channelsInBatch.entrySet()));

    // Each channel entry is mapped, then the batch is gathered into a single list, so each batch
    // emits exactly one list or an error.
    return new ObservableMap(observable, new ActionFunction(
        5, this, catchupSource))
        .toList()
        .toObservable();
  }

  /**
   * Notified by createLoadRequest when no channel has catchup enabled.
   */
  public interface BatchListener {
    void dismissAtEmptyChannel();
  }
}
