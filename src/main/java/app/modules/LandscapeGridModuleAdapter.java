/*
 * Binds a vertical grid of landscape tiles inside a row and keeps the grid's scroll position
 * across detach and rebind. The first onBind builds the inner PresenterAdapter from at most the
 * module_landscape_grid_max_items resource count and reuses it after that. On detach the layout
 * manager state goes into scrollState, and the next onBind restores it once and clears it. The
 * save must therefore happen before the bind for the position to come back.
 */
package app.modules;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tv.browse.BadgeBinder;
import app.tv.browse.BadgeCallbacks;
import privifen.LandscapeGridModule;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import tilelist.ContentAction;
import modules.PresenterAdapter;
import modules.SinglePresenterSelector;
import app.ui.GridSpacingDecoration;

import java.util.List;

/**
 * Display a module vertical grid.
 */
public final class LandscapeGridModuleAdapter<M extends ContentAction> extends BadgeBinder {

  /**
   * Presenter for every grid cell, applied through the SinglePresenterSelector set in onBind.
   */
  public final LandscapeGridModule presenter = new LandscapeGridModule();

  public PresenterAdapter adapter;

  /**
   * Holds the saved layout manager state between a detach and the next bind; null means there is
   * nothing to restore.
   */
  public Parcelable scrollState;

  @Override public void onViewDetached(RecyclerView.ViewHolder holder) {
    // Captures scroll position on detach so the next bind can restore it.
    scrollState = ((LandscapeGridViewHolder) holder).recycler.getLayoutManager().onSaveInstanceState();
  }

  /**
   * Same save as the RecyclerView.ViewHolder overload, for callers that pass the holder as
   * BadgeCallbacks.
   */
  @Override public void onViewDetached(BadgeCallbacks that) {
    scrollState = ((LandscapeGridViewHolder) that).recycler.getLayoutManager().onSaveInstanceState();
  }

  @Override public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    final View itemView = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.module_landscape_grid, parent, false);
    return new LandscapeGridViewHolder(itemView);
  }

  @Override public boolean shouldShowSeeMore(Context context, ContentAction broadcastedContent) {
    // Same resource as the cap in onBind, so see-more appears exactly when items are cut; with a
    // value of 6, 8 items show 6 cells and report see-more.
    final int leastItems = context.getResources().getInteger(R.integer.module_landscape_grid_max_items);
    return broadcastedContent.items.size() > leastItems;
  }

  @Override public void onBind(ContentAction that, BadgeCallbacks that1, Activity activity, BadgeBinder.ItemDataWrapper listener) {
    final LandscapeGridViewHolder viewHolder = (LandscapeGridViewHolder) that1;
    bindHeader(that, viewHolder, activity);

    if (adapter == null) {
      final int maxDataShown = activity.getResources().getInteger(R.integer.module_landscape_grid_max_items);
      final List<? extends ContentData> contentDataList = that.items
          .subList(0, Math.min(maxDataShown, that.items.size()));
      // No presenter is passed to the constructor; the selector set next makes every item use the
      // one grid presenter.
      adapter = new PresenterAdapter(contentDataList, activity, null);
      adapter.setPresenterSelector(new SinglePresenterSelector(presenter));
    }
    adapter.ui = listener;

    final RecyclerView recyclerView = viewHolder.recycler;
    // Passing false keeps the views already in the grid instead of recycling them on swap.
    recyclerView.swapAdapter(adapter, false);
    final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    if (scrollState != null) {
      // Applied after the adapter swap and then cleared, so it is restored once and a later bind
      // without a new detach keeps the current position.
      layoutManager.onRestoreInstanceState(scrollState);
      scrollState = null;
    }
  }

  public static final class LandscapeGridViewHolder extends BadgeCallbacks {
    public final RecyclerView recycler;

    public LandscapeGridViewHolder(View itemView) {
      super(itemView);

      recycler = (RecyclerView) itemView.findViewById(R.id.module_recycler);
      // get the max columns from resources
      final int spanCount = itemView.getResources().getInteger(R.integer.module_landscape_grid_spancount);

      // Declared as LinearLayoutManager, which GridLayoutManager extends, so setOrientation
      // applies; VERTICAL makes spanCount the number of columns.
      final LinearLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), spanCount);
      layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
      final int extra = itemView.getResources().getDimensionPixelSize(R.dimen.module_landscape_grid_item_space);
      // The decoration gets the same spanCount as the layout so its spacing lines up with the
      // columns.
      recycler.addItemDecoration(new GridSpacingDecoration(extra, spanCount));
      recycler.setLayoutManager(layoutManager);
    }
  }
}
