/*
 * Supplier for deferred Rx work whose get builds one of four sources, chosen by the type code,
 * from two untyped arguments. Code 0 builds a recommendation page for a
 * ProfileRecommendationDataSource, and code 1 switches profile if needed. Code 2 refreshes a
 * SeasonsModel from the recordings it is given, and any other code handles an EasAlertService
 * alert. Instances are wrapped in a defer, so get runs at subscription time. first and second must
 * match the casts of the chosen code, or get throws ClassCastException.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.CallbackDispatcher;
import com.symerex.client.connect.core.eas.rest.Alert;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.login.AppLoginConfigKt;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.models.SeasonsModel;
import com.symerex.client.connect.core.ondemand.OnDemandRepository;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.profile.DispatchRunnable;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.tv.FragmentNavigator;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.util.StringUtils;

import app.connect.actions.CompletionAction;
import alert.AlertSubscriber;
import alert.EanAlertRenderer;
import alert.EasAlertService;
import com.symerex.client.connect.core.util.ValueSupplier;
import app.connect.component.ConnectComponentImpl;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import com.symerex.client.rest.data.SearchResponse;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import app.aggregator.TileResponseMapper;

import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.operators.observable.ObservableCreate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ContentTaskSupplier implements io.reactivex.rxjava3.functions.Supplier {

    /**
     * Selects the branch in get: 0, 1 and 2 are explicit, and every other value falls through to
     * the alert branch.
     */
    public final int type;
    public final Object first;
    public final Object second;

    public ContentTaskSupplier(int type,Object first, Object second) {
        super();
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object get() {
        switch (type) {

            case 0: {
                RecommendationRequest recommendationRequest = (RecommendationRequest) second;
                ProfileRecommendationDataSource dataSource = (ProfileRecommendationDataSource) first;
                Observable result;
                // A page size of 0 returns an empty stream at once and sets the source's hasNext
                // to false.
                if (dataSource.pageSize == 0) {
                    dataSource.hasNext = false;
                    result = io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE;
                } else {
                    // The active profile id is written onto the caller's request object before
                    // either path below reads it.
                    recommendationRequest.profileId = ((ConnectComponentImpl) AppManager.appDependencies).getProfileManager()
                            .getActiveProfileId();
                    // With enhanced recommendations the data source loads them itself. Otherwise a
                    // fresh SearchRequest carries the profile and recommendation type to the guide
                    // API.
                    if (ClientUtils.supportsEnhancedRecommendations()) {
                        result = dataSource.loadRecommendations(recommendationRequest);
                    } else {
                        SearchRequest request = new SearchRequest();
                        request.profileId = recommendationRequest.profileId;
                        request.putValue("recommendation_type", (String) recommendationRequest.params.get("recommendation_type"), false);
                        // prepare runs before the getValue, getOffset and getLimit calls below
                        // read the request.
                        request.prepare();
                        OnDemandRepository repository = AppManager.mainController.getOnDemandManager();
                        // The guide API call is converted from an RxJava 2 source to RxJava 3. Its
                        // response goes through the repository's search response handling and is
                        // then mapped to tiles by a TileResponseMapper bound to the data source.
                        result = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(repository.guideApi.getRecommendations(request.profileId,
                                repository.authController.getAccessToken(), request.getValue("recommendation_type"),
                                request.getValue("facets"), request.getOffset(), request.getLimit(),
                                request.getValue("regions"))).flatMap(response -> repository.handleSearchResponse(request, (SearchResponse) response))
                                .flatMap((io.reactivex.rxjava3.functions.Function) new TileResponseMapper(dataSource, 3));
                    }
                }
                return result;
            }
            case 1: {
                return
                AppLoginConfigKt.switchProfileIfNeeded((ProfileManager)first, (AuthController)second);
            }
            case 2: {
                 SeasonsModel seasonsModel = (SeasonsModel) first;
                 List recordings = (List)second;
                 int defaultValue = SeasonsModel.DEFAULT_VALUE;

                 // getClass acts only as a null check: a null seasonsModel throws
                 // NullPointerException here rather than later inside the chain.
                 seasonsModel.getClass();
                // The filter walks a copy of the list. Recordings with a blank shared_ref_id are
                // dropped: of three recordings where one has an empty id, two go on to the batch
                // fetch.
                ArrayList recordingsCopy = new ArrayList(recordings);
                ArrayList withSharedRef = new ArrayList();
                Iterator iterator = recordingsCopy.iterator();
    
                while(iterator.hasNext()) {
                    Recording recording = (Recording)iterator.next();
                    if(StringUtils.isNotBlank(recording.shared_ref_id)) {
                        withSharedRef.add(recording);
                    }
                }

                seasonsModel.recordingManager.getClass();
                // Each fetched batch passes through a doOnEach callback built from seasonsModel,
                // and all batches are collected into one list. DispatchAdapter then maps that list
                // to update the seasons model.
                Observable batches = RecordingManager.fetchRecordingsInBatches(withSharedRef);
                androidx.media3.exoplayer.m0_2 batchLogger = new androidx.media3.exoplayer.m0_2(seasonsModel, 5);
                io.reactivex.rxjava3.core.Single batchList =
                        new io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnEach<>(batches, batchLogger, Functions.emptyConsumer(),
                                Functions.EMPTY_ACTION, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION).toList();
                DispatchAdapter seasonsUpdater = new DispatchAdapter(seasonsModel, 6);
                io.reactivex.rxjava3.internal.operators.single.SingleMap seasonsUpdate =
                        new io.reactivex.rxjava3.internal.operators.single.SingleMap<>(batchList, seasonsUpdater);
                // Wrapping the Single as a Completable drops the mapped value, so the caller sees
                // only completion or error.
                return new io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle<>(seasonsUpdate);
            }
            default: {
                // Every type code other than 0, 1 and 2 lands here, with first as the alert
                // service and second as the alert.
                return        updateAlertPlayback((EasAlertService)this.first,(Alert)this.second);
            }
        }
    }


    /**
     * Skips an alert whose id equals the id stored under last_ean_alert_id. Otherwise it looks up
     * the force-tune channel for the active profile's region and runs a CompletionAction on the io
     * scheduler. It then moves to the main thread and, unless the player's current fragment is an
     * EanAlertRenderer, waits on an AlertSubscriber built with a new renderer, the channel and the
     * alert id. Completion and error are dispatched back to the service. The fragment check is
     * evaluated while this chain is built, before the io action runs.
     */
    private static Completable updateAlertPlayback(EasAlertService instance,Alert alert) {
        Completable result;

        // Comparing with the stored id means an alert id already recorded is not processed again.
        if (instance.preferences.prefs.getString("last_ean_alert_id", "").equals(alert.alert_id)) {
            EventHub.getInstance().
            debug("TVEASAlertListener", "Not showing alert id {}, already showed this alert",
                    alert.alert_id);
            result = io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE;
        } else {
            EpgChannel channel = null;

            String region = instance.profileManager.getActiveProfileRegion();
            String channelId = null;

            // A blank region skips the config lookup, so channelId and channel both stay null.
            if(!StringUtils.isBlank(region)) {
               // The config entry is a JSON object keyed by region; a region with no entry gives
               // null through optString's fallback.
               channelId = instance.clientConfig.getJsonObject("ean_force_tune_channel_id").optString(region, null);
            }

            // With no channel id, channel stays null and is passed to AlertSubscriber as null.
            if(StringUtils.isNotBlank(channelId)) {
               channel = instance.epgRepository.getChannelById(channelId);
               EventHub.getInstance().debug("TVEASAlertListener", "Channel ID : " + channelId + " Channel : " + channel);
            } else {
               EventHub.getInstance().debug("TVEASAlertListener", "No valid force tune channel for region {}", new Object[]{
                      region
               });
            }

            // Nothing is shown again while an alert renderer is already on screen.
            result = (new io.reactivex.rxjava3.internal.operators.completable.CompletableFromAction(new CompletionAction(4))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())).andThen((((FragmentNavigator)instance.player).currentFragment
                    instanceof EanAlertRenderer ?
                    io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE
                    : new io.reactivex.rxjava3.internal.operators.observable.ObservableIgnoreElementsCompletable<>(new ObservableCreate<>(
                    new AlertSubscriber(instance, new EanAlertRenderer(), channel, alert.alert_id)))))
                .doOnComplete(new DispatchRunnable(instance, 7))
                .doOnError(new CallbackDispatcher(instance, 8));
        }

        return result;
}
}
