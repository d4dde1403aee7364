/*
 * Builds, on each call, a stream of catchup content for a list of channels over a twelve-hour
 * window that ends at the next hour boundary. The shared data source is reset and queried with a
 * SearchWindow. The results are repeated as the TileResponseMapper handler decides and subscribed
 * on the computation scheduler. They are then filtered with ProgramWindowFilter against the same
 * window.
 */
package app.catchup;

import app.aggregator.TileResponseMapper;
import io.reactivex.rxjava3.core.Observable;
import com.symerex.client.connect.core.util.ValueSupplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.SearchWindow;
import com.symerex.client.util.TimeUtils;

import io.reactivex.rxjava3.internal.operators.observable.ObservableRepeatWhen;
import io.reactivex.rxjava3.internal.operators.observable.ObservableSubscribeOn;
import io.reactivex.rxjava3.internal.operators.observable.ObservableFilter;

import java.util.ArrayList;
import java.util.List;

public final class ProgramsSupplier implements ValueSupplier, io.reactivex.rxjava3.functions.Supplier<Observable> {
  public final CatchupSource source;
  public final List channels;
  public final long now;

  public ProgramsSupplier(CatchupSource source, List channels, long currentTime) {
    this.source = source;
    this.channels = channels;
    this.now = currentTime;
  }

  @Override
  public final Observable get() {
    CatchupSource source = this.source;
    ContentDataSource<?> dataSource = source.dataSource;
    // Resetting here affects any other user of the same CatchupSource, since they share this data
    // source.
    dataSource.reset();
    List localChannels = this.channels;
    // Channels are copied, so later changes to the caller's list do not change this query.
    ArrayList channelList = new ArrayList<>(localChannels.size());
    channelList.addAll(localChannels);
    if (channelList.isEmpty()) {
      // No channels yields an empty stream without calling load.
      return io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE;
    } else {
      // Twelve hours back from the end of the current hour
      long currentTime = this.now;
      // Now 100000 is 2800 past the hour, so endTime is 100800 and startTime is 57600. A now
      // exactly on the hour moves endTime a full hour ahead.
      long endTime = (currentTime - (currentTime % 3600L)) + 3600L;
      long startTime = endTime - 43200L;
      SearchWindow searchWindow = new SearchWindow();
      searchWindow.items.addAll(channelList);
      searchWindow.offset = startTime;
      searchWindow.windowSeconds = 43200L;

      // The clock is read again here, after now was captured, and this value becomes the filter's
      // cutoff for suspension_time.
      long queryTime = TimeUtils.currentTime();

      Observable programs = dataSource.load(searchWindow);
      TileResponseMapper repeatHandler = new TileResponseMapper(source, 6);

      ObservableSubscribeOn subscribed =
          (ObservableSubscribeOn) new ObservableRepeatWhen<>(programs, (io.reactivex.rxjava3.functions.Function) repeatHandler).subscribeOn(Schedulers.computation());

      ProgramWindowFilter filter = new ProgramWindowFilter(startTime, endTime, queryTime);

      return new ObservableFilter<>(subscribed, filter);
    }
  }
}
