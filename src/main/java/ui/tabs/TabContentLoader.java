/*
 * Loads one DataProvider result off the main thread and turns it into the rows of a live channel
 * list tab. load cancels any earlier request, optionally clears the tab and shows progress, then
 * subscribes. On success the list is sorted and wrapped into a header row plus one row per
 * channel, the recording-updates subscription is renewed, and the scroll position is restored. On
 * failure the empty message shows, plus an error dialog if the tab is visible. The view field must
 * be set before load, and on success it must be a LiveFragment as well as a RecyclerTabFragment.
 */
package ui.tabs;

import android.view.View;

import androidx.media3.exoplayer.m0_2;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.MultiCallback;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.modules.models.DataProvider;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.mobile.epg.LiveFragment;
import com.symerex.client.connect.mobile.home.RecyclerTabFragment;
import com.symerex.client.rest.RestUtil;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.dialog.AlertBuilder;
import app.dialog.ErrorAlertDialog;
import io.reactivex.rxjava3.disposables.Disposable;
import app.errors.ErrorCodeBuilder;
import app.epg.browse.ChannelAdapter;
import app.epg.browse.LocalChannelsRowPresenter;
import app.epg.browse.ProgramItem;
import sorting.ComparatorFactory;
import modules.PresenterItem;
import com.symerex.client.connect.core.util.AppPreferences;
import rx.SingleSubscriber;
import rx.Subscription;

import io.reactivex.rxjava3.internal.functions.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.schedulers.Schedulers;

/** This is a loader to retrieve and present content on to the view. */
public final class TabContentLoader<T> {

  public static final int LOG_TAG;

  static {
    LOG_TAG = 0;
  }

  /**
   * Assigned by the owner before load; every callback casts it to RecyclerTabFragment.
   */
  public TabContentView view;
  public Subscription subscription;
  public final DataProvider<T> source;

  public TabContentLoader(DataProvider<T> source) {
    this.source = source;
  }

