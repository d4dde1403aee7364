/*
 * Serves as one RxJava mapping function for several unrelated pipelines: the constructor captures
 * type and two context objects, and apply casts first, second and the incoming value to whatever
 * that branch needs. Type 0 turns one poll tick from EasAlertPoller into a completable alert
 * fetch, type 1 decides whether an error is swallowed, type 2 maps program data to a recording
 * playback session, type 3 resolves series details, and type 4 delegates search handling. Every
 * other type builds a catchup EPG row. A type paired with the wrong arguments fails with
 * ClassCastException at the first cast.
 */
package eas.alerts;

import io.reactivex.rxjava3.functions.Function;

import androidx.appcompat.widget.j_2;
import androidx.media3.exoplayer.c0_2;
import androidx.media3.exoplayer.m0_2;

import com.symerex.client.connect.core.datasources.ActionHandler;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.login.RefreshTask;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_CLASS;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE;
import com.symerex.client.connect.core.ondemand.OnDemandRepository;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.TaskDispatcher;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.SearchResponse;
import com.symerex.client.util.StringUtils;

import app.captions.ErrorLogger;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnEach;
import io.reactivex.rxjava3.internal.operators.observable.ObservableIgnoreElementsCompletable;
import io.reactivex.rxjava3.internal.operators.single.SingleDoOnEvent;
import io.reactivex.rxjava3.internal.operators.single.SingleDoOnSubscribe;

import java.util.Collection;
import java.util.Map;

import app.callback.CallbackDispatcher;

import app.captions.MediaUrlBuilder;

import playback3.PlaybackSessionModel;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;

import app.catchup.CatchupPager;
import app.catchup.CatchupRowLoader;
import app.catchup.CatchupSource;
import app.catchup.ProgramItem;

import io.reactivex.rxjava3.schedulers.Schedulers;

import app.connect.search.SearchResults;

/**
 * Function whose work is picked by {@link #type}: one alert poll step, a media URL fallback,
 * a recording playback item, series details, search results, or an EPG row.
 */
public final class ActionFunction implements Function {
	/**
	 * Selects the branch in apply; any value outside 0 to 4 takes the EPG row branch.
	 */
	public final int type;
	/**
	 * Meaning depends on type; for example, type 0 expects the poller here and the FIPS code in
	 * second.
	 */
	public final Object first;
	public final Object second;

	public ActionFunction(int type, Object first, Object second) {
		this.type = type;
		this.first = first;
		this.second = second;
	}

