package com.symerex.client.connect.mobile.tablet;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Expands the featured screen's app bar again once its list is scrolled back to the top, so a
 * fling that ends at the first row also shows the collapsed bar.
 */
public final class AppBarScrollListener extends RecyclerView.OnScrollListener {
    public final AppBarLayout appBarLayout;

    public AppBarScrollListener(AppBarLayout appBarLayout) {
        this.appBarLayout = appBarLayout;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy < 0 && appBarLayout != null && !recyclerView.canScrollVertically(-1)) {
            appBarLayout.setExpanded(true);
        }
    }
}
