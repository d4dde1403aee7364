/*
 * RecyclerView decoration that spaces grid items. With edges included, gaps go only above rows
 * after the first and to the right of columns before the last.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public final boolean includeEdge;
    public final int spacing;
    public final int spanCount;

    public GridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.includeEdge = true;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // Offsets depend on whether the item is in the first row and in the last column
        boolean lastColumn = true;
        // The layout position decides the cell: positions below spanCount are in the first row,
        // and spanCount must be nonzero or the modulo below throws.
        boolean firstRow = recyclerView.getChildLayoutPosition(view) < this.spanCount ? lastColumn : false;
        if (!((((recyclerView.getChildLayoutPosition(view) + 1) % this.spanCount) == 0 ? lastColumn : false))) {
            lastColumn = false;
        }
        if (this.includeEdge) {
            // With spacing 8 and spanCount 3, position 2 gets top 0 and right 0, while position 4
            // (5 % 3 = 2) gets top 8 and right 8.
            rect.top = firstRow ? 0 : this.spacing;
            rect.bottom = 0;
            rect.right = lastColumn ? 0 : this.spacing;
            rect.left = 0;
            return;
        }
        rect.top = firstRow ? this.spacing : 0;
        rect.bottom = this.spacing;
        rect.right = lastColumn ? this.spacing : 0;
        rect.left = this.spacing;
    }
}
