/*
 * Turns a requested ContentData into the content to play, as RxJava 1 Singles, and checks whether
 * that content can be played. resolveTarget routes on the content type's ordinal to
 * channel-program, series, recording, shared-ref or generic lookups, and several of these feed
 * their result back into resolveTarget through mapper classes. resolveRecording loads a program's
 * recording state. verifyPlayable applies the playability rules in order and throws a
 * PlaybackResolverException with a numeric code at the first one that fails. RxJava 3 sources from
 * other services are converted with RxJavaInterop.
 */
package app.playback;

import epg.LocationMapper;

import androidx.appcompat.widget.j_2;

import com.google.gson.Gson;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ServiceAccessor;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataUtils;
import com.symerex.client.connect.core.datasources.ContentMapper;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.connect.core.epg.EpgUtils;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.PlaybackEligibility;
import com.symerex.client.connect.core.media.playflow.PlaybackResolverException;
import com.symerex.client.connect.core.models.SeriesInfoModel;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.ContentRefResolver;

import io.reactivex.rxjava3.internal.operators.single.SingleSubscribeOn;
import io.reactivex.rxjava3.internal.operators.single.SingleMap;

import app.connect.component.ConnectComponentImpl;

import rx.Single;
import rx.schedulers.Schedulers;

public final class PlaybackContentResolver {
    public static final int DEFAULT_TYPE;

    static {
        DEFAULT_TYPE = 0;
    }

    /**
     * Only PROGRAM and INDIVIDUAL_RECORDING content yield a program id here; any other type
     * returns an error Single with code 1 and loads nothing. The loaded state passes through
     * RecordingStatusFilter type 1, which rejects an empty result or one without a recording, and
     * then RecordingMapper type 0, which runs a blackout check for the recording's channel. The
     * whole chain subscribes on the io scheduler.
     */
    public static Single<ContentData> resolveRecording(ContentData contentData) {
        String programId;
        ContentData.Type type = ContentData.Type.PROGRAM;
        ContentData.Type dataType = contentData.dataType;
        if (type == dataType) {
            programId = contentData.programData.id;
        } else if (ContentData.Type.INDIVIDUAL_RECORDING == dataType) {
            programId = contentData.recording.program_id;
        } else {
            programId = "";
            return Single.error(new PlaybackResolverException(1, contentData));
        }
        RecordingManager.INSTANCE.getClass();
        return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(RecordingManager.loadProgramRecordingState(programId)).map(new RecordingStatusFilter(1, contentData)).flatMap(new RecordingMapper(0)).subscribeOn(Schedulers.io());
    }

    /**
     * Routing by ordinal: 2 loads channel programs, 5 loads a series, 6 delegates to
     * resolveRecording, 8 and 9 resolve a shared ref, and every other ordinal takes the
     * out-of-home recording path or the blackout check. Where the mappers shown here call back
     * into resolveTarget, they always pass allowCatchup as false.
     */
    public static Single<ContentData> resolveTarget(ContentData contentData, boolean allowCatchup) {
        EventHub.getInstance().debug("h", "Resolving target content for: " + contentData);
        int iOrdinal = contentData.dataType.ordinal();
        if (iOrdinal != 2) {
            if (iOrdinal != 5) {
                if (iOrdinal != 6) {
                    if (iOrdinal != 8 && iOrdinal != 9) {
                        // Recording-based resolution applies only to out-of-home users whose
                        // content passes the outOfHomeWithRecordings check and lacks either
                        // catchup playback or start-over. Other content has its blackout check
                        // result mapped by LocationMapper type 2.
                        if (ClientUtils.isUserOutOfHome() && PlaybackEligibility.outOfHomeWithRecordings.canPlayContent(contentData) && (!contentData.isCatchupPlayable() || !contentData.isStartoverEnabled())) {
                            RecordingUtils.INSTANCE.getClass();
                            return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(RecordingUtils.resolveContentData(contentData)).flatMap(new ContentDataMapper(1));
                        }
                        return ContentDataUtils.isBlackedOut(contentData).map(new LocationMapper(contentData, 2));
                    }
                    String contentId = contentData.contentId;
                    // allowCatchup chooses whether the original content is passed along when the shared ref
                    // is resolved.
                    io.reactivex.rxjava3.core.Single subscribeOn = (allowCatchup ? ContentRefResolver.resolveContent(contentData, contentId, "shared_ref") : ContentRefResolver.resolveContent(null, contentId, "shared_ref"))
                            .subscribeOn(hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Scheduler(Schedulers.io()));
                    // The shared-ref lookup runs on the io scheduler. Its result is mapped by
                    // ContentMapper type 6 and then resolved again through ResolverMapper type 0.
                    ContentMapper contentMapper = new ContentMapper(6);
                    return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(new SingleMap<>(subscribeOn, contentMapper)).flatMap(new ResolverMapper(0));
                }
                return resolveRecording(contentData);
            }
            // The series model is keyed by the content id and the profile manager's sorted user
            // region. If fetching the series' episodes fails, EpisodeCallbacks type 0 logs the
            // failure and LatestEpisodeFetcher makes a second attempt. Whichever result arrives is
            // mapped by ContentDataMapper type 2.
            SeriesInfoModel seriesInfoModel = new SeriesInfoModel(contentData.contentId, ((ConnectComponentImpl) AppManager.appDependencies).getProfileManager().getSortedUserRegion());
            return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(seriesInfoModel.fetchEpisodesForSeries(false)).doOnError(new EpisodeCallbacks(0)).onErrorResumeNext(Single.fromCallable(new LatestEpisodeFetcher(seriesInfoModel, contentData))).flatMap(new ContentDataMapper(2)).subscribeOn(Schedulers.io());
        }
        // PlaybackErrorMapper type 0 resolves again the program held by a non-null ProgramKey; a
        // null key emits the original content unchanged.
        return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(EpgUtils.loadChannelPrograms(contentData.contentId)).flatMap(new PlaybackErrorMapper(0, contentData));
    }