  /** Kicks off loading the content. Keeps the current items when the parameter is set to true. */
  public final void load(boolean refresh) {

    // Unsubscribe the previous subscription if we have one
    if (subscription != null) {
      subscription.unsubscribe();
      subscription = null;
    }

    // Only a full load empties the list and shows the progress bar up front; a refresh leaves both
    // as they are until the result arrives.
    if (!refresh) {
      RecyclerTabFragment tab = (RecyclerTabFragment) view;
      ArrayList items = tab.items;
      if (StringUtils.isNotEmpty(items)) {
        items.clear();
        tab.adapter.notifyDataSetChanged();
      }
      ((RecyclerTabFragment) view).progressBar.setVisibility(View.VISIBLE);
    }


    // Loading runs on the io scheduler and callbacks arrive on the main thread, where the views
    // are touched.
    subscription =
        source
            .load()
            .subscribeOn(Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                new SingleSubscriber<T>() {
                  @Override
                  public void onSuccess(T result) {
                    ((RecyclerTabFragment) view).hideLoading();

                    RecyclerTabFragment tab = (RecyclerTabFragment) view;
                    ArrayList items = tab.items;
                    // Items are cleared again here, so a refresh also ends with only the new rows.
                    if (StringUtils.isNotEmpty(items)) {
                      items.clear();
                      tab.adapter.notifyDataSetChanged();
                    }

                    LiveFragment live = (LiveFragment) view;
                    List list = (List) result;
                    // An empty or null result skips rebuilding and leaves the list as cleared
                    // above.
                    if (!StringUtils.isEmpty(list)) {
                      ComparatorFactory sortKey = new ComparatorFactory(1);
                      // The result is sorted in place, so the provider's own list is reordered.
                      Collections.sort(list, (a, b) -> sortKey.compare(((ProgramItem) a).content, ((ProgramItem) b).content));
                      ArrayList rows = live.items;
                      rows.clear();
                      // Row 0 is a header row with no data, so channel rows start at index 1.
                      rows.add(new PresenterItem(null, new LocalChannelsRowPresenter(live.getActivity())));
                      // One new ChannelAdapter is shared by every channel row of this result.
                      live.listAdapter = new ChannelAdapter();
                      for (ProgramItem channel : (List<ProgramItem>) list) {
                        rows.add(new PresenterItem(channel, live.listAdapter));
                      }
                      // The previous recording-updates subscription is disposed before a new one
                      // is made, so at most one stays live.
                      Disposable previous = live.pendingDisposable;
                      if (previous != null) {
                        previous.dispose();
                      }
                      live.pendingDisposable =
                          RecordingManager.recordingUpdates()
                              .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(
                                  new m0_2(live, 7),
                                  new MultiCallback(live, 5),
                                  Functions.EMPTY_ACTION);
                      live.adapter.notifyDataSetChanged();

                      // A saved position of 0 or more is used once and then reset to -1; otherwise
                      // the channel id stored in preferences is searched for.
                      int pendingPosition = live.lastVisiblePosition;
                      if (pendingPosition <= -1) {
                        // Restore the first channel that was visible last time
                        String firstVisibleId =
                            AppPreferences.getInstance().prefs.getString(
                                "pref_first_visible_channel_id", "");
                        int position = -1;
                        for (int index = 0; index < rows.size(); index++) {
                          Object data = ((PresenterItem) rows.get(index)).data;
                          if (data instanceof ProgramItem
                              && firstVisibleId.equals(((ProgramItem) data).epgChannel.channelId)) {
                            position = index;
                            break;
                          }
                        }
                        // If no row holds the stored channel id, the list is not scrolled; a match
                        // is placed at the top with offset 0.
                        if (position != -1) {
                          ((LinearLayoutManager) live.recyclerView.getLayoutManager())
                              .scrollToPositionWithOffset(position, 0);
                        }
                      } else {
                        live.recyclerView.scrollToPosition(pendingPosition);
                        live.lastVisiblePosition = -1;
                      }
                    }

                    RecyclerTabFragment fragment = (RecyclerTabFragment) view;
                    fragment.emptyView.setText(fragment.getString(R.string.no_data_message));
                    fragment.emptyView.setVisibility(
                        fragment.hasContent() ? View.GONE : View.VISIBLE);

                    // The finished request is forgotten and the subscriber detaches itself, so a
                    // later load has nothing to cancel.
                    subscription = null;
                    unsubscribe();
                  }

                  @Override
                  public void onError(Throwable error) {
                    EventHub.getInstance().error("a", "Error while loading data. " + error);

                    ((RecyclerTabFragment) view).hideLoading();
                    RecyclerTabFragment tab = (RecyclerTabFragment) view;
                    tab.emptyView.setText(tab.getString(R.string.no_data_message));
                    tab.emptyView.setVisibility(
                        tab.hasContent() ? View.GONE : View.VISIBLE);

                    RecyclerTabFragment fragment = (RecyclerTabFragment) view;
                    fragment.hideLoading();
                    // The dialog appears only when the tab is visible to the user; hidden tabs
                    // just show the empty message.
                    if (fragment.getUserVisibleHint()) {
                      Integer restCode = RestUtil.diagnosticCode(error);
                      String errorDiagnostics;
                      // Without a REST diagnostic code, no NET error code is built or recorded.
                      if (restCode == null) {
                        errorDiagnostics = "";
                      } else {
                        // With a code, a NET error code carrying it as the subcode records the
                        // error, and its description goes on the dialog.
                        ErrorCodeBuilder info = new ErrorCodeBuilder("NET");
                        info.subcode = restCode;
                        info.recordError(error);
                        errorDiagnostics = info.describe();
                      }

                      AlertBuilder builder = new ErrorAlertDialog.ErrorAlertBuilder(error);
                      builder.setCode(errorDiagnostics);
                      builder.showWithoutActivity();
                    }

                    subscription = null;
                    unsubscribe();
                  }
                });
  }
}
