/*
 * Hosts the leanback grid that BrowseBaseFragment fills with content rows. It adds a padded custom
 * title view, helpers that scroll to the first or last row, and a focus listener that shows or
 * hides the title depending on which child gains focus. In onStart it aligns the rows by a
 * dimension offset and attaches a scroll listener that pauses image loading while the grid moves;
 * onStop resumes loading. onDestroyView saves state into savedState so that onViewCreated can
 * restore title visibility when the view is rebuilt without a system bundle.
 */
package app.tv.details;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.Presenter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.tv.modules.FullViewTitleView;

import app.ui.rows.ContentTypeMapper;

/**
 * Browse grid fragment to show the browse all contents
 */
public class BrowseAllFragment extends DetailsSupportFragment {
    /**
     * Holds a dimension resource id, not pixels; onStart resolves it. The owning fragment swaps in
     * the filter variant before committing this fragment, so any change must happen before
     * onStart.
     */
    public int contentOffset = R.dimen.browse_all_content_offset;
    /**
     * Filled by onDestroyView and used by onViewCreated as a fallback when the system passes no
     * bundle.
     */
    public Bundle savedState;
    /**
     * A single shared instance, so onStart can remove it before adding it and repeated starts
     * never register it twice.
     */
    private final GridScrollListener scrollListener = new GridScrollListener();

    @Override
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The left padding uses title_padding_left, while top, right and bottom share the grid's
        // left/right padding.
        FullViewTitleView progressBarManager = new FullViewTitleView(getContext(), false);

        int padding = getResources().getDimensionPixelSize(R.dimen.browse_grid_padding_left_right);
        progressBarManager.setPadding(getResources().getDimensionPixelSize(R.dimen.title_padding_left), padding, padding, padding);

        return progressBarManager;
    }

    @Override
    public final void setupPresenter(Presenter presenter) {
        // Throws NullPointerException before the superclass ever sees a null presenter.
        java.util.Objects.requireNonNull(presenter);
        super.setupPresenter(presenter);
    }

    public final int getSelectedPosition() {
        androidx.leanback.app.RowsSupportFragment gridFragment = getRowsSupportFragment();
        if (gridFragment != null) {
            return gridFragment.getSelectedPosition();
        }
        // -1 means no rows fragment exists yet.
        return -1;
    }

    public final void scrollGridToStart() {
        androidx.leanback.app.RowsSupportFragment gridFragment = getRowsSupportFragment();
        if ((gridFragment != null ? gridFragment.getVerticalGridView() : null) != null) {
            BaseGridView gridView = gridFragment != null ? gridFragment.getVerticalGridView() : null;
            gridView.setSelectedPositionSmooth(0);
        }
    }

    public final void scrollGridToEnd() {
        androidx.leanback.app.RowsSupportFragment gridFragment = getRowsSupportFragment();
        if ((gridFragment != null ? gridFragment.getVerticalGridView() : null) != null) {
            BaseGridView gridView = gridFragment != null ? gridFragment.getVerticalGridView() : null;
            // Targets itemCount - 1, so with 12 rows it scrolls smoothly to index 11.
            gridView.setSelectedPositionSmooth(gridView.getAdapter().getItemCount() - 1);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The system bundle wins; savedState covers a view rebuilt while the fragment itself
        // survived.
        Bundle state = savedInstanceState != null ? savedInstanceState : savedState;
        if (state != null) {
            // A missing key reads as false, so a bundle without it hides the title.
            boolean showTitle = state.getBoolean("titleShow");
            if (!showTitle && getTitleView() != null) {
                getTitleView().setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BrowseFrameLayout rootView = (BrowseFrameLayout) super.onCreateView(inflater, container, savedInstanceState);
        BrowseFrameLayout layout = rootView;
        if (layout != null) {
            layout.setOnChildFocusListener(new BrowseFrameLayout.OnChildFocusListener() {

                @Override
                public final void onRequestChildFocus(View view, View focused) {
                    // Acts only when focus moves into a different direct child, not when it moves
                    // within the child that already has focus.
                    if (view != layout.getFocusedChild()) {
                        if (view.getId() == R.id.details_fragment_root) {
                            scrollGridToStart();
                            showTitle(true);
                        } else if (view.getId() == R.id.video_surface_container) {
                            // When focus enters the video surface, the grid is pushed to its last
                            // row and the title is hidden.
                            scrollGridToEnd();
                            showTitle(false);
                        } else {
                            showTitle(true);
                        }
                    }
                }

                @Override
                public final boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
                    // Returning false leaves the initial focus search to BrowseFrameLayout's
                    // default handling.
                    return false;
                }
            });
        }

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        savedState = new Bundle();
        // Captures state before super destroys the view, so that onViewCreated can reuse it later.
        onSaveInstanceState(savedState);
        super.onDestroyView();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onStart() {
        super.onStart();
        androidx.leanback.app.RowsSupportFragment gridFragment = getRowsSupportFragment();
        if (gridFragment != null) {
            int offset = getContext().getResources().getDimensionPixelSize(contentOffset);
            // Aligns the rows by the pixel value of contentOffset.
            gridFragment.setAlignment(offset);

            VerticalGridView gridView = gridFragment.getVerticalGridView();
            gridView.setHorizontalSpacing(0);
            // Removing the listener first keeps exactly one registration across stop/start cycles.
            gridView.removeOnScrollListener(scrollListener);
            gridView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Resumes Fresco in case GridScrollListener paused it and the fragment stopped before
        // scrolling settled.
        Fresco.getImagePipeline().resume();
    }
}
