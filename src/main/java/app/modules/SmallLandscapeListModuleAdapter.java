/*
 * Binds a small landscape list module with a fixed set of slots built from its layout. It fills
 * them in order from the content's items and collapses any unused ones. On tablets the slots come
 * from the rows of a table, flattened row by row; otherwise they are the children of a single
 * container. See-more is decided by a resource limit, separate from how many slots exist.
 */
package app.modules;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tv.browse.BadgeBinder;
import app.tv.browse.BadgeCallbacks;
import privifen.SmallLandscapeListModule;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import tilelist.ContentAction;

import java.util.ArrayList;
import java.util.List;

public final class SmallLandscapeListModuleAdapter<M extends ContentAction> extends BadgeBinder {

  public final SmallLandscapeListModule presenter = new SmallLandscapeListModule();

  @Override public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    final View itemView = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.module_small_landscape_list, parent, false);
    return new SmallLandscapeListModuleViewHolder(itemView);
  }

  @Override public boolean shouldShowSeeMore(Context context, ContentAction broadcastedContent) {
    final int leastItems = context.getResources().getInteger(R.integer.module_small_landscape_list_max_data_shown);
    // With a resource value of 6, 7 items report see-more and 6 do not.
    return broadcastedContent.items.size() > leastItems;
  }

  @Override public void onBind(
      ContentAction contentAction, BadgeCallbacks that, Activity activity, BadgeBinder.ItemDataWrapper listener) {
    final SmallLandscapeListModuleViewHolder viewHolder = (SmallLandscapeListModuleViewHolder) that;
    bindHeader(contentAction, viewHolder, activity);

    final List<? extends ContentData> contentDataList = contentAction.items;
    // popCount rises by one on every pass, so it always equals i and slot i shows item i, e.g. 6
    // slots with 4 items bind items 0 to 3 and hide slots 4 and 5.
    for (int i = 0, popCount = 0, l = viewHolder.items.size(); i < l; i++) {
      final BadgeCallbacks viewHolder1 = viewHolder.items.get(i);

      if (popCount >= contentDataList.size()) {
        // GONE collapses unfilled slots, unlike the brief modules, which keep the space with
        // INVISIBLE.
        viewHolder1.itemView.setVisibility(View.GONE);
      } else {
        viewHolder1.itemView.setVisibility(View.VISIBLE);
        // Set back to visible here because a slot collapsed by an earlier, shorter bind gets
        // reused.
        viewHolder1.position = popCount;

        final ContentData contentData = contentDataList.get(popCount);
        // Slots are bound through the presenter's binder, which takes the slot as BadgeCallbacks.
        presenter.binder.bind(contentData, viewHolder1, activity, listener);
      }

      popCount++;
    }
  }

  public static final class SmallLandscapeListModuleViewHolder extends BadgeCallbacks {
    public final ArrayList<SmallLandscapeListModule.SmallLandscapeListViewHolder> items = new ArrayList<>();
    public final TextView title;

    public SmallLandscapeListModuleViewHolder(View view) {
      super(view);
      title = (TextView) view.findViewById(R.id.module_title);
      // seeAllView is inherited; getSeeAllView below returns it.
      seeAllView = view.findViewById(R.id.module_see_all);

      // The tablet layout is read as a table of rows and the other as one container, so each
      // variant must provide the id looked up in its branch.
      if (AppManager.isTablet()){
        final ViewGroup childrenTable = (ViewGroup) view.findViewById(R.id.children_table);

        for (int i = 0, rowCount = childrenTable.getChildCount(); i < rowCount; i++) {
          final ViewGroup row = (ViewGroup) childrenTable.getChildAt(i);
          // Each child of the table is cast to a row ViewGroup; a table of 2 rows by 3 cells gives
          // slots 0 to 2 for the first row and 3 to 5 for the second.
          for (int j = 0, cellCount = row.getChildCount(); j < cellCount; j++) {
            items.add(new SmallLandscapeListModule.SmallLandscapeListViewHolder(row.getChildAt(j)));
          }
        }
      } else {
        final ViewGroup childrenContainer = (ViewGroup) view.findViewById(R.id.children_container);

        for (int i = 0, childCount = childrenContainer.getChildCount(); i < childCount; i++) {
          items.add(new SmallLandscapeListModule.SmallLandscapeListViewHolder(childrenContainer.getChildAt(i)));
        }
      }
    }

    @Override public View getSeeAllView() {
      return seeAllView;
    }

    @Override public TextView getTitleView() {
      return title;
    }
  }
}
