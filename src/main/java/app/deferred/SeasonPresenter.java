/*
 * Loads a details page with its seasons, episodes and recommendations, then pushes the results
 * into a SeasonView. loadContent picks a loader from the EpisodeState type and runs it on the io
 * scheduler. When that loader finishes, it emits the series stream and the recommendations stream
 * together on the main thread. loadSeason and loadEpisodeInfo fetch smaller pieces on demand. The
 * view and model must be set before any load, and disposeLoad cancels only the observer held in
 * the disposable field.
 */
package app.deferred;

import androidx.media3.exoplayer.c0_2;

import app.callback.CallbackDispatcher2;
import app.callbacks.ActionDispatcher;
import app.flags.FeatureOverrides;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.CallbackDispatcher;
import com.symerex.client.connect.core.ServiceAccessor;
import com.symerex.client.connect.core.datasources.CallbackHandler;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentMapper;
import com.symerex.client.connect.core.datasources.DispatchAdapter;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.models.EpisodeGroups;
import com.symerex.client.connect.core.models.EpisodeInfoModel;
import com.symerex.client.connect.core.models.SeriesRecordingModel;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;
import io.reactivex.rxjava3.internal.operators.mixed.CompletableAndThenObservable;
import io.reactivex.rxjava3.internal.operators.observable.ObservableSubscribeOn;
import io.reactivex.rxjava3.internal.operators.observable.ObservableMap;

import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.SingleObserver;

