/*
 * Finds framework views inside a SearchView by their android id name, checking a per-instance
 * cache before searching the view tree.
 */
package app.ui;

import android.util.SparseArray;
import android.view.View;
import android.widget.SearchView;

public final class ViewFinder {
    public final SearchView parentView;
    public final SparseArray<View> viewCache = new SparseArray<>();

    public ViewFinder(SearchView searchView) {
        this.parentView = searchView;
    }

    // Looks up a framework view inside the search view by its android:id name
    public final <T extends View> T findViewByName(String viewName) {
        // A name such as search_src_text resolves as android:id/search_src_text; getIdentifier
        // gives 0 for unknown names, which yields null.
        int identifier = this.parentView.getContext().getResources().getIdentifier("android:id/".concat(viewName), null, null);
        if (identifier == 0) {
            return null;
        }
        View view = this.viewCache.get(identifier);
        return view == null ? this.parentView.findViewById(identifier) : (T) view;
    }
}
