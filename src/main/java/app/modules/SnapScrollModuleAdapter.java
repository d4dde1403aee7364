/*
 * Binds a horizontal row that pages through up to five items in a ViewPager with a circle page
 * indicator. The first onBind creates the CarouselAdapter, and later binds reuse it, refreshing
 * only its listener. The same number five bounds the pages and triggers see-more, so see-more
 * appears exactly when items are cut.
 */
package app.modules;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.tv.browse.BadgeBinder;
import app.tv.browse.BadgeCallbacks;
import carousel.CarouselAdapter;
import privifen.SnapScrollModule;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.ui.CirclePageIndicator;
import tilelist.ContentAction;

import java.util.List;

public final class SnapScrollModuleAdapter<M extends ContentAction> extends BadgeBinder {

  public CarouselAdapter carousel;

  @Override public boolean isHorizontal() {
    return true;
  }

  @Override public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    final View itemView = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.module_landscape_snap_scroll, parent, false);
    return new SnapScrollViewHolder(itemView);
  }

  @Override public boolean shouldShowSeeMore(Context context, ContentAction contentAction) {
    // e.g. 6 items report see-more and show 5 pages, while 5 items show all and do not.
    final int leastItems = 5;
    return contentAction.items.size() > leastItems;
  }

  @Override public void onBind(
      ContentAction contentAction, BadgeCallbacks that, Activity activity, BadgeBinder.ItemDataWrapper listener) {
    final SnapScrollViewHolder holder = (SnapScrollViewHolder) that;
    bindHeader(contentAction, holder, activity);
    if (carousel == null) {
      final List<? extends ContentData> contentDataList = contentAction.items.subList(0, Math.min(contentAction.items.size(), 5));
      // A new SnapScrollModule is created here and belongs to this carousel alone.
      carousel = new CarouselAdapter<>(activity, new SnapScrollModule(), contentDataList);
    }
    // Reassigned on every bind since the carousel is cached across holders.
    carousel.listener = listener;

    // Applies only when the content shows a header: the title hides on the first page and shows on
    // any other, and without a header its visibility is left as it was.
    if (contentAction.showHeader) {
      if (holder.pager.getCurrentItem() == 0) {
        holder.titleView.setVisibility(View.GONE);
      } else {
        holder.titleView.setVisibility(View.VISIBLE);
      }
    }

    final ViewPager viewPager = holder.pager;
    viewPager.setVisibility(View.VISIBLE);
    viewPager.setAdapter(carousel);
    // Asks the pager to rebuild its pages, since the reused carousel may be set on a pager that
    // showed it before.
    viewPager.getAdapter().notifyDataSetChanged();
    // Connected after the adapter is in place so the indicator can count the pager's pages.
    holder.indicator.setViewPager(viewPager);
  }

  public static final class SnapScrollViewHolder extends BadgeCallbacks {

    public final ViewPager pager;
    public final CirclePageIndicator indicator;

    public SnapScrollViewHolder(View view) {
      super(view);
      pager = (ViewPager) view.findViewById(R.id.module_viewpager);
      indicator = (CirclePageIndicator) view.findViewById(R.id.module_page_indicator);
    }
  }
}
