/*
 * Row presenter for horizontal card rows. It puts an inline container behind each row and, on
 * every bind, applies spacing, the initial selection and side margins to the row's grid. These
 * settings are public fields read at bind time, so a change reaches rows bound afterwards. Rows
 * can share one recycled view pool given to a constructor, and itemCount sets the pool size
 * reported for each card presenter.
 */
package app.tv.browse2;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;
import androidx.recyclerview.widget.RecyclerView;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.inline.SimpleInlineContainer;

/**
 * Container for each row of items
 */
public class InlineRowPresenter extends androidx.leanback.widget.ListRowPresenter {
    /**
     * Grid position to select on bind. Every constructor starts it at -1, and any negative value
     * leaves the grid's current selection untouched.
     */
    public int selectedPosition;

    /** the horizontal spacing in px; a negative value uses the default item margin */
    public int horizontalSpacing;
    /**
     * Margins are applied only when leftMargin is above 0, so a rightMargin set on its own has no
     * effect. Both fields start at 0.
     */
    public int leftMargin;
    public int rightMargin;

    /**
     * Returned as the recycled pool size for each card presenter. Every constructor sets it to 6.
     */
    public int itemCount;

    /**
     * Pool that every grid created by this presenter attaches to. If it is null, each grid keeps
     * its own pool.
     */
    public RecyclerView.RecycledViewPool recycledViewPool;
    public int negativeTopPadding;

    /**
     * Row view holder that adds a SimpleInlineContainer to the row's root view and can attach the
     * shared recycled pool to the row's grid.
     */
    public final class InlineViewHolder extends androidx.leanback.widget.ListRowPresenter.ViewHolder {
        public final SimpleInlineContainer inlineContainer;

        public InlineViewHolder(View rootView, HorizontalGridView gridView, androidx.leanback.widget.ListRowPresenter rowPresenter,
            RecyclerView.RecycledViewPool recycledPool) {
            super(rootView, gridView, rowPresenter);

            inlineContainer = new SimpleInlineContainer(rootView.getContext());
            // A z of -1 draws the inline container beneath the row's other children, which keep
            // the default z of 0.
            inlineContainer.getView().setZ(-1.0f);
            ((ViewGroup) rootView).addView(inlineContainer.getView());
            // Reads the outer presenter's field when the holder is built, so changing
            // negativeTopPadding later affects only holders created afterwards.
            inlineContainer.setNegativeTopMargin(negativeTopPadding);
            if (recycledPool != null) {
                gridView.setRecycledViewPool(recycledPool);
            }
        }
    }

    @Override
    public RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        // Lets ListRowPresenter build the row view and grid, then wraps them in an
        // InlineViewHolder. The first holder is discarded; only its view, grid and presenter are
        // kept.
        androidx.leanback.widget.ListRowPresenter.ViewHolder holder = (androidx.leanback.widget.ListRowPresenter.ViewHolder) super.createRowViewHolder(parent);
        return new InlineViewHolder(holder.view, holder.getGridView(), holder.getListRowPresenter(), recycledViewPool);
    }

    @Override
    public void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object currentItem) {
        super.onBindRowViewHolder(holder, currentItem);
        Presenter.ViewHolder viewholder = holder.getHeaderViewHolder();
        if (viewholder != null && viewholder.view != null) {
            // The row's title takes focus only while accessibility is on, as ManageRowPresenter's does.
            if (AppManager.mainController.getVoiceOver().isAnnounceEnabled()) {
                viewholder.view.setFocusable(true);
            } else {
                viewholder.view.setFocusable(false);
            }
        }
        // The cast holds because createRowViewHolder always returns an InlineViewHolder, which
        // extends ListRowPresenter.ViewHolder.
        androidx.leanback.widget.ListRowPresenter.ViewHolder vh = (androidx.leanback.widget.ListRowPresenter.ViewHolder) holder;
        HorizontalGridView horizontalGridView = vh.getGridView();
        // Given item horizontal spacing is in dimension
        if (horizontalSpacing >= 0) {
            horizontalGridView.setHorizontalSpacing(horizontalSpacing);
        } else {
            Resources res = horizontalGridView.getResources();
            horizontalGridView.setHorizontalSpacing(
                        res.getDimensionPixelSize(R.dimen.tv_horizontal_gridview_item_margin));
        }

        if (selectedPosition >= 0) {
            horizontalGridView.setSelectedPosition(selectedPosition);
        }

        // Apply margins
        if (leftMargin > 0) {
            // The cast requires the row view's parent to be a LinearLayout; a parent with other
            // layout params throws ClassCastException. Top and bottom margins are forced to 0.
            View view = vh.view;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(leftMargin, 0, rightMargin, 0);
            view.setLayoutParams(params);
        }
    }

    @Override
    public int getRecycledPoolSize(Presenter rowPresenter) {
        return itemCount;
    }

    /**
     * Default constructor
     */
    public InlineRowPresenter() {
        selectedPosition = -1;
        horizontalSpacing = -1;
        rightMargin = 0;
        itemCount = 6;
        negativeTopPadding = R.dimen.tv_inline_negative_top_padding;
    }

    /**
     * Constructor with horizontal spacing and selected position
     *
     * @param horizontalSpacing don't use default
     * @param selectedPosition don't use default
     */
    public InlineRowPresenter(int horizontalSpacing, int selectedPosition) {
        // Passes a fixed zoom factor to ListRowPresenter with the focus dimmer off, sets the usual
        // defaults, then overrides spacing and selection. A negative argument still falls back to
        // default spacing or to no selection.
        super(3, false);
        this.selectedPosition = -1;
        this.horizontalSpacing = -1;
        this.rightMargin = 0;
        this.itemCount = 6;
        negativeTopPadding = R.dimen.tv_inline_negative_top_padding;

        this.horizontalSpacing = horizontalSpacing;
        this.selectedPosition = selectedPosition;
    }

    public InlineRowPresenter(Object tag) {
        super(0, false);
        selectedPosition = -1;
        horizontalSpacing = -1;
        rightMargin = 0;
        itemCount = 6;
        negativeTopPadding = R.dimen.tv_inline_negative_top_padding;
    }

    /**
     * Passes the caller's zoom factor to ListRowPresenter with the focus dimmer off. All other
     * fields get the usual defaults.
     */
    public InlineRowPresenter(int zoomFactor) {
        super(zoomFactor, false);
        selectedPosition = -1;
        horizontalSpacing = -1;
        rightMargin = 0;
        itemCount = 6;
        negativeTopPadding = R.dimen.tv_inline_negative_top_padding;
    }

    /**
     * Uses the same defaults as the no-argument constructor. Every InlineViewHolder created
     * afterwards attaches the given pool to its grid.
     */
    public InlineRowPresenter(RecyclerView.RecycledViewPool recycledPool) {
        selectedPosition = -1;
        horizontalSpacing = -1;
        rightMargin = 0;
        itemCount = 6;

        negativeTopPadding = R.dimen.tv_inline_negative_top_padding;
        recycledViewPool = recycledPool;
    }
}
