/*
 * A single CallbackDispatcher object implements many listener, RxJava and other callback
 * interfaces, and passes each call on to the object held in target, cast to the type that callback
 * expects. accept and apply choose their branch by caseIndex, so an instance must be built with an
 * index that matches both its target type and the value it will receive; a mismatch ends in a
 * ClassCastException at the cast. The remaining overrides ignore caseIndex, and each assumes one
 * fixed target type. Branches reach shared state through singletons such as EventHub,
 * AppPreferences, RecordingManager and AppManager.component. Several branches return Observables,
 * Singles or Completables that only do work once the caller's stream subscribes to them.
 */
package com.symerex.client.connect.core

import alert.EasAlertService
import android.content.ActivityNotFoundException
import android.content.Context
import android.media.session.PlaybackState
import android.os.BaseBundle
import android.os.Build
import android.os.RemoteException
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.leanback.widget.SpeechRecognitionCallback
import app.connect.actions.CompletionAction as ActionDispatcher
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.symerex.client.connect.core.datasources.CatchupDataSource
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentListMerger
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.datasources.RecommendationsDataSource
import com.symerex.client.connect.core.datasources.RelatedContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.datasources.ResponseMapper
import com.symerex.client.connect.core.datasources.ResultMapper
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.payload.MediaStats
import com.symerex.client.connect.core.login.tasks.ForegroundRestoreLoggedInStateTask
import com.symerex.client.connect.core.ott.getBteProviderIds
import com.symerex.client.connect.core.ott.getLineup
import com.symerex.client.connect.core.recording.QuotaChange
import com.symerex.client.connect.core.recording.QuotaChangeType
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingActionManager
import com.symerex.client.connect.core.recording.RefreshPolicyHandler
import com.symerex.client.connect.core.AppManagerTasks.BaseTask
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.connect.core.util.HDMIListener
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.AlertUtils
import com.symerex.client.connect.mobile.vidselection.VidAdapter
import com.symerex.client.connect.mobile.vidselection.VidSelectionActivity
import com.symerex.client.connect.tv.LoadingController
import com.symerex.client.connect.tv.modules.InlineInfoModule
import com.symerex.client.connect.tv.playback.BackgroundPlaybackFragment
import com.symerex.client.personalization.objectbox.RecentsData
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.LoggingHeadersInterceptor
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.WhatIsMyIPAPI
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recommendation
import com.symerex.client.rest.data.RecommendationsResponse
import com.symerex.client.rest.data.SearchDetailsResponse
import com.symerex.client.rest.data.SearchHitDetails
import com.symerex.client.rest.data.Vid
import com.symerex.client.rest.data.VideoOnDemandData
import com.symerex.client.rest.data.sharedref.AssetRef
import com.symerex.client.rest.data.sharedref.HintedAssetRef
import com.symerex.client.rest.data.sharedref.SharedRef
import com.symerex.client.rest.data.sharedref.SharedRefMemberAsset
import com.symerex.client.rest.diagcodes.addMobiCallAdapterFactories
import com.symerex.client.util.CommonUtils
import com.symerex.talsara.CatchupSeek
import com.symerex.talsara.JsonFetcher
import com.symerex.talsara.CatchupStarter
import app.clientconfig.ContextLoader
import app.connect.component.ConnectComponentImpl as AppComponentImpl
import com.symerex.client.connect.core.datasources.LoggingErrorConsumer
import com.symerex.client.rest.data.NetworkResponse
import app.dialog.ErrorAlertDialog
import com.google.android.gms.tasks.OnSuccessListener
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import java.util.Collections
import java.util.HashSet
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import performance.PerformanceTask as LoadingIndicator
import ipcheck.IpErrorConsumer
import ipcheck.EchoIpChecker
import ipcheck.IpResponseConsumer
import ipcheck.DisposableCanceller
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.session.MediaSession
import app.flags.FeatureOverrides
import app.recording.series.ScheduledEpisodesFragment
import playback3.PlaybackSessionModel as PlayRequest
import playback3.PlaybackSessionModelFetcher as PlayableResolver
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.schedulers.Schedulers
import search.SearchFragment
import app.captions.MediaSessionHolder as PlayerSessionManager
import seekcore.SeekItem
import com.symerex.client.util.TimeUtils
import misc.Dispatcher
import analytics.PlaybackEventCollector
import app.player2.BasePlayer
import app.screens.dispatch.RecordingSession
import com.symerex.client.connect.core.login.LoginStatus
import app.deferred.SeasonPresenter
import app.deferred.InitialSeasonAction
import com.symerex.client.connect.core.models.EpisodeGroups
import com.symerex.client.connect.core.models.CombinedSeasonSource
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/**
 * Routes the callbacks of many listener types to [target]; [caseIndex] selects
 * which behaviour a shared callback method runs.
 */
