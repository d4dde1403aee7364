/*
 * Binds a landscape module with a fixed set of tile slots from its layout and fills them in order
 * from the content's items. The holder collects one LandscapeBriefViewHolder per child of
 * children_container. onBind walks those slots, binding data into the first ones and hiding the
 * rest. Whether see-more appears depends on a resource limit, not on the slot count.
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
import privifen.LandscapeBriefModule;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import tilelist.ContentAction;

import java.util.ArrayList;
import java.util.List;

public final class LandscapeBriefModuleAdapter<M extends ContentAction> extends BadgeBinder {

  /**
   * Binds each content item into its slot and is shared by all slots.
   */
  public final LandscapeBriefModule itemPresenter = new LandscapeBriefModule();

  @Override public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    final View itemView = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.module_landscape_brief, parent, false);
    return new LandscapeBriefModuleViewHolder(itemView);
  }

  @Override public boolean shouldShowSeeMore(Context context, ContentAction contentAction) {
    // With a resource value of 4, a module with 5 items reports see-more and one with 4 does not.
    final int leastItems = context.getResources().getInteger(R.integer.module_landscape_brief_max_data_shown);
    return contentAction.items.size() > leastItems;
  }

  @Override public void onBind(
      ContentAction contentAction, BadgeCallbacks that, Activity activity, BadgeBinder.ItemDataWrapper listener) {
    final LandscapeBriefModuleViewHolder holder = (LandscapeBriefModuleViewHolder) that;
    bindHeader(contentAction, holder, activity);

    final List<? extends ContentData> contentDataList = contentAction.items;
    // Iterates slots, not items, so items beyond the slot count are never bound, e.g. 4 slots and
    // 6 items bind items 0 to 3.
    for (int i = 0, l = holder.items.size(); i < l; i++) {
      final LandscapeBriefModule.LandscapeBriefViewHolder viewHolder = holder.items.get(i);
      if (i >= contentDataList.size()) {
        // INVISIBLE rather than GONE keeps an empty slot's space so bound tiles stay in place; 4
        // slots with 2 items hide slots 2 and 3.
        viewHolder.itemView.setVisibility(View.INVISIBLE);
        continue;
      }
      // Set back to visible every time because a slot hidden by an earlier, shorter bind gets
      // reused.
      viewHolder.itemView.setVisibility(View.VISIBLE);
      // Records the item's index in the content list on the slot before binding.
      viewHolder.position = i;
      final ContentData contentData = contentDataList.get(i);
      itemPresenter.bindData(contentData, viewHolder, activity, listener);
    }
  }

  public static final class LandscapeBriefModuleViewHolder extends BadgeCallbacks {
    public final ArrayList<LandscapeBriefModule.LandscapeBriefViewHolder> items = new ArrayList<>();
    public final TextView title;

    public LandscapeBriefModuleViewHolder(View view) {
      super(view);
      title = (TextView) view.findViewById(R.id.module_title);
      // seeAllView is inherited; assigning it here lets getSeeAllView return the module_see_all
      // view.
      seeAllView = view.findViewById(R.id.module_see_all);
      final ViewGroup childrenContainer = (ViewGroup) view.findViewById(R.id.children_container);

      // Slots follow child order, so slot i receives item i.
      for (int i = 0, l = childrenContainer.getChildCount(); i < l; i++) {
        items.add(new LandscapeBriefModule.LandscapeBriefViewHolder(childrenContainer.getChildAt(i)));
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
