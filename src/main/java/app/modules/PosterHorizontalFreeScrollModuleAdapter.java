/*
 * Binds a horizontally scrolling row of posters. The first onBind builds a PresenterAdapter over
 * at most maxItems items, with every cell made by one PosterHorizontalFreeScrollItemAdapter, and
 * keeps it for later binds. Those later binds only refresh the listener and swap the adapter into
 * the holder's list.
 */
package app.modules;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tv.browse.BadgeBinder;
import app.tv.browse.BadgeCallbacks;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import tilelist.ContentAction;
import modules.PresenterAdapter;
import modules.SinglePresenterSelector;

import java.util.List;

public final class PosterHorizontalFreeScrollModuleAdapter<M extends ContentAction> extends BadgeBinder {

  public final PosterHorizontalFreeScrollItemAdapter itemAdapter = new PosterHorizontalFreeScrollItemAdapter();

  public PresenterAdapter adapter;
  /**
   * Used both to cut the list and for see-more, so see-more appears exactly when items are cut,
   * e.g. 16 items show 15 and report see-more.
   */
  public int maxItems = 15;

  @Override public boolean isHorizontal() {
    return true;
  }

  @Override public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    final View itemView = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.module_poster_horizontal_free_scroll, parent, false);
    return new PosterHorizontalFreeScrollViewHolder(itemView);
  }

  @Override public boolean shouldShowSeeMore(Context context, ContentAction broadcastedContent) {
    return broadcastedContent.items.size() > maxItems;
  }

  @Override public void onBind(ContentAction contentAction, BadgeCallbacks that, Activity activity, BadgeBinder.ItemDataWrapper listener) {
    final PosterHorizontalFreeScrollViewHolder viewHolder = (PosterHorizontalFreeScrollViewHolder) that;
    bindHeader(contentAction, viewHolder, activity);

    if (adapter == null){
      // Math.min keeps subList in range when fewer than maxItems items arrive, e.g. 4 items give
      // subList(0, 4).
      final List<? extends ContentData> contentDataList = contentAction.items
          .subList(0, Math.min(maxItems, contentAction.items.size()));
      adapter = new PresenterAdapter(contentDataList, activity, null);
      adapter.setPresenterSelector(new SinglePresenterSelector(itemAdapter));
    }
    // Refreshed on every bind because the cached adapter may date from an earlier holder.
    adapter.ui = listener;

    // Passing true recycles the list's existing views before the cached adapter is attached.
    viewHolder.recycler.swapAdapter(adapter, true);
  }

  public static final class PosterHorizontalFreeScrollViewHolder extends BadgeCallbacks {
    public final RecyclerView recycler;


    public PosterHorizontalFreeScrollViewHolder(View itemView) {
      super(itemView);
      recycler = (RecyclerView) itemView.findViewById(R.id.module_recycler);
      // The list's size does not depend on its contents, and the horizontal layout keeps posters
      // on one scrolling line.
      recycler.setHasFixedSize(true);

      final LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
      layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
      recycler.setLayoutManager(layoutManager);
    }
  }
}
