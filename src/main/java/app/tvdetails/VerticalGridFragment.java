/*
 * RowsSupportFragment that keeps a reference to Leanback's inner VerticalGridView, found by the
 * container_list id, while its view exists. The reference is set in onCreateView and cleared in
 * onDestroyView. In between, onViewCreated registers selectionListener on it if one was assigned.
 */
package app.tvdetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;

import com.fortcollins.tv.platform.R;

import java.util.ArrayList;

public class VerticalGridFragment extends RowsSupportFragment {

    public OnChildViewHolderSelectedListener selectionListener;
    public VerticalGridView gridView;

    public VerticalGridFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.gridView = (VerticalGridView) view.findViewById(R.id.container_list);

        // Fails at view creation when that id is absent, rather than later with a null grid.
        if (this.gridView == null) {
            throw new IllegalStateException("Failed to find Vertical Grid View. Has Leanback changed the view id?");
        }
        return view;
    }

    @Override
    public final void onDestroyView() {
        // Cleared before super so no reference to the destroyed view's grid remains.
        this.gridView = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // selectionListener has to be set before the view is created; assigning it later does not
        // reach this grid.
        OnChildViewHolderSelectedListener listener = this.selectionListener;
        if (listener != null) {
            // Register the listener directly on the grid's layout manager
            this.gridView.addOnChildViewHolderSelectedListener(listener);
        }
    }
}
