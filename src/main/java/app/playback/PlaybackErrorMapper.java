/*
 * Func1 with two uses, selected by type. Type 0 takes a ProgramKey: a non-null key's program is
 * converted to ContentData and passed to resolveTarget again, and a null key yields a Single of
 * the stored content. Any other type ignores its input and throws code 1 for the stored content,
 * which LatestEpisodeFetcher uses as its error-resume function.
 */
package app.playback;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.epg.ProgramKey;
import com.symerex.client.connect.core.media.playflow.PlaybackResolverException;

import rx.functions.Func1;
public final class PlaybackErrorMapper implements Func1 {
    public final ContentData content;
    public final int type;

    public PlaybackErrorMapper(int i, ContentData contentData) {
        this.type = i;
        this.content = contentData;
    }

    @Override
    public final Object call(Object obj) {
        switch (this.type) {
            case 0:
                ProgramKey programKey = (ProgramKey) obj;
                if (programKey != null) {
                    return PlaybackContentResolver.resolveTarget(ContentDataFactory.fromProgram(programKey.program), false);
                }
                return rx.Single.just(this.content);
            default:
                throw new PlaybackResolverException(1, this.content);
        }
    }
}