	@Override
	public final Object apply(Object value) {
		switch (type) {
			case 0:
				{
					EasAlertPoller poller = (EasAlertPoller) first;
					String fipsCode = (String) second;
					// The tick count from the poller's timer stream; it is only logged.
					Long iteration = (Long) value;
					EventHub.getInstance().debug("EASAlertListener", "poll iteration {}", iteration);
					// The EAS client returns an RxJava 1 single, so it is bridged to RxJava 3
					// before the side-effect operators are attached.
					Single alerts = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Single(poller.eas.getAlerts(fipsCode));
					CallbackDispatcher mapper = new CallbackDispatcher(fipsCode, 0);
					SingleDoOnSubscribe mapped = new SingleDoOnSubscribe<>(alerts, mapper);
					m0_2 handler = new m0_2(poller, 4);
					Observable stream = new SingleDoOnEvent<>(mapped, handler).toObservable();
					TaskDispatcher onNext = new TaskDispatcher(0, poller, fipsCode);
					// Each fetched alert goes to the TaskDispatcher built with the poller and FIPS
					// code; the error logger is attached by a separate doOnEach wrapped around
					// this one.
					ObservableDoOnEach withNext = new ObservableDoOnEach<>(stream, onNext, Functions.emptyConsumer(), Functions.EMPTY_ACTION, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION);
					ErrorLogger onError = new ErrorLogger(1);
					ObservableDoOnEach withError = new ObservableDoOnEach<>(withNext, Functions.emptyConsumer(), onError, Functions.EMPTY_ACTION, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION);
					// Alerts are used only for their side effects, so the elements are dropped;
					// onErrorComplete turns errors accepted by the c0_2 predicate into completion,
					// so such a failure does not end the outer flatMapCompletable in
					// EasAlertPoller.
					return new ObservableIgnoreElementsCompletable<>(withError).onErrorComplete(new c0_2(8));
				}
			case 1:
				{
					MediaUrlBuilder builder = (MediaUrlBuilder) first;
					MediaConstants.MEDIA_CLASS mediaClass = (MediaConstants.MEDIA_CLASS) second;
					Throwable error = (Throwable) value;
					// If a URL template exists for the media class, the error is replaced by an
					// empty completable; otherwise the original error is emitted again.
					return builder.getUrlTemplate(mediaClass.toString()) != null
							? io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE : Completable.error(error);
				}
			case 2:
				{
					Recording recording = (Recording) second;
					ProgramData data = (ProgramData) value;
					PlaybackSessionModel item = new PlaybackSessionModel();
					item.mediaType = MediaConstants.MEDIA_TYPE.RECORDING;
					// The same ContentData object serves as both recording and primary content,
					// while live content is built from the program alone.
					ContentData content = item.recordingContent = ContentDataFactory.fromRecordingWithProgram(recording, data, true);
					item.liveContent = ContentDataFactory.fromProgram(data);
					item.primaryContent = content;
					// mediaType RECORDING marks the session as played from the recording.
					// Catchup wins when both flags are set; the mode is empty when neither is.
					String mode = data.is_catchup_enabled ? "catchup" : data.is_startover_enabled ? "startover" : "";
					// Example: catchup off and startover on gives the mode "startover". The
					// current-content update runs only when a recording is present.
					if (recording != null) {
						EventHub.getInstance().currentContent.update(recording, mode);
					}
					// These two checks are complementary, so exactly one content-type label is
					// set; a category containing "movies" picks the Movie variant.
					if (RecordingUtils.isLiveProgram(data)) {
						EventHub.getInstance().currentContent.ContentType_2 = data.category.contains("movies")
								? "Live - Catchup (Movie)" : "Live - Catchup (Show)";
					}
					if (!RecordingUtils.isLiveProgram(data)) {
						EventHub.getInstance().currentContent.ContentType_2 = data.category.contains("movies")
								? "Catchup (Movie)" : "Catchup (Show)";
					}
					return item;
				}
			case 3:
				{
					OnDemandRepository repository = (OnDemandRepository) first;
					String seriesId = (String) second;
					SearchResults details = (SearchResults) value;
					Observable result;
					// When contents is null or empty, the vidless series details are fetched, or
					// an error is emitted if the series ID is empty.
					if (StringUtils.isNullOrEmpty(details.contents)) {
						result = StringUtils.isEmpty(seriesId) ? Observable.error(new Throwable("Series ID is empty!"))
								: OnDemandRepository.toObservable(hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(repository.guideApi.getSeriesDetailsVidless(seriesId)));
					} else {
						// Otherwise the given details are emitted unchanged as a one-item stream.
						result = Observable.just(details);
					}
					return result;
				}
			case 4:
				return ((OnDemandRepository) first).handleSearchResponse((SearchRequest) second, (SearchResponse) value);
			default:
				{
					CatchupRowLoader builder = (CatchupRowLoader) first;
					CatchupSource listener = (CatchupSource) second;
					Map.Entry entry = (Map.Entry) value;
					// The row adapter uses the loader's row presenter and starts with the entry's
					// program list.
					androidx.leanback.widget.ArrayObjectAdapter adapter = new androidx.leanback.widget.ArrayObjectAdapter(builder.rowPresenter);
					adapter.addAll(0, (Collection) entry.getValue());
					EpgChannel channel = (EpgChannel) builder.catchupChannels.get(entry.getKey());
					CatchupPager controller = new CatchupPager(builder.context, channel.channelId, adapter, listener,
							builder.startTime, builder.batchListener);
					// The first batch is the pager's too: each later page replaces the row with the cache.
					controller.cache.addAll((Collection) entry.getValue());
					// An empty first batch starts a sync right away on the io scheduler, with
					// RefreshTask receiving completion and ActionHandler receiving errors.
					if (adapter.size() == 0) {
						controller.createSyncCompletable().subscribeOn(Schedulers.io()).subscribe(new RefreshTask(2), new ActionHandler(9));
					}
					// channelNumber is narrowed to int for the item.
					return new ProgramItem(channel, (int) channel.channelNumber, controller);
				}
		}
	}
}
