/*
 * Turns a reference id and a ref type (recording, program, vod, shared_ref, channel, series;
 * matched case-insensitively) into a Single of ContentData. Caller-supplied source data is
 * returned unchanged when it already carries the payload that type needs. Otherwise the data is
 * loaded from the recording manager, the EPG repository, on-demand inventory, the guide API's
 * shared-ref details or the series model. The fallback variant resolves a shared ref first and
 * drops back to the requested id and type on error. Catch-up and time-window helpers derive second
 * counts from client config and EPG retention.
 */
package com.symerex.client.connect.core.util;

import app.aggregator.TileResponseMapper;
import app.connect.component.ConnectComponentImpl;
import app.connect.search.RecordingSeriesTransform;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.CallbackDispatcher;
import com.symerex.client.connect.core.DispatchingListener;
import com.symerex.client.connect.core.ServiceAccessor;
import com.symerex.client.connect.core.datasources.ActionHandler;
import com.symerex.client.connect.core.datasources.CallbackHandler;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.epg.EpgConfig;
import com.symerex.client.connect.core.epg.EpgUtils;
import com.symerex.client.connect.core.models.SeriesInfoModel;
import com.symerex.client.connect.core.ondemand.OnDemandRepository;
import com.symerex.client.connect.core.ott.OttContentUtilsKt;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;
import query.QueryOperation;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.internal.operators.single.SingleZipArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public final class ContentRefResolver {

    /**
     * Short form with no extra lineup and no non-subscribed indicator filter.
     */
    public static Single<ContentData> resolveContent(ContentData sourceData, String refId, String refType) {
        return resolveContentRef(refId, refType, sourceData, false, null);
    }

    public static Single<ContentData> resolveContentRef(String refId, String refType, ContentData sourceContentData, boolean appendExtraLineup, Boolean showNsiData) {
        // Bad input yields an error Single rather than a thrown exception, so callers see it
        // through onError.
        if (StringUtils.isEmpty(refId) || StringUtils.isEmpty(refType)) {
            return Single.error(new IllegalArgumentException("Empty refId or refType"));
        }
        // Source data of another ref type can't be reused.
        if (sourceContentData != null && !refType.equalsIgnoreCase(sourceContentData.refType)) {
            sourceContentData = null;
        }
        if ("recording".equalsIgnoreCase(refType)) {
            // Recordings are looked up locally first. Only a known recording leads to loading its
            // program's recording state by program_id, which ActionHandler(7) then maps.
            Recording recording = RecordingManager.getRecording(refId);

            if (recording != null) {
                Single programState = RecordingManager.loadProgramRecordingState(recording.program_id);
                return new io.reactivex.rxjava3.internal.operators.single.SingleMap<>(programState, new ActionHandler(7));
            } else {
                return Single.error(new SimpleException(ErrorType.RECORDING_NOT_FOUND_ERROR, "Failed to find recording with id = " + refId));
            }
        } else if ("program".equalsIgnoreCase(refType)) {
            // Source data counts as resolved for a program only if it already holds programData.
            if (sourceContentData != null && sourceContentData.programData != null) {
                return Single.just(sourceContentData);
            }
            if (refId.startsWith("_tba_")) {
                if (refId.startsWith("_tba_")) {
                    String platform = "";
                    // The whole "_tba_" marker is removed and the rest is split on "_". For
                    // example, "_tba_100_200_web" gives ["100","200","web"], so createTbaProgram
                    // gets 100, 200 and platform "web". "_tba_100_200" gives an empty platform.
                    String[] strings = refId.replace("_tba_", "").split("_");
                    if (strings.length > 2) {
                        platform = strings[2];
                    }
                    if (strings.length > 1) {
                        return Single.just(ContentDataFactory.fromProgram(EpgUtils.createTbaProgram(Long.valueOf(strings[0]), Long.valueOf(strings[1]), platform)));
                    }
                }
                // Unlike the other branches, this throws synchronously to the caller instead of
                // returning an error Single. It is reached when fewer than two parts follow the
                // marker. Non-numeric parts throw NumberFormatException from Long.valueOf.
                throw new IllegalArgumentException("Id is not a valid TBA id");
            }
            // Loads the program from the EPG repository and maps it through CallbackHandler(11).
            // Any load error is handed to TileResponseMapper together with refId.
            return new io.reactivex.rxjava3.internal.operators.single.SingleMap<>(AppManager.mainController.getEpgRepository().loadProgram(refId),
                    new CallbackHandler(11))
                    .onErrorResumeNext((io.reactivex.rxjava3.functions.Function) new TileResponseMapper(refId, 5));

        } else if ("vod".equalsIgnoreCase(refType)) {
            if (sourceContentData != null && sourceContentData.vodData != null) {
                return Single.just(sourceContentData);
            }
            OnDemandRepository onDemandManager = AppManager.mainController.getOnDemandManager();
            Observable onSubscribe;
            if (StringUtils.isEmpty(refId)) {
                onSubscribe = Observable.error(new Throwable("Inventory ID is empty!"));
            } else {
                // Inventory is queried with a one-element id list built from refId.
                ArrayList<String> inventoryIds = new ArrayList<>(1);
                inventoryIds.add(refId);
                onSubscribe = onDemandManager.fetchInventory(new QueryOperation(inventoryIds));
            }

            // singleOrError turns an inventory stream that emits no item, or more than one, into
            // an error.
            return new io.reactivex.rxjava3.internal.operators.observable.ObservableMap<>(onSubscribe,
                    new DispatchingListener(refId, refType))
                    .singleOrError();
        } else if ("shared_ref".equalsIgnoreCase(refType)) {
            // Cached shared_ref data is reused only when it has children and is not a
            // SHARED_REF_SEARCH_HIT. A search hit always triggers a fresh fetch.
            if (sourceContentData != null && StringUtils.hasItems(sourceContentData.getChildren()) && sourceContentData.dataType != ContentData.Type.SHARED_REF_SEARCH_HIT) {
                return Single.just(sourceContentData);
            } else {
                // Hinted asset refs come from the source data and are null when there is none;
                // they are passed into the final mapping step.
                List hintedAssetRefs = sourceContentData != null ? sourceContentData.getHintedAssetRefs() : null;
                // Pipeline: shared-ref details for the current DMA, then
                // RecordingSeriesTransform(2, refId, refType), then CallbackDispatcher with the
                // hinted refs, and finally a single result.
                return new io.reactivex.rxjava3.internal.operators.observable.ObservableMap<>(
                        new io.reactivex.rxjava3.internal.operators.observable.ObservableMap<>(
                                fetchSharedRefDetails(refId, ((ConnectComponentImpl) AppManager.appDependencies).getEpgDmaManager().getDma(), showNsiData, appendExtraLineup),
                                new RecordingSeriesTransform(2, refId, refType)),
                        new CallbackDispatcher(hintedAssetRefs, 6))
                        .singleOrError();
            }
        } else if ("channel".equalsIgnoreCase(refType)) {
            Single<ContentData> single;
            // Reuse requires an exact, case-sensitive match between the source's contentId and
            // refId.
            if (sourceContentData != null && sourceContentData.contentId.equals(refId)) {
                single = Single.just(sourceContentData);
            } else {
                // The channel is looked up synchronously in the EPG repository. No network call is
                // made on this branch.
                EpgChannel channel = AppManager.mainController.getEpgRepository().getChannelById(refId);

                if (channel != null) {
                    single = Single.just(ContentDataFactory.fromChannel(channel));
                } else {
                    single = Single.error(new IllegalArgumentException("No channel found for channel: " + refId));
                }
            }
            return single;
        } else if ("series".equalsIgnoreCase(refType)) {
            return SeriesInfoModel.fetchSeriesById(refId);
        }
        // Unknown ref types become an error Single rather than an exception.
        return Single.error(new IllegalArgumentException("Unsupported ref type = " + refType));
    }

    public static Single<ContentData> resolveContentRefWithFallback(String refId, String refType, String fallbackRefId, ContentData sourceContentData, boolean appendExtraLineup) {
        Single<ContentData> networkSingle;
        // With a fallback id the lookup goes through the shared ref; if that fails, the requested
        // id and type are resolved instead. A shared_ref request ignores the fallback.
        if (StringUtils.isNotEmpty(fallbackRefId) && !"shared_ref".equalsIgnoreCase(refType)) {
            // The non-subscribed indicator filter is always null on this path. appendExtraLineup
            // is passed to both the shared-ref attempt and the fallback.
            networkSingle = resolveContentRef(fallbackRefId, "shared_ref", sourceContentData, appendExtraLineup, null)
                    .onErrorResumeNext(new ContentDataLoader(sourceContentData, refId, refType));
        } else {
            networkSingle = resolveContentRef(refId, refType, sourceContentData, appendExtraLineup, null);
        }
        return networkSingle;
    }

    /**
     * Two guide API shapes are selected by isUsingV5Api. The V5 call takes two extra null
     * arguments plus the non-subscribed indicator filter; the older call has no filter. The lineup
     * is the extended lineup when appendExtraLineup is set, otherwise the plain lineup or null
     * when that is empty. Provider ids are likewise null when empty. The result is converted to an
     * RxJava 3 Observable.
     */
    public static io.reactivex.rxjava3.core.Observable fetchSharedRefDetails(String sharedRefId, String dma, Boolean nonSubscribedIndicatorFilter, boolean appendExtraLineup) {
        return ClientUtils.isUsingV5Api() ? hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(AppManager.component.getGuideApi()
                .getSharedRefDetails(dma, sharedRefId, null, null,
                        appendExtraLineup ? OttContentUtilsKt.getLineupWithAdditional() : StringUtils.isNotEmpty(OttContentUtilsKt.getLineup()) ? OttContentUtilsKt.getLineup() : null,
                        StringUtils.isNotEmpty(OttContentUtilsKt.getBteProviderIds()) ? OttContentUtilsKt.getBteProviderIds() : null,
                        nonSubscribedIndicatorFilter)) :
                hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(AppManager.component.getGuideApi()
                        .getSharedRefDetails(dma, sharedRefId,
                                appendExtraLineup ? OttContentUtilsKt.getLineupWithAdditional() : StringUtils.isNotEmpty(OttContentUtilsKt.getLineup()) ? OttContentUtilsKt.getLineup() : null,
                                StringUtils.isNotEmpty(OttContentUtilsKt.getBteProviderIds()) ? OttContentUtilsKt.getBteProviderIds() : null));
    }

    /**
     * Catch-up window in seconds: past_data_days times 86400, so 7 days gives 604800. If the
     * config entry is missing or unreadable, the JSONException falls back to the EPG retention
     * seconds.
     */
    public static long getCatchupWindowSeconds() {
        long catchupWindow;
        try {
            catchupWindow = ServiceAccessor.getClientConfig().getJsonObject("catchup_config")
                    .getInt("past_data_days") * 86400;
        } catch (JSONException e) {
            catchupWindow = EpgConfig.getInstance().retentionSeconds;
        }
        return catchupWindow;
    }

    /**
     * Uses the current DMA with no NSI filter and no extra lineup.
     */
    public static io.reactivex.rxjava3.core.Observable fetchSharedRef(String sharedRefId) {
        return fetchSharedRefDetails(sharedRefId, ((ConnectComponentImpl) AppManager.appDependencies).getEpgDmaManager().getDma(), null, false);
    }

    /**
     * The end point comes from one of two choices. With ensurePast, the current time is aligned by
     * alignToInterval(5, now). Otherwise it is rounded down to a multiple of 100 and advanced by
     * 100, so now=1234567 gives 1234600. The window starts retentionSeconds before that point:
     * with 3600 retention this is ClientTimeWindow(1231000, 3600).
     */
    public static ClientTimeWindow buildTimeWindow(boolean ensurePast) {
        long retentionSeconds = EpgConfig.getInstance().retentionSeconds;
        long now = TimeUtils.getCurrentTime();
        long startTime;
        if (ensurePast) {
            startTime = TimeUtils.alignToInterval(5, now);
        } else {
            startTime = now - (now % 100L) + 100L;
        }
        return new ClientTimeWindow(startTime - retentionSeconds, retentionSeconds);
    }

}
