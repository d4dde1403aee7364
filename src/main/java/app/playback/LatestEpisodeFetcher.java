/*
 * Builds a fallback Single for a series when called. It fetches the series' episodes with both
 * flags false, and any failure becomes a PlaybackResolverException from PlaybackErrorMapper type
 * 1. PlaybackContentResolver wraps it in Single.fromCallable inside onErrorResumeNext, so this
 * request is built only after the first episode lookup has failed.
 */
package app.playback;

import androidx.appcompat.widget.j_2;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.models.SeriesInfoModel;

import java.util.concurrent.Callable;
import rx.Single;

public final class LatestEpisodeFetcher implements Callable {
    public final ContentData content;
    public final SeriesInfoModel source;

    public LatestEpisodeFetcher(SeriesInfoModel seriesInfoModel, ContentData contentData) {
        this.source = seriesInfoModel;
        this.content = contentData;
    }

    @Override
    public final Object call() {
        EventHub.getInstance().debug("h", "Fetching latest available episode.");
        SeriesInfoModel seriesInfoModel = this.source;
        // The fetch returns an RxJava 3 source, which is converted to an RxJava 1 Single so the v1
        // error-resume operator below can be applied.
        Single episodes = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(SeriesInfoModel.fetchEpisodes(seriesInfoModel.seriesId, seriesInfoModel.profileId, false, false));
        // Any failure of the episode request is reported as missing content.
        PlaybackErrorMapper errorMapper = new PlaybackErrorMapper(1, this.content);
        return episodes.onErrorResumeNext(errorMapper);
    }
}
