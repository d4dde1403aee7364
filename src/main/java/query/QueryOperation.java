package query;

import java.util.List;

/** An inventory lookup: the ids of the on-demand items to fetch. */
public final class QueryOperation {
    public final List<String> ids;

    public QueryOperation(List<String> ids) {
        this.ids = ids;
    }
}