    /**
     * Checks run in a fixed order and the first failure throws. For example, null or future
     * content gets code 1 even if later checks would also fail. Content that passes every check is
     * emitted as is, except catchup content, which is replaced by a catchup recording lookup.
     * Called inside an Rx operator function such as PlayableVerifier's, each throw becomes an
     * error of that stream.
     */
    public static Single<ContentData> verifyPlayable(ContentData contentData, boolean ignoreCatchup) {
        EventHub.getInstance().debug("h", "Verifying if desired content is playable: " + contentData);
        if (contentData == null || contentData.isFuture()) {
            EventHub.getInstance().debug("h", "No playable content for content = " + contentData);
            throw new PlaybackResolverException(1, contentData);
        }
        EventHub.getInstance().verbose("PLAYBACKSEQUENCE", "Asset available check");
        // A recording whose status is "error" fails with code 5 before the duration check below is
        // reached.
        if (contentData.isRecording() && contentData.recording.recording_status.equals("error")) {
            EventHub.getInstance().debug("NET003DEBUG", "recording_status is RECORDING_ERROR: {}", new Gson().toJson(contentData.recording));
            throw new PlaybackResolverException(5, contentData);
        }
        if (ContentData.Type.INDIVIDUAL_RECORDING == contentData.dataType) {
            RecordingUtils.INSTANCE.getClass();
            // An individual recording fails with code 4 when its recorded duration is below the
            // configured recording_delay_sec value and its status is not "completed". A completed
            // recording passes this check whatever its length.
            int recordingDelaySec = ServiceAccessor.getClientConfig().getInt("recording_delay_sec");
            if (RecordingUtils.getRecordedDurationMillis(contentData.recording) < recordingDelaySec && !contentData.recording.recording_status.equals("completed")) {
                throw new PlaybackResolverException(4, contentData);
            }
        }
        if (contentData.isCatchupWindowOnly()) {
            EventHub.getInstance().debug("h", "PROGRAM_NO_LONGER_AIRING = " + contentData);
            EventHub.getInstance().debug("NET003DEBUG", "PlaybackContentResolver, past program without catchup");
            throw new PlaybackResolverException(3, contentData);
        }
        // Start-over content counts here only when ignoreCatchup is true. When
        // ClientUtils.isDeviceSupported() returns false, the catchup recording is fetched on io
        // and checked by RecordingStatusFilter type 0; when it returns true, code 8 is thrown.
        if (contentData.isCatchupPlayable() || (contentData.isStartoverEnabled() && ignoreCatchup)) {
            if (!ClientUtils.isDeviceSupported()) {
                RecordingUtils recordingUtils = RecordingUtils.INSTANCE;
                String contentId = contentData.contentId;
                recordingUtils.getClass();
                return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(RecordingUtils.fetchCatchupRecording(contentId)).subscribeOn(Schedulers.io()).map(new RecordingStatusFilter(0, contentData));
            }
            EventHub.getInstance().debug("NET003DEBUG", "Could not acquire valid catchup, disaster recovery is active!");
            throw new PlaybackResolverException(8, contentData);
        }
        return rx.Single.just(contentData);
    }
}
