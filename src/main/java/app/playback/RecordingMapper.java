/*
 * Func1 with three behaviours chosen by type. Type 0 takes an Optional holding recorded
 * ContentData, checks the recording's channel for blackout, and maps the Boolean result together
 * with the Optional through LocationChainFunc. Type 1 classifies content into a postroll type
 * wrapped in PostrollContentModel.TypedContent. Any other type hands a Throwable to
 * MobiErrorException.handleCompletableError.
 */
package app.playback;

import androidx.appcompat.widget.j_2;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.location.LocationChainFunc;
import com.symerex.client.connect.core.media.blackout.BlackoutRangeRequester;
import com.symerex.client.connect.core.models.PostrollContentModel;
import com.symerex.client.connect.core.ott.OttContentUtilsKt;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.Optional;
import com.symerex.client.rest.MobiErrorException;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.util.StringUtils;

import rx.functions.Func1;
import rx.Single;

public final class RecordingMapper implements Func1 {
    public final int type;

    public RecordingMapper(int type) {
        this.type = type;
    }

    @Override
    public final Object call(Object obj) {
        int postrollType;
        Single blackoutCheck;
        switch (this.type) {
            case 0:
                // The Optional is cast to Some without a check. In resolveRecording,
                // RecordingStatusFilter type 1 runs before this and has already thrown for None or
                // a missing recording.
                Optional optional = (Optional) obj;
                ContentData contentData = (ContentData) ((Optional.Some) optional).value;
                Recording recording = contentData.recording;
                EpgChannel epgChannel = AppManager.mainController.getEpgRepository().getChannelById(recording.channel_id);
                // The blackout window runs from the recording start to its end time, extended by
                // post_roll_duration when that string is numeric. For example, end_time 1000 with
                // post_roll_duration "30" gives 1030, while a non-numeric value leaves 1000.
                // Channels without blackout skip the request and emit FALSE.
                if (ClientUtils.isBlackoutEnabled(epgChannel)) {
                    long endTime = recording.end_time;
                    blackoutCheck = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(new BlackoutRangeRequester().checkBlackout(epgChannel, recording.recording_start_time, StringUtils.isNumeric(recording.post_roll_duration) ? endTime + Integer.parseInt(recording.post_roll_duration) : endTime));
                } else {
                    blackoutCheck = rx.Single.just(Boolean.FALSE);
                }
                return blackoutCheck.map(new LocationChainFunc(optional, 1));
            case 1:
                ContentData contentData2 = (ContentData) obj;
                // Order matters: isBte2Provider or linear-media content gets -1 before the vod
                // test, so it is never typed 1 even with refType vod. Recordings get 2 when
                // completed, 5 when ongoing and -1 otherwise. Remaining content gets 3 when
                // catchup-playable, 4 when it is a PROGRAM airing now, else -1. ResolverMapper
                // type 1 is false only for -1.
                if (OttContentUtilsKt.isBte2Provider(contentData2.key) || OttContentUtilsKt.hasLinearMedia(contentData2)) {
                    postrollType = -1;
                } else if ("vod".equalsIgnoreCase(contentData2.refType)) {
                    postrollType = 1;
                } else if (contentData2.isRecording()) {
                    RecordingUtils.INSTANCE.getClass();
                    postrollType = RecordingUtils.isContentCompleted(contentData2) ? 2 : RecordingUtils.isContentOngoing(contentData2) ? 5 : -1;
                } else if (contentData2.isCatchupPlayable()) {
                    postrollType = 3;
                } else {
                    postrollType = (contentData2.dataType == ContentData.Type.PROGRAM && contentData2.isAiringNow()) ? 4 : -1;
                }
                return new PostrollContentModel.TypedContent(postrollType, contentData2);
            default:
                return MobiErrorException.handleCompletableError((Throwable) obj);
        }
    }
}
