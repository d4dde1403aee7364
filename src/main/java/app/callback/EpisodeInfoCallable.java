/*
 * Builds what a series recording's info shows once the recording has loaded. InfoModelLoader runs
 * it through Single.defer after SeriesRecordingModel.load() completes, so currentEpisode is read
 * only after loading.
 */
package app.callback;

import app.tasks3.ContentClickContext;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.models.EpisodeInfoModel;
import com.symerex.client.connect.core.models.SeriesRecordingModel;

import java.util.concurrent.Callable;

public final class EpisodeInfoCallable implements Callable {
    public final SeriesRecordingModel model;
    public final ContentClickContext filter;

    public EpisodeInfoCallable(SeriesRecordingModel seriesRecordingModel, ContentClickContext contentClickContext) {
        this.model = seriesRecordingModel;
        this.filter = contentClickContext;
    }

    /**
     * Emits an EpisodeInfoModel for the current episode, carrying the click context, when one is
     * set. Otherwise it emits the SeriesRecordingModel itself. The caller casts either result to
     * PlaybackSource.
     */
    @Override
    public final Object call() {
        EpisodeInfoModel.Builder builder;
        SeriesRecordingModel seriesRecordingModel = this.model;
        ContentData contentData = seriesRecordingModel.currentEpisode;
        if (contentData != null) {
            builder = new EpisodeInfoModel.Builder(contentData);
            builder.setClickContext(this.filter);
        } else {
            builder = null;
        }
        if (builder == null) {
            return rx.Single.just(seriesRecordingModel);
        }
        return rx.Single.just(new EpisodeInfoModel(builder));
    }
}
