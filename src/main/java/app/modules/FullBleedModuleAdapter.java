/*
 * Binds a horizontal featured row that shows its items as pages in an auto-rotating pager with a
 * circular page indicator. The first onBind builds the carousel from at most maxItems items and
 * keeps it in a field. Later binds reuse the same pages and only reapply the listener and the
 * pager settings. Rotation starts in onBind and on each attach when the pager's flag is on, and
 * stops on detach.
 */
package app.modules;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.tv.browse.BadgeBinder;
import app.tv.browse.BadgeCallbacks;
import carousel.CarouselAdapter;
import carousel.LoopingCarouselAdapter;
import privifen.FullBleedModule;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.ServiceAccessor;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.ui.AutoRotateViewPager;
import com.symerex.client.connect.core.ui.EndlessCirclePageIndicator;
import tilelist.ContentAction;

import java.util.List;

public final class FullBleedModuleAdapter<M extends ContentAction> extends BadgeBinder {

  /**
   * One page presenter, handed to whichever carousel gets built, so every page shares it.
   */
  public final FullBleedModule module = new FullBleedModule();
  public final boolean endless = true;
  /**
   * Read once from client config at construction and used to cap the carousel, e.g. a limit of 8
   * with 12 items shows the first 8.
   */
  public final int maxItems;

  public CarouselAdapter<FullBleedModule.FullBleedViewHolder> carousel;

  public FullBleedModuleAdapter() {
    super();
    maxItems = ServiceAccessor.getClientConfig().getInt("max_items_in_featured_row");
  }

  @Override public boolean isHorizontal() {
    return true;
  }

  @Override public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    final View rootView = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.module_full_bleed, parent, false);
    return new FullBleedModuleViewHolder(rootView);
  }

  @Override public void onBind(
      ContentAction contentAction, BadgeCallbacks that, Activity activity, BadgeBinder.ItemDataWrapper listener) {
    final FullBleedModuleViewHolder viewHolder = (FullBleedModuleViewHolder) that;

    if (carousel == null) {
      // Math.min keeps subList in range when fewer items than the limit arrive, e.g. 3 items with
      // a limit of 8 gives subList(0, 3).
      final List<? extends ContentData> items = contentAction.items.subList(0, Math.min(contentAction.items.size(), maxItems));

      carousel = endless ? new LoopingCarouselAdapter<>(activity, module, items) : new CarouselAdapter<>(activity, module, items);
    }

    // The header is never shown: the first row (position 0) collapses it with GONE, and any other
    // row keeps its space with INVISIBLE.
    viewHolder.header.setVisibility(listener.position != 0 ? View.INVISIBLE : View.GONE);

    // Reassigned on every bind because the carousel outlives the holder it was first bound to.
    carousel.listener = listener;

    final AutoRotateViewPager pager = viewHolder.pager;
    pager.setVisibility(View.VISIBLE);
    pager.setAdapter(carousel);
    // Stores the module's flag on the pager, where the attach and detach callbacks read it back as
    // autoRotateEnabled.
    pager.setAutoRotateEnabled(contentAction.autoRotate);

    final EndlessCirclePageIndicator circlePageIndicator = viewHolder.indicator;
    circlePageIndicator.setIsEndlessIndicator(endless);

    if (endless) {
      // The cast holds only because endless is true; the count comes from the looping adapter's
      // own item list, so the indicator counts real pages.
      circlePageIndicator.setCount(((LoopingCarouselAdapter) carousel).items.size());
      pager.setActualCount(((LoopingCarouselAdapter) carousel).items.size());
    }

    if (contentAction.autoRotate) {
      pager.startAutoRotate();
    }
    // Connected after the count and endless mode are set, so the indicator starts with its final
    // page count.
    circlePageIndicator.setViewPager(pager);
  }

  /**
   * Starts rotation on attach and stops it on detach; the BadgeCallbacks overloads below repeat
   * this pairing.
   */
  @Override public void onViewAttached(RecyclerView.ViewHolder holder) {
    final AutoRotateViewPager autoRotateViewPager = ((FullBleedModuleViewHolder) holder).pager;
    // Rows whose content did not ask for rotation skip this, so attaching never starts rotation
    // that onBind left off.
    if (autoRotateViewPager.autoRotateEnabled) {
      autoRotateViewPager.startAutoRotate();
    }
  }

  @Override public void onViewDetached(RecyclerView.ViewHolder holder) {
    final AutoRotateViewPager autoRotateViewPager = ((FullBleedModuleViewHolder) holder).pager;
    if (autoRotateViewPager.autoRotateEnabled) {
      autoRotateViewPager.stopAutoRotate();
    }
  }

  @Override public void onViewDetached(BadgeCallbacks that) {
    final AutoRotateViewPager autoRotateViewPager = ((FullBleedModuleViewHolder) that).pager;
    if (autoRotateViewPager.autoRotateEnabled) {
      autoRotateViewPager.stopAutoRotate();
    }
  }

  @Override public void onViewAttached(BadgeCallbacks that) {
    final AutoRotateViewPager autoRotateViewPager = ((FullBleedModuleViewHolder) that).pager;
    if (autoRotateViewPager.autoRotateEnabled) {
      autoRotateViewPager.startAutoRotate();
    }
  }

  /**
   * Looks up the header, pager and indicator once; the casts require the module_full_bleed layout
   * to give those ids the pager and indicator types.
   */
  public static final class FullBleedModuleViewHolder extends BadgeCallbacks {
    public final View header;
    public final AutoRotateViewPager pager;
    public final EndlessCirclePageIndicator indicator;

    public FullBleedModuleViewHolder(View view) {
      super(view);
      header = view.findViewById(R.id.fb_header);
      pager = (AutoRotateViewPager) view.findViewById(R.id.fb_module_viewpager);
      indicator = (EndlessCirclePageIndicator) view.findViewById(R.id.fb_module_page_indicator);
    }
  }
}
