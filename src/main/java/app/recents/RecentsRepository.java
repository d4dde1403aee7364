/*
 * Declares the recents store: cached and server-refreshed reads, a change stream, playback
 * position lookup, clearing, and saving new recents.
 */
package app.recents;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

public interface RecentsRepository {
    Observable<Boolean> changes();

    void clear();

    RecentsEntry findItem(String refId);

    Single<List<RecentsEntry>> fetchAll();

    Single<List<RecentsEntry>> fetchRecents(RecentsQuery query);

    Single<List<RecentsEntry>> fetchSnapshot();

    List<RecentsEntry> getAll();

    long getPosition(String refId);

    Single saveRecents(ArrayList items);
}
