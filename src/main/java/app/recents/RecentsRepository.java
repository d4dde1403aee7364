package app.recents;

import java.util.ArrayList;
import java.util.List;

import li.n_2;
import li.t_2;

/**
 * Source of the user's recently watched items, both cached and from the server.
 */
public interface RecentsRepository {
    n_2<Boolean> changes();

    void clear();

    RecentsEntry findItem(String refId);

    t_2<List<RecentsEntry>> fetchAll();

    t_2<List<RecentsEntry>> fetchRecents(RecentsQuery query);

    t_2<List<RecentsEntry>> fetchSnapshot();

    List<RecentsEntry> getAll();

    long getPosition(String refId);

    /**
     * Returns a single that completes with Boolean.FALSE.
     */
    t_2 saveRecents(ArrayList items);
}