import rx.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public final class SeasonPresenter {
    public static final int logTag = 0;
    public SeasonView view;
    public EpisodeState model;
    /**
     * Holds a running subscription for disposeLoad to cancel; null when nothing is held.
     */
    public LambdaObserver disposable = null;

    /**
     * Returns the observer for the whole details chain, so disposing it stops details, series and
     * recommendations alike. Errors not swallowed earlier, including an unsupported type, end at
     * ErrorConsumer kind 0.
     */
    public final LambdaObserver loadContent() {
        Completable loadCompletion;
        EpisodeState episodeState = this.model;
        String type = episodeState.type;
        if ("series".equals(type)) {
            // A series page builds a SeriesRecordingModel from the state fields; after its load
            // completes, ActionRunnable kind 0 runs with the state.
            episodeState.seriesModel = new SeriesRecordingModel(episodeState.contentId, episodeState.imageUrl, episodeState.referenceId, episodeState.isPreview(), episodeState.channelId, episodeState.providerId, episodeState.tags);
            loadCompletion = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Completable(episodeState.seriesModel.load()).doOnComplete(new ActionRunnable(episodeState, 0));
        } else if ("program".equals(type) || "vod".equals(type) || "shared_ref".equals(type) || "recording".equals(type)) {
            // These four reference types share one path: episode info loads first, and
            // DispatchSupplier is only asked for its completable after that load completes,
            // because andThen subscribes to it afterwards.
            episodeState.episodeInfo = episodeState.buildEpisodeInfo();
            loadCompletion = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Completable(episodeState.episodeInfo.load()).andThen(new io.reactivex.rxjava3.internal.operators.completable.CompletableDefer((io.reactivex.rxjava3.functions.Supplier) new DispatchSupplier(episodeState, 0)));
        } else {
            // Any other type, including null, becomes an error completable that fails the chain
            // with the type in the message; a null type gives "Unsupported ref type = null".
            loadCompletion = Completable.error(new IllegalArgumentException("Unsupported ref type = " + type));
        }
        // Details are loaded on the background scheduler first. Series and recommendations are
        // only subscribed after that stream ends, because of concat.
        // The details are shown on the main thread, which owns the views.
        Observable detailsStream = loadCompletion.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).doOnError(new CallbackHandler(5)).observeOn(AndroidSchedulers.mainThread()).andThen(Observable.fromAction(new TaskDispatchRunnable(this, 0)));
        // An episode's page lists its series' seasons; an episode of no series has none (SeasonDataSource refuses an
        // empty series id), so on an episode's page a failed season load leaves the page standing without them.
        ObservableSubscribeOn seriesSource = (ObservableSubscribeOn) new io.reactivex.rxjava3.internal.operators.observable.ObservableDefer(new SeriesLoaderSupplier(this, 1)).map(new c0_2(7)).onErrorComplete(e -> !"series".equals(type)).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
        // Each item from the series source passes through CallbackDispatcher kind 3 before it is
        // merged.
        CallbackDispatcher callbackDispatcher = new CallbackDispatcher(this, 3);
        ObservableMap seriesStream = new ObservableMap<>(seriesSource, callbackDispatcher);
        int clientState = ClientUtils.state;
        FeatureOverrides.checkKey(R.string.pref_hide_recommendation_on_details_screen_overrides_enabled);
        if (Boolean.TRUE.equals(null)) {
            FeatureOverrides.checkKey(R.string.pref_hide_recommendation_on_details_screen);
        }
        // When the client config sets hide_recommendation_on_details_screen, recommendations are
        // an empty stream that completes at once, so only series items get merged; otherwise the
        // deferred source is built at subscription time and each item is mapped twice.
        Observable recommendations = ServiceAccessor.getClientConfig().getBoolean("hide_recommendation_on_details_screen")
                ? io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE
                : new ObservableMap<>(new io.reactivex.rxjava3.internal.operators.observable.ObservableDefer(new SwitchingSupplier(this, 0)), new CallbackDispatcher2(this, 4)).map(new ContentMapper(4));
        // flatMap over the identity function merges the two streams: both are subscribed together,
        // items interleave in arrival order, and because errors are not delayed, the first failure
        // cancels the other stream.
        ObservableSource[] sources = {seriesStream, recommendations};
        int bufferSize = Flowable.bufferSize();
        // Items go to ActionDispatcher kind 0 on the main thread; completion needs no handler.
        return (LambdaObserver) Observable.concat(detailsStream, Observable.fromArray(sources).flatMap((io.reactivex.rxjava3.functions.Function) Functions.identity(), false, bufferSize, bufferSize)).observeOn(AndroidSchedulers.mainThread()).subscribe(new ActionDispatcher(0), new ErrorConsumer(this, 0), Functions.EMPTY_ACTION);
    }

    /**
     * Builds an episode info model from contentData but with the page's image url. It loads the
     * model on the io scheduler and hands it to SwitchingCallback kind 0 on the main thread; an
     * error goes to DispatchAdapter kind 0.
     */
    public final void loadEpisodeInfo(ContentData contentData) {
        EpisodeInfoModel.Builder builder = new EpisodeInfoModel.Builder(contentData);
        builder.episodeImageUrl(this.model.imageUrl);
        EpisodeInfoModel episodeInfoModel = new EpisodeInfoModel(builder);
        episodeInfoModel.load().subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SwitchingCallback(0, this, episodeInfoModel), new DispatchAdapter(this, 0));
    }

    /**
     * An empty season name loads every episode instead of one season, and the name is passed to
     * showSeason unchanged either way; success and failure both end in onLoadDone.
     */
    public final void loadSeason(String seasonName) {
        EpisodeState episodeState = this.model;
        episodeState.getClass();
        (StringUtils.isEmpty(seasonName) ? hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Single(episodeState.episodesModel.getAllEpisodes()) : hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Single(episodeState.episodesModel.getEpisodes(seasonName))).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver() {
            @Override
            public final void onSubscribe(Disposable disposable) {
            }

            @Override
            public final void onError(Throwable error) {
                EventHub.getInstance().error("m", "Failed to Load Episodes for Season. error: " + error);
                error.printStackTrace();
                SeasonPresenter.this.onLoadDone();
            }

            @Override
            public final void onSuccess(Object obj) {
                EpisodeGroups episodeGroups = (EpisodeGroups) obj;
                SeasonPresenter seasonPresenter = SeasonPresenter.this;
                seasonPresenter.view.showSeason(episodeGroups, seasonName);
                seasonPresenter.onLoadDone();
            }
        });
    }

    public final void onLoadDone() {
    }

    /**
     * Does nothing when no observer is held. An observer that is already disposed stays in the
     * field; only a live one is disposed and cleared.
     */
    public final void disposeLoad() {
        LambdaObserver lambdaObserver = this.disposable;
        if (lambdaObserver != null) {
            if (lambdaObserver.isDisposed()) {
                return;
            }
            LambdaObserver lambdaObserver2 = this.disposable;
            lambdaObserver2.getClass();
            DisposableHelper.dispose(lambdaObserver2);
            this.disposable = null;
        }
    }
}
