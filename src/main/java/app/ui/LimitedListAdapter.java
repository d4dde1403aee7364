/*
 * Base list adapter that caps its reported row count at twenty and leaves views to subclasses.
 */
package app.ui;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class LimitedListAdapter<T> extends BaseAdapter {
    public final Context context;
    public List<T> items;
    public final boolean limited;
    public int limit;

    public LimitedListAdapter(androidx.fragment.app.FragmentActivity activity, List list) {
        this.context = activity;
        this.items = list;
        this.limited = true;
        // At most 20 items are shown while limited
        if (list != null) {
            // The cap is fixed here: 35 items give 20 and 7 give 7, and assigning items later does
            // not recompute it.
            this.limit = Math.min(20, list.size());
        } else {
            this.limit = 0;
        }
    }

    @Override
    public final int getCount() {
        List list = this.items;
        // No list means zero rows, whatever the cap.
        if (list == null) {
            return 0;
        }
        return this.limited ? this.limit : list.size();
    }
}
