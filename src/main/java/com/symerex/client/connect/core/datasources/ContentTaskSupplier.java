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

/**
 * Deferred task that builds a stream or completable from two arguments; the type code decides how
 * the two arguments are cast.
 */
public final class ContentTaskSupplier implements io.reactivex.rxjava3.functions.Supplier {

    public final int type;
    public final Object first;
    public final Object second;

    public ContentTaskSupplier(int arg1,Object obj, Object obj1) {
        super();
        this.type = arg1;
        this.first = obj;
        this.second = obj1;
    }

    @Override
    public final Object get() {
        switch (type) {

            case 0: {
                RecommendationRequest v5 = (RecommendationRequest) second;
                ProfileRecommendationDataSource v0 = (ProfileRecommendationDataSource) first;
                Observable result;
                // A page size of zero ends paging and returns a constant stream without making a
                // request.
                if (v0.pageSize == 0) {
                    v0.hasNext = false;
                    result = io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE;
                } else {
                    // The active profile is read when the task runs, not when the request is
                    // created.
                    v5.profileId = ((ConnectComponentImpl) AppManager.appDependencies).getProfileManager()
                            .getActiveProfileId();
                    if (ClientUtils.supportsEnhancedRecommendations()) {
                        result = v0.loadRecommendations(v5);
                    } else {
                        // Without enhanced recommendations a plain search request is built to
                        // carry the recommendation type and to compute offset, limit, facets and
                        // regions for the direct API call.
                        SearchRequest request = new SearchRequest();
                        request.profileId = v5.profileId;
                        request.putValue("recommendation_type", (String) v5.params.get("recommendation_type"), false);
                        // prepare must run before the getters below, since they read values from
                        // the prepared request.
                        request.prepare();
                        OnDemandRepository repository = AppManager.mainController.getOnDemandManager();
                        result = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(repository.guideApi.getRecommendations(request.profileId,
                                repository.authController.getAccessToken(), request.getValue("recommendation_type"),
                                request.getValue("facets"), request.getOffset(), request.getLimit(),
                                request.getValue("regions"))).flatMap(response -> repository.handleSearchResponse(request, (SearchResponse) response))
                                .flatMap((io.reactivex.rxjava3.functions.Function) new TileResponseMapper(v0, 3));
                    }
                }
                return result;
            }
            case 1: {
                return
                AppLoginConfigKt.switchProfileIfNeeded((ProfileManager)first, (AuthController)second);
            }
            case 2: {
                 SeasonsModel v1 = (SeasonsModel) first;
                 List v7_1 = (List)second;
                 int v2 = SeasonsModel.DEFAULT_VALUE;

                 v1.getClass();
                // The input list is copied before it is filtered, so the caller's list is left
                // unchanged.
                ArrayList v0 = new ArrayList(v7_1);
                ArrayList v3 = new ArrayList();
                Iterator v0_1 = v0.iterator();
    
                while(v0_1.hasNext()) {
                    Object v4 = v0_1.next();
                    Recording v7_2 = (Recording)v4;
                    // Recordings without a shared ref id are dropped before the batch fetch.
                    if(StringUtils.isNotBlank(v7_2.shared_ref_id)) {
                        v3.add(v7_2);
                    }
                }

                v1.recordingManager.getClass();
                Observable v5 = RecordingManager.fetchRecordingsInBatches(v3);
                androidx.media3.exoplayer.m0_2 v6 = new androidx.media3.exoplayer.m0_2(v1, 5);
                io.reactivex.rxjava3.core.Single v8 =
                        new io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnEach<>(v5, v6, Functions.emptyConsumer(),
                                Functions.EMPTY_ACTION, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION).toList();
                DispatchAdapter v9 = new DispatchAdapter(v1, 6);
                // The fetched recordings are collected into one list and handed on, and the
                // outcome is exposed as a completable.
                io.reactivex.rxjava3.internal.operators.single.SingleMap v10 =
                        new io.reactivex.rxjava3.internal.operators.single.SingleMap<>(v8, v9);
                return new io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle<>(v10);
            }
            default: {
                // Any type other than 0, 1 or 2 is treated as an emergency alert.
                return        updateAlertPlayback((EasAlertService)this.first,(Alert)this.second);
            }
        }
    }


    /**
     * Shows an emergency alert unless it was the last one stored; the force tune channel is chosen
     * by the active profile's region.
     */
    private static Completable updateAlertPlayback(EasAlertService instance,Alert alert) {
        Completable v1_3;

        // When no alert id is stored the default is an empty string; an alert that matches the
        // stored id completes at once without being shown.
        if (instance.preferences.prefs.getString("last_ean_alert_id", "").equals(alert.alert_id)) {
            EventHub.getInstance().
            debug("TVEASAlertListener", "Not showing alert id {}, already showed this alert",
                    alert.alert_id);
            v1_3 = io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE;
        } else {
            EpgChannel v1 = null;

            String v2 = instance.profileManager.getActiveProfileRegion();
            String v0 = null;

            // With a blank region no channel is looked up and the channel stays null.
            if(!StringUtils.isBlank(v2)) {
               v0 = instance.clientConfig.getJsonObject("ean_force_tune_channel_id").optString(v2, null);
            }

            if(StringUtils.isNotBlank(v0)) {
               // The channel can still be null here if the repository has no entry for the id.
               v1 = instance.epgRepository.getChannelById(v0);
               EventHub.getInstance().debug("TVEASAlertListener", "Channel ID : " + v0 + " Channel : " + v1);
            } else {
               EventHub.getInstance().debug("TVEASAlertListener", "No valid force tune channel for region {}", new Object[]{
                      v2
               });
            }

            // Nothing is shown again while an alert renderer is already on screen.
            v1_3 = (new io.reactivex.rxjava3.internal.operators.completable.CompletableFromAction(new CompletionAction(4))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())).andThen((((FragmentNavigator)instance.player).currentFragment
                    instanceof EanAlertRenderer ?
                    io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE
                    : new io.reactivex.rxjava3.internal.operators.observable.ObservableIgnoreElementsCompletable<>(new ObservableCreate<>(
                    new AlertSubscriber(instance, new EanAlertRenderer(), v1, alert.alert_id)))))
                .doOnComplete(new DispatchRunnable(instance, 7))
                .doOnError(new CallbackDispatcher(instance, 8));
        }

        return v1_3;
}
}
