/*
 * Binds a grid of posters inside a row. The first onBind builds a PresenterAdapter from at most
 * the module_poster_grid_max_data_shown resource count, with a PosterGridItemAdapter for every
 * cell. Later binds keep that adapter and refresh only its listener. The grid layout and its
 * column count are set once, when the holder is created.
 */
package app.modules;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tv.browse.BadgeBinder;
import app.tv.browse.BadgeCallbacks;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import tilelist.ContentAction;
import modules.PresenterAdapter;
import modules.SinglePresenterSelector;

import java.util.List;

public final class PosterGridModuleAdapter<M extends ContentAction> extends BadgeBinder {

  /**
   * Makes the cell views for every grid item through the SinglePresenterSelector.
   */
  public final PosterGridItemAdapter itemAdapter = new PosterGridItemAdapter();

  public PresenterAdapter adapter;

  @Override public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    final View itemView = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.module_poster_grid, parent, false);
    return new PosterGridViewHolder(itemView);
  }

  @Override public boolean shouldShowSeeMore(Context context, ContentAction contentAction) {
    final int leastItems = context.getResources().getInteger(R.integer.module_poster_grid_max_data_shown);
    // Uses the same resource as the cap in onBind, so see-more shows exactly when items are left
    // out; with 6, 9 items show 6 and report see-more.
    return contentAction.items.size() > leastItems;
  }

  @Override public void onBind(
      ContentAction contentAction, BadgeCallbacks that, Activity activity, BadgeBinder.ItemDataWrapper listener) {
    final PosterGridViewHolder holder = (PosterGridViewHolder) that;
    bindHeader(contentAction, holder, activity);

    if (adapter == null) {
      final int maxDataShown = activity.getResources().getInteger(R.integer.module_poster_grid_max_data_shown);
      final List<? extends ContentData> contentDataList = contentAction.items
          .subList(0, Math.min(maxDataShown, contentAction.items.size()));
      adapter = new PresenterAdapter(contentDataList, activity, null);
      adapter.setPresenterSelector(new SinglePresenterSelector(itemAdapter));
    }
    // Reassigned on every bind because the adapter is cached across holders.
    adapter.ui = listener;

    // Passing false keeps the grid's current views on swap.
    holder.recycler.swapAdapter(adapter, false);
  }

  public static final class PosterGridViewHolder extends BadgeCallbacks {
    public final RecyclerView recycler;

    public PosterGridViewHolder(View view) {
      super(view);
      recycler = (RecyclerView) view.findViewById(R.id.module_recycler);
      final Context context = view.getContext();

      // Sets the number of columns; GridLayoutManager defaults to vertical, so cells fill row by
      // row.
      final int spanCount = view.getResources().getInteger(R.integer.module_poster_grid_spancount);

      recycler.setLayoutManager(new GridLayoutManager(context, spanCount));

    }
  }
}
