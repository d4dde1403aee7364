/*
 * Picks and loads the info model for a piece of content, returning a Single that emits it once its
 * data has loaded on the io scheduler. Content with dataType ordinal 2 is first fetched by id and
 * then routed back through InfoLoaderFunc mode 0. Ordinals 5 and 7 go through a series recording
 * and EpisodeInfoCallable. All other data types get an episode or movie model chosen by content
 * kind.
 */
package app.callback;

import app.tasks3.ContentClickContext;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgUtils;
import com.symerex.client.connect.core.models.EpisodeInfoModel;
import com.symerex.client.connect.core.models.MovieInfoModel;
import com.symerex.client.connect.core.models.SeriesRecordingModel;

import infomodels.InfoModel;
import rx.Single;
import rx.schedulers.Schedulers;

public final class InfoModelLoader {
    public static Single<PlaybackSource> createInfoObservable(ContentData contentData, ContentClickContext contentClickContext) {
        // A null click context yields a null provider network.
        String providerNetwork = contentClickContext != null ? (String) contentClickContext.providerNetwork : null;
        int ordinal = contentData.dataType.ordinal();
        if (ordinal != 2) {
            // Data type ordinals 5 and 7 load a series recording, named with the provider network,
            // and then defer to EpisodeInfoCallable.
            if (ordinal != 5 && ordinal != 7) {
                int kindOrdinal = contentData.contentKind.ordinal();
                InfoModel infoModel;
                // Kind ordinals 0 and 2 get an episode model, and 1, 3 and 4 get a movie model.
                // Any other kind makes this method return null, which callers check before
                // subscribing.
                if (kindOrdinal == 0 || kindOrdinal == 2) {
                    EpisodeInfoModel.Builder builder = new EpisodeInfoModel.Builder(contentData);
                    builder.setClickContext(contentClickContext);
                    infoModel = new EpisodeInfoModel(builder);
                } else if (kindOrdinal == 1 || kindOrdinal == 3 || kindOrdinal == 4) {
                    MovieInfoModel.Builder builder = new MovieInfoModel.Builder(contentData);
                    builder.setClickContext(contentClickContext);
                    infoModel = new MovieInfoModel(builder);
                } else {
                    infoModel = null;
                }
                if (infoModel == null) {
                    return null;
                }
                // Loading runs on io, and the model itself is emitted only after its load
                // completes.
                return infoModel.load().subscribeOn(Schedulers.io()).andThen(rx.Single.just((PlaybackSource) infoModel));
            }
            SeriesRecordingModel seriesRecordingModel = new SeriesRecordingModel(contentData, providerNetwork);
            return seriesRecordingModel.load().subscribeOn(Schedulers.io()).andThen(Single.defer(new EpisodeInfoCallable(seriesRecordingModel, contentClickContext)));
        }
        // When no provider network came with the context, filtering is switched on for the context
        // passed along to the second pass.
        if (providerNetwork == null) {
            contentClickContext.filterEnabled = true;
        }
        return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(EpgUtils.loadProgram(contentData.contentId)).subscribeOn(Schedulers.io()).flatMap(new InfoLoaderFunc(contentClickContext, 0));
    }
}