class CallbackDispatcher(
    @JvmField val target: Any?,
    @JvmField val caseIndex: Int,
) :
    io.reactivex.rxjava3.functions.Consumer<Any>, io.reactivex.rxjava3.functions.Function<Any, Any>, io.reactivex.rxjava3.core.CompletableOnSubscribe,
    ErrorAlertDialog.ErrorCallback, HDMIListener.Callback2, SpeechRecognitionCallback,
    JsonFetcher.JsonCallback, OnSuccessListener<Any?>, app.legal.TermsOfServiceManager.TermsListener, android.view.accessibility.AccessibilityManager.TouchExplorationStateChangeListener,
    rx.functions.Func2<EpisodeGroups, EpisodeGroups, EpisodeGroups>
{
    /**
     * Runs on each TV-output change. Playback restarts only when the controller shows the error
     * state with that one error code and the HDMI listener now reports connected; any other state
     * is only logged.
     */
    override fun onChanged() {
        val fragment = target as BackgroundPlaybackFragment
        EventHub.getInstance().debug("BackgroundPlaybackFragment", "received tvout event= " + fragment.hdmiListener!!.isConnected())
        val controller: MediaControllerCompat? = fragment.mMediaController
        // With no media controller there is no playback state to check, so nothing follows the log
        // line.
        if (controller != null) {
            val compat = controller.playbackState
            val extras: BaseBundle? = compat.extras
            // A missing extras bundle counts as error code 0, which never equals the restart code,
            // so no restart follows.
            val errorCode = if (extras != null) extras.getLong("ERRORCODE") else 0L
            // Playback stopped in the error state because the TV output was lost.
            if (compat.state == 7 && errorCode == 2147549190L && fragment.hdmiListener!!.isConnected()) {
                EventHub.getInstance()
                    .debug("BackgroundPlaybackFragment", "TV reconnected, restart playback.")
                fragment.startPlayback(true)
            }
        }
    }

    /**
     * Consumer entry point. Index 1 has no case, so index 1 and any index above 10 run the else
     * branch, which expects a ScheduledEpisodesFragment target and a Throwable value.
     */
    override fun accept(value: Any) {
        when (caseIndex) {
            // Unlike the other branches, this one checks types instead of casting: a target that
            // is not an EventInfo, or a value that is not a PlayerReleaseListener, does nothing.
            0 -> if (target is PlaybackEventCollector.EventInfo) {
                // Event 1028 is the player release: each collector listener that waits for it is told.
                (value as? BasePlayer.PlayerReleaseListener)?.onPlayerReleased()
            }

            // Sets the toggle's enabled flag back to true whatever value arrives.
            2 -> {
                val holder = target as RecordingActionManager.Toggle
                holder.enabled = true
            }

            // Deletion happens only on a downgrade while no progressive load is in progress. It
            // clears all local recordings, scheduled episodes and series recordings, may start a
            // new load, and then returns before the upgrade check.
            3 -> {
                val handler = target as RefreshPolicyHandler
                val quotaChange = value as QuotaChange
                val changeType = quotaChange.changeType
                if (changeType == QuotaChangeType.DOWNGRADE) {
                    // A downgrade that arrives during a load deletes nothing and falls through to
                    // the upgrade check, which it cannot match, so the change has no effect.
                    if (RecordingManager.programLoader.state != "in_progress") {
                        RecordingManager.recordingStorage.deleteAllRecordings()
                        RecordingManager.recordingStorage.deleteAllScheduledEpisodes()
                        RecordingManager.recordingStorage.deleteAllSeriesRecordings()
                        // In offline mode only the deletion happens, and no reload is started.
                        if (!handler.offlineMode.isEnabled()) {
                            RecordingManager.programLoader.startProgressiveLoad().onErrorResumeNext(MobiErrorException.translateHttpExceptionCompletable3())
                                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).subscribe(ActionDispatcher(1), LoggingErrorConsumer.LOG_ERROR)
                        }
                        return
                    }
                }
                if (changeType == QuotaChangeType.UPGRADE) {
                    // The flag is set only for an upgrade out of ZERO when a refresh has already
                    // happened and the change is unseen. For example, ZERO to another type with
                    // lastRefreshTime 0 sets nothing.
                    if (quotaChange.previousType == QuotaType.ZERO && handler.lastRefreshTime != 0L && !quotaChange.isSeen) {
                        val editor = AppPreferences.getInstance().editor
                        editor.putBoolean("quota_upgraded_from_zero", true)
                        editor.apply()
                    }
                }
            }

            // The cast allows a null target, in which case nothing happens; otherwise the state
            // machine's seeking flag is cleared.
            4 -> {
                val controller = target as MediaSession?
                if (controller != null) {
                    controller.stateMachine.seeking = false
                }
            }

            5 -> {
                val session = target as RecordingSession
                // The network config has loaded: the current login status is replayed to the
                // session, as a start without a pending profile selection does.
                if (session.loginController.loginStatus == LoginStatus.LoggedIn) {
                    session.loginListener.onLoggedIn()
                } else {
                    session.loginListener.onLoggedOut()
                }
            }

            // Vids are appended to activity.vids without clearing it first. The list is then shown
            // and scrolled to the stored selection; an empty fetch, or an empty list after adding,
            // calls announceVidList instead.
            6 -> {
                val activity = target as VidSelectionActivity
                val list = value as List<*>
                if (CommonUtils.isNotEmpty(list)) {
                    val enableAll = java.lang.Boolean.TRUE
                    FeatureOverrides.getBooleanPref(com.fortcollins.tv.platform.R.string.pref_enable_all_vids)
                    if (enableAll.equals(null)) {
                        activity.vids.addAll(list as List<Vid>)
                    } else {
                        // In this path only vids whose vid_status is exactly "live"
                        // (case-sensitive) are kept.
                        for (vid in list as List<Vid>) {
                            if ("live" == vid.vid_status) {
                                activity.vids.add(vid)
                            }
                        }
                    }
                    if (CommonUtils.isNotEmpty(activity.vids)) {
                        activity.progressBar.visibility = View.GONE
                        val adapter = VidAdapter(activity.vids as java.util.ArrayList<Vid>, activity.retryAction)
                        activity.recyclerView.setAdapter(adapter)
                        // The stored selected vid is found with equals; when it is absent, indexOf
                        // gives -1 and the view stays at its top position.
                        val indexOf = activity.vids.indexOf(AppPreferences.getInstance().getSelectedVid())
                        if (indexOf != -1) {
                            activity.recyclerView.scrollToPosition(indexOf)
                        }
                    } else {
                        // Reached when no fetched vid was added and the list was already empty.
                        activity.announceVidList()
                    }
                } else {
                    activity.announceVidList()
                }
            }

            // The fixed number 7 is the format argument of the partial blackout message; value is
            // ignored.
            7 -> {
                val context = target as Context
                ToastHelper.show(
                    context,
                    AppManager.component.getNetworkConfig()
                        .getFormattedString(com.fortcollins.tv.platform.R.string.partial_blackout_media_control, 7L)
                )
            }

            8 -> {
                val service = target as EasAlertService
                // A failed alert playback clears the stored alert id, so the same alert can be
                // tried again, as a failed render does.
                EventHub.getInstance().error("TVEASAlertListener", "Could not play alert: {}", value)
                val editor = service.preferences.editor
                editor.putString("last_ean_alert_id", "")
                editor.apply()
            }

            // Marks the end of the timed task; value is ignored.
            9 -> {
                val indicator = target as LoadingIndicator
                indicator.recordEnd()
            }

            // After a failed inline injection, the anchor view is always made clickable again.
            // Only RECORDING_NOT_FOUND_ERROR also shows the deleted-recording toast.
            10 -> {
                val task = target as InlineInfoModule.InjectTask
                val e = value as Throwable
                EventHub.getInstance().error("j", "Error while injecting inline: $e")
                val module = task.module
                module.anchorView.isClickable = true
                if (e is SimpleException && e.getType() == ErrorType.RECORDING_NOT_FOUND_ERROR) {
                    ToastHelper.show(
                        module.anchorView.context,
                        AppManager.component.getNetworkConfig()
                            .getResolvedString(com.fortcollins.tv.platform.R.string.recording_deleted_text)
                    )
                }
            }

            else -> {
                // Loading is hidden whatever the visibility. The toast needs isVisible, which
                // implies the fragment is added, so context!! has a context to return there.
                val fragment = target as ScheduledEpisodesFragment
                val e = value as Throwable
                (fragment.tvController as LoadingController).hideLoading()
                if (fragment.isVisible) {
                    ToastHelper.show(
                        fragment.context!!,
                        fragment.strings.getResolvedString(com.fortcollins.tv.platform.R.string.scheduled_recordings_data_fetch_error),
                        ToastHelper.Duration.LONG
                    )
                }
                EventHub.getInstance().debug("e", "Error loading content data: " + e.message)
            }
        }
    }

    /**
     * Function entry point. Index 2 has no case, so index 2 and any index above 7 run the else
     * branch, which expects an EasAlertService target and a Throwable value.
     */
    override fun apply(value: Any): Any {
        return when (caseIndex) {
            0 -> {
                val source: ContentDataSource<*> = target as CatchupDataSource
                val response = value as SearchDetailsResponse
                EventHub.getInstance()
                    .verbose("CatchupDataSource", "Got {} hits", response.hits.size)
                // There is no next page when this page was empty or when the hits seen so far
                // reach total. For example, with pageSize 20, pageIndex 2 and 15 hits, 15 + 40 =
                // 55, so total 55 stops paging and total 60 keeps it going.
                source.hasNext = if (response.hits.isEmpty() || response.total <= response.hits.size + source.pageIndex * source.pageSize) false else true
                // Hits are emitted one at a time, so downstream operators work on each hit
                // separately.
                io.reactivex.rxjava3.core.Observable.fromIterable(response.hits)
            }

            1 -> {
                val source = target as RecommendationsDataSource
                val response = value as RecommendationsResponse
                // next_index drives paging: next_index 20 sets startIndex 20 and hasNext true,
                // while 0 or a negative value ends paging.
                source.startIndex = response.next_index
                source.hasNext = if (source.startIndex <= 0L) false else true
                val recommendations: List<Recommendation>? = response.recommendation
                val result: io.reactivex.rxjava3.core.Observable<*>
                if (CommonUtils.isEmpty(recommendations)) {
                    // A null or empty recommendation list gives an empty Observable, so no detail
                    // requests are sent.
                    result = io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE
                } else {
                    val ids = ArrayList<String>()
                    val seriesIds = ArrayList<String>()
                    val assetIds = ArrayList<String>()
                    // ids keeps every root id in response order. Each id also goes into seriesIds
                    // (refType "series", any case) or, otherwise, into assetIds.
                    for (recommendation in recommendations!!) {
                        ids.add(recommendation.metadata_root_id)
                        if ("series".equals(recommendation.refType, ignoreCase = true)) {
                            seriesIds.add(recommendation.metadata_root_id)
                            continue
                        }
                        assetIds.add(recommendation.metadata_root_id)
                    }
                    val api: GuideAPI = AppManager.component.getGuideApi()
                    // A side with no ids becomes a single empty list, so zip still gets one item
                    // from each side and emits once.
                    val seriesObservable = if (CommonUtils.isEmpty(seriesIds)) {
                        io.reactivex.rxjava3.core.Observable.just(Collections.emptyList<Any>())
                    } else {
                        hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(
                            api.getSeriesDetailsV2(null, null, CommonUtils.join(seriesIds), null, null)
                                .map(ResultMapper(0))
                        )
                    }
                    val assetObservable: io.reactivex.rxjava3.core.Observable<*>
                    if (CommonUtils.isEmpty(assetIds)) {
                        assetObservable = io.reactivex.rxjava3.core.Observable.just(Collections.emptyList<Any>())
                    } else {
                        val dynamicSortedUserRegion = AppManager.component.getProfileManager()
                            .dynamicSortedUserRegion
                        val joinedIds = CommonUtils.join(assetIds)
                        // The lineup and BTE provider ids are sent only when non-empty; otherwise
                        // null is passed for those parameters.
                        val providerIds = if (CommonUtils.isNotEmpty(getLineup())) getLineup() else null
                        var packageIds: String? = null
                        if (CommonUtils.isNotEmpty(getBteProviderIds())) {
                            packageIds = getBteProviderIds()
                        }
                        assetObservable = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(
                            api.getSharedRefDetails(dynamicSortedUserRegion, null, null, joinedIds, providerIds, packageIds, null)
                                .map(ContentDataMapper(0))
                        )
                    }
                    // zip pairs the series and asset results, and ContentListMerger combines them
                    // with the source and ids. flatMap through ResponseMapper(2) then produces the
                    // stream this branch returns.
                    result = io.reactivex.rxjava3.core.Observable.zip(seriesObservable as io.reactivex.rxjava3.core.Observable<Any>, assetObservable as io.reactivex.rxjava3.core.Observable<Any>, ContentListMerger(source, ids) as io.reactivex.rxjava3.functions.BiFunction<Any, Any, Any>).flatMap(ResponseMapper(2) as io.reactivex.rxjava3.functions.Function<Any, io.reactivex.rxjava3.core.ObservableSource<Any>>)
                }
                result
            }


            3 -> {
                val presenter = target as SeasonPresenter
                // The first season and its episodes are shown on the main thread; the loaded
                // episodes go on downstream unchanged.
                AndroidSchedulers.mainThread().scheduleDirect { InitialSeasonAction(presenter, value as EpisodeGroups).run() }
                value
            }

            // Target is the region string. Each hit with a channel has that region written onto
            // its channel object; hits without a channel are skipped, so the list can be shorter
            // than hits.
            4 -> {
                val region = target as String
                val response = value as SearchDetailsResponse
                val channels = ArrayList<ChannelData>(response.hits.size)
                for (details: SearchHitDetails in response.hits) {
                    val channel: ChannelData? = details.result.channel
                    if (channel != null) {
                        channel.region = region
                        channels.add(channel)
                    }
                }
                channels
            }

            5 -> {
                val request = value as PlayRequest
                val content = request.primaryContent
                val type = content.contentKind
                // Only episodes and segments go through fetchSeriesModel with their group key. Any
                // other content kind is wrapped unchanged in a Single; target is not used.
                if (ContentData.ContentType.EPISODE != type && ContentData.ContentType.SEGMENT != type) {
                    io.reactivex.rxjava3.core.Single.just(request)
                } else {
                    PlayableResolver.fetchSeriesModel(content.groupKey, request)
                }
            }

            // Keeps only the shared ref's assets whose program id, or else vod id, equals a ref_id
            // in target; a null target counts as empty. For example, asset A with program p1 and
            // asset B with vod v2, against refs [p1], keep only A.
            6 -> {
                val refs = target as List<*>? ?: emptyList<Any>()
                val ref = value as SharedRef
                val matchedAssets = ArrayList<SharedRefMemberAsset>()
                // With no assets or no refs, the ref's assets are left as they were, not emptied.
                if (CommonUtils.hasItems(ref.assets) && CommonUtils.hasItems(refs)) {
                    // The inner loop checks every ref, so an asset that matches two refs is added
                    // once per match.
                    for (asset in ref.assets) {
                        val iterator = refs.iterator()
                        while (iterator.hasNext()) {
                            // Each ref must be a HintedAssetRef; it is only read as an AssetRef
                            // for its ref_id.
                            val assetRef: AssetRef = iterator.next() as HintedAssetRef
                            val memberAsset: SharedRefMemberAsset.Asset = asset.asset
                            val program: ProgramData? = memberAsset.program
                            if (program == null || !program.id.equals(assetRef.ref_id)) {
                                val vod: VideoOnDemandData? = memberAsset.vod
                                if (vod == null || !vod.id.equals(assetRef.ref_id)) {
                                    continue
                                }
                            }
                            matchedAssets.add(asset)
                        }
                    }
                    ref.assets = matchedAssets
                }
                ContentDataFactory.fromSharedRef(ref)
            }

            7 -> {
                val context = target as Context
                val json = value as JsonObject?
                val tag = ContextLoader.TAG
                var config: JSONObject? = null
                // The Gson tree is written to text and parsed again with org.json. Only a
                // successful parse saves the raw text under client_config_raw_json in the private
                // saved_client_config preferences.
                if (json != null) {
                    val raw = Gson().toJson(json)
                    try {
                        val parsed = JSONObject(raw)
                        context.getSharedPreferences("saved_client_config", Context.MODE_PRIVATE).edit()
                            .putString("client_config_raw_json", raw).apply()
                        EventHub.getInstance()
                            .info(tag, "Client config loaded and converted to JSON.")
                        config = parsed
                    } catch (e: JSONException) {
                        EventHub.getInstance()
                            .error(tag, "Error parsing remote Client Config, error: {}", e.toString())
                    }
                }
                config!!
            }

            else -> {
                // Clears the stored alert id, as the alert-play failure in accept does. It then
                // returns an empty Completable, so a failed render ends the stream by completing
                // instead of erroring.
                val listener = target as EasAlertService
                val e = value as Throwable
                EventHub.getInstance().error("TVEASAlertListener", "Could not render alert: {}", e)
                val editor = listener.preferences.editor
                editor.putString("last_ean_alert_id", "")
                editor.apply()
                io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE
            }
        }
    }

    /** Accepted terms are stored; saveAgreement then clears the listener and finishes the step it was registered for. */
    override fun onAccepted() = app.legal.TermsOfServiceManager().saveAgreement()


    /**
     * Starts the recognizer only when the leanback search fragment exists and is added; the result
     * comes back with request code 16.
     */
    override fun recognizeSpeech() {
        val fragment = target as SearchFragment
        EventHub.getInstance().debug("SearchFragment", "recognizeSpeech()")
        try {
            val speechFragment: Fragment? = fragment.leanbackSearchFragment
            if (speechFragment != null && speechFragment.isAdded) {
                val searchSupportFragment: androidx.leanback.app.SearchSupportFragment? = fragment.leanbackSearchFragment
                fragment.startActivityForResult(searchSupportFragment!!.recognizerIntent, 16)
            }
        } catch (e: ActivityNotFoundException) {
            Log.w("SearchFragment", "Cannot find activity for speech recognizer : {}", e)
        } catch (e: IllegalStateException) {
            Log.w("SearchFragment", "SearchFragment might be detached before start recognizerIntent : {}", e)
        }
    }

    /**
     * On status 200, builds seek.items from the thumbnail manifest, requests the images and
     * reports ready. Any other status schedules a retry until three minutes after startTime, then
     * reports ready with interval 0.
     */
    override fun onResponse(response: NetworkResponse, json: JSONObject?) {
        val seek = target as CatchupSeek
        val now: Long = TimeUtils.currentTimeMillis()
        val status = response.statusCode
        var index = 0
        if (status == 200) {
            if (json != null) {
                try {
                    val array = json.get("thumbnails") as JSONArray
                    val thumbnails = seek.items
                    // The extension runs from the first dot of the first file name to its end:
                    // "thumb.jpg" gives ".jpg", while "a.b.jpg" gives ".b.jpg".
                    val firstFile = array.getJSONObject(0).getString("file")
                    val extension = firstFile.substring(firstFile.indexOf("."), firstFile.length)
                    val isVod = "vod".equals(seek.mediaClass, ignoreCase = true)
                    val duration = seek.chunkMillis
                    // vod and catchup (any case) and recordings (exact case) list every thumbnail
                    // as given, and live builds its own list. Any other class adds no items but
                    // still requests images and reports ready.
                    if (!isVod && !"catchup".equals(seek.mediaClass, ignoreCase = true) && "recordings" != seek.mediaClass) {
                        if ("live".equals(seek.mediaClass, ignoreCase = true)) {
                            seek.totalSize = duration
                            val secondTime = Integer.parseInt(array.getJSONObject(1).getString("time"))
                            val firstTime = Integer.parseInt(array.getJSONObject(0).getString("time"))
                            if (secondTime > firstTime) {
                                // The interval in seconds between the first two live entries; if
                                // the times are equal or falling, the existing itemsPerPage is
                                // kept.
                                seek.itemsPerPage = secondTime - firstTime
                            }
                            // startTime is in milliseconds and entry times are in seconds, e.g.
                            // 90,000 ms gives startSeconds 90.
                            val startSeconds = java.lang.Long.valueOf(seek.startTime / 1000L).toInt()
                            // Live thumbnails are generated from the first entry at or after the start time.
                            while (index < array.length()) {
                                var time = Integer.parseInt(array.getJSONObject(index).getString("time"))
                                if (time >= startSeconds) {
                                    // Items run from the matching entry to the end of the chunk.
                                    // For example, time 600 with chunkMillis 120000 and
                                    // itemsPerPage 10 gives endTime 720 and items at 600, 610 …
                                    // 720, 13 in all.
                                    val endTime = duration / 1000 + time
                                    while (time <= endTime) {
                                        thumbnails.add(SeekItem(time, (time / 6).toString() + extension))
                                        time += seek.itemsPerPage
                                    }
                                    break
                                }
                                index++
                            }
                        }
                    } else {
                        for (i in 0 until array.length()) {
                            val item = array.getJSONObject(i)
                            thumbnails.add(SeekItem(Integer.parseInt(item.getString("time")), item.getString("file")))
                        }
                        // The interval is taken from the first two thumbnails; a list of one
                        // compares the first with itself and keeps the current interval.
                        val secondTime = (thumbnails.getOrElse(1) { thumbnails[0] } as SeekItem).time
                        val firstTime = (thumbnails[0] as SeekItem).time
                        if (secondTime > firstTime) {
                            seek.itemsPerPage = secondTime - firstTime
                        }
                        if ("vod".equals(seek.mediaClass, ignoreCase = true)) {
                            // For vod, the total is the last thumbnail's time (times 0, 10 … 3590
                            // give 3590); catchup and recordings use chunkMillis.
                            seek.totalSize = (thumbnails[thumbnails.size - 1] as SeekItem).time
                        } else {
                            seek.totalSize = duration
                        }
                    }
                    // A JSONException skips the image request, but the listener below is still
                    // told the data is ready.
                    seek.requestSeekImages(Dispatcher.getCutoffMillis())
                } catch (e: JSONException) {
                    Log.e("d", "Failed to buildAndRequestVSData() with exception " + e.message)
                }
            }
            // On 200, the listener is called even when json was null or parsing failed, with
            // whatever itemsPerPage the seek holds.
            val listener = seek.progressListener
            if (listener != null) {
                listener.onReady(response, seek.itemsPerPage, true)
            }
        } else if (now - seek.startTime <= 180000L) {
            // Retry within the first three minutes, 30 seconds apart.
            val subscription = seek.subscription
            if (subscription != null) {
                subscription.unsubscribe()
                seek.subscription = null
            }
            val unit = TimeUnit.SECONDS
            val scheduler: rx.Scheduler = Schedulers.computation()
            // CatchupStarter runs after 30 seconds. onErrorComplete turns a timer error into
            // completion, so the retry still runs.
            seek.subscription = rx.Completable.timer(30L, unit, scheduler).onErrorComplete().doOnCompleted(CatchupStarter(seek)).subscribe()
        } else {
            // For example, a startTime 200,000 ms ago exceeds 180,000, so no further retry is
            // made.
            seek.progressListener.onReady(response, 0, true)
        }
    }

    /**
     * Uses equals between the list's elements and the item's ref_id, so target must hold ref ids,
     * not RecentsData objects.
     */
    fun containsRecent(item: Any?): Boolean {
        return (target as List<*>).contains((item as RecentsData).ref_id)
    }

    override fun subscribe(emitter: io.reactivex.rxjava3.core.CompletableEmitter) {
        val lookup = target as EchoIpChecker
        val host = AppManager.component.getClientConfig().getString("what_is_my_ip_api_host")
        val client = OkHttpClient()
        val builder = client.newBuilder()
        val interceptor = LoggingHeadersInterceptor()
        builder.interceptors().add(interceptor)
        val httpClient = builder.build()
        val retrofitBuilder = Retrofit.Builder().baseUrl("https://$host")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        val ipApi = retrofitBuilder.addMobiCallAdapterFactories().client(httpClient).build()
            .create(WhatIsMyIPAPI::class.java)
        val carrierProductVersion = AppManager.component.restSettingsProvider.get().carrierProductVersion
        val single: io.reactivex.rxjava3.core.Single<*>? = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Single(ipApi.getEchoIp(carrierProductVersion))
        val observer: ConsumerSingleObserver<*>?
        if (single != null) {
            // The request runs on the io scheduler and results arrive on the main thread.
            // IpResponseConsumer receives the lookup and the emitter, and errors go to
            // IpErrorConsumer, which holds the same emitter.
            val scheduled = single.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            val onResult = IpResponseConsumer<Any?>(lookup, emitter)
            val onError = IpErrorConsumer<Any?>(emitter)
            observer = ConsumerSingleObserver<Any>(onResult, onError)
            scheduled.subscribe(observer)
        } else {
            observer = null
        }
        // Registered after the subscribe call, so the canceller gets the observer that was
        // actually subscribed, or null when there was no Single.
        emitter.setCancellable(DisposableCanceller(observer))
    }


    /**
     * Passes the dialog's error type to ForegroundRestoreLoggedInStateTask.handleRestoreError for
     * the task held in target.
     */
    override fun onError(type: ErrorType) {
        ForegroundRestoreLoggedInStateTask.handleRestoreError(target as ForegroundRestoreLoggedInStateTask, type)
    }


    /**
     * Called when the location settings check passes. Target is an RxJava 1 SingleSubscriber,
     * which receives TRUE; the result object is ignored.
     */
    override fun onSuccess(result: Any?) {
        val emitter = target as rx.SingleSubscriber<Boolean>
        EventHub.getInstance().debug("LocationChecker", "All location settings are satisfied")
        emitter.onSuccess(java.lang.Boolean.TRUE)
    }

    /** Merges the season-source and recording-source episodes of a combined season source. */
    override fun call(first: EpisodeGroups, second: EpisodeGroups): EpisodeGroups =
        CombinedSeasonSource.mergeSeasonResults(target as CombinedSeasonSource, first, second)

    /**
     * The view is focusable in touch mode only while touch exploration is on, and loses this as
     * soon as exploration turns off.
     */
    override fun onTouchExplorationStateChanged(enabled: Boolean) {
        val view: View = target as View
        view.isFocusableInTouchMode = enabled
    }
}
