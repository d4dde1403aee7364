/*
 * Binds a horizontally scrolling row of landscape tiles. The first onBind builds the inner
 * PresenterAdapter from at most maxItems items and reuses it afterwards, refreshing only its
 * listener. The row offers see-more exactly when the content has more items than that cap.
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
import privifen.HorizontalFreeScrollModule;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import tilelist.ContentAction;
import modules.PresenterAdapter;

import java.util.List;

/**
 * Display a Horizontal Free Scroll module landscape version
 */
public final class HorizontalFreeScrollModuleAdapter<M extends ContentAction> extends BadgeBinder {

  /**
   * Shared by every item in the inner list through the PresenterAdapter.
   */
  public final HorizontalFreeScrollModule presenter = new HorizontalFreeScrollModule();

  public PresenterAdapter adapter;
  /**
   * Caps both the shown items and the see-more check, e.g. 20 items show the first 15 and report
   * see-more, while 15 items show all and do not.
   */
  public int maxItems = 15;

  @Override public boolean isHorizontal() {
    return true;
  }

  @Override public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    final View itemView = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.module_landscape_horizontal_free_scroll, parent, false);
    return new HorizontalFreeScrollViewHolder(itemView);
  }

  @Override public boolean shouldShowSeeMore(Context context, ContentAction broadcastedContent) {
    return broadcastedContent.items.size() > maxItems;
  }

  @Override public void onBind(ContentAction contentAction, BadgeCallbacks that, Activity activity, BadgeBinder.ItemDataWrapper listener) {
    final HorizontalFreeScrollViewHolder viewHolder = (HorizontalFreeScrollViewHolder) that;
    bindHeader(contentAction, viewHolder, activity);

    if (adapter == null) {
      final List<? extends ContentData> contentDataList = contentAction.items.subList(0, Math
          .min(maxItems, contentAction.items.size()));
      adapter = new PresenterAdapter(activity, presenter, contentDataList);
    }
    // Updated on each bind since the cached adapter may have been built for an earlier binding.
    adapter.ui = listener;

    // Passing true makes the RecyclerView recycle the views it already holds before using the
    // adapter.
    viewHolder.recycler.swapAdapter(adapter, true);
  }

  /**
   * The list's size does not depend on its contents, and the horizontal LinearLayoutManager lays
   * tiles out in one scrolling line.
   */
  public static final class HorizontalFreeScrollViewHolder extends BadgeCallbacks {
    public final RecyclerView recycler;

    public HorizontalFreeScrollViewHolder(View itemView) {
      super(itemView);
      recycler = (RecyclerView) itemView.findViewById(R.id.module_recycler);
      recycler.setHasFixedSize(true);

      final LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
      layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
      recycler.setLayoutManager(layoutManager);
    }
  }
}
