/*
 * Binds a poster module with fixed tile slots from its layout. It fills them in order from the
 * content's items through a PosterBinder and hides unused slots. Each bound slot also gets the
 * first metadata line of its item as its content description. See-more depends on a resource
 * limit, not on the slot count.
 */
package app.modules;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.tv.browse.BadgeBinder;
import app.tv.browse.BadgeCallbacks;
import privifen.CellViewHolder;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import tilelist.ContentAction;
import app.tv.rows.PosterBinder;

import java.util.ArrayList;
import java.util.List;

public final class PosterBriefModuleAdapter<M extends ContentAction> extends BadgeBinder {

  public final PosterBinder presenter = new PosterBinder<>();

  @Override public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    final View itemView = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.module_poster_brief, parent, false);
    return new PosterBriefModuleViewHolder(itemView);
  }

  /**
   * With a resource value of 5, 6 items report see-more and 5 items do not.
   */
  @Override public boolean shouldShowSeeMore(Context context, ContentAction contentAction) {
    final int leastItems = context.getResources().getInteger(R.integer.module_poster_brief_max_data_shown);
    return contentAction.items.size() > leastItems;
  }

  @Override public void onBind(
      ContentAction contentAction, BadgeCallbacks that, Activity activity, BadgeBinder.ItemDataWrapper listener) {
    final PosterBriefModuleViewHolder holder = (PosterBriefModuleViewHolder) that;
    final List<? extends ContentData> contentDataList = contentAction.items;
    bindHeader(contentAction, holder, activity);

    // Loops over slots, so items past the last slot are not shown.
    for (int i = 0, l = holder.items.size(); i < l; i++) {
      final CellViewHolder viewHolder = holder.items.get(i);
      if (i >= contentDataList.size()) {
        // INVISIBLE keeps the empty slot's space so the remaining posters stay in place.
        viewHolder.itemView.setVisibility(View.INVISIBLE); // hide
        continue;
      }
      // Restored because a reused slot may have been hidden by an earlier bind with fewer items.
      viewHolder.itemView.setVisibility(View.VISIBLE);
      viewHolder.position = i;
      final ContentData contentData = contentDataList.get(i);
      presenter.bind(contentData, viewHolder, activity, listener);
      // Only the first line becomes the content description that accessibility services read; with
      // no lines, the slot's description is left as it was.
      final List<String> metadataLines = contentDataList.get(i).buildMetadataLines();
      if (!metadataLines.isEmpty()) {
        viewHolder.getRootView().setContentDescription(metadataLines.get(0));
      }
    }
  }

  public static final class PosterBriefModuleViewHolder extends BadgeCallbacks {
    public final ArrayList<CellViewHolder> items = new ArrayList<>();

    public PosterBriefModuleViewHolder(View view) {
      super(view);
      // One CellViewHolder per direct child of children_container, in child order, so slot i shows
      // item i.
      final ViewGroup childrenContainer = (ViewGroup) view.findViewById(R.id.children_container);

      for (int i = 0, l = childrenContainer.getChildCount(); i < l; i++) {
        items.add(new CellViewHolder(childrenContainer.getChildAt(i)));
      }
    }
  }
}
