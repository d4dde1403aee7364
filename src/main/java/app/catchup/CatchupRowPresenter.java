/*
 * Presents each catchup channel as a leanback row that wraps the standard ListRowPresenter grid
 * with a channel logo, an optional channel number, a fade overlay and an inline container.
 * createRowViewHolder inflates the row layout and nests the super's row view inside it. Binding
 * loads the logo, registers an adapter observer and a selection listener, and unbinding removes
 * both, so the two calls must stay paired. A row whose item adapter is empty is hidden and
 * unfocusable, and this is rechecked on every adapter change.
 */
package app.catchup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;
import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsTracker;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.inline.SimpleInlineContainer;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.rest.data.ImageData;

import io.reactivex.rxjava3.functions.BiConsumer;

public final class CatchupRowPresenter extends ListRowPresenter {
  /**
   * Optional; when null, selections only update the fade overlay. Receives the selected position
   * and the row's item.
   */
  public BiConsumer<Integer, ProgramItem> channelClickListener;

  /**
   * Wraps the inflated row layout while reusing the grid view of the inner ListRowPresenter
   * holder, so the base row logic drives the nested grid.
   */
  public final class CatchupViewHolder extends ListRowPresenter.ViewHolder {
    public final ObjectAdapter.DataObserver dataObserver;
    public final ViewGroup presenterContainer;
    public final SimpleDraweeView thumbView;
    public final TextView indexView;
    public final View fadeOverlay;
    public final View separatorView;
    public final SimpleInlineContainer inlineContainer;
    public final OnChildViewHolderSelectedListener scrollListener;

    public CatchupViewHolder(ViewGroup parent, ListRowPresenter.ViewHolder presenterHolder,
        ListRowPresenter presenter) {
      super(parent, presenterHolder.getGridView(), presenter);
      // Kept per holder so the exact instance registered at bind can be unregistered at unbind.
      this.dataObserver = new ObjectAdapter.DataObserver() {
        // Refreshes the row's visibility when its adapter contents change.
        @Override public final void onChanged() {
          CatchupViewHolder holder = CatchupViewHolder.this;
          CatchupRowPresenter catchupRowPresenter = CatchupRowPresenter.this;
          catchupRowPresenter.updateVisibility((ProgramItem) holder.getRowObject(), holder);
        }
      };
      // Right-to-left layout puts the first item at the row's right edge.
      this.getGridView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
      this.presenterContainer =
          (ViewGroup)parent.findViewById(R.id.list_row_presenter_container);
      this.thumbView = (SimpleDraweeView)parent.findViewById(R.id.channel_thumb);
      this.indexView = (TextView)parent.findViewById(R.id.channel_index);
      this.fadeOverlay = parent.findViewById(R.id.fade_overlay);
      this.separatorView = parent.findViewById(R.id.separator);
      // Each holder gets its own inline container, attached inside the layout's injection
      // container.
      this.inlineContainer = new SimpleInlineContainer(parent.getContext());
      ViewGroup container =
          (ViewGroup)parent.findViewById(R.id.inline_injection_container);
      container.addView(this.inlineContainer.getView());
      this.inlineContainer.setNegativeTopMargin(R.dimen.tv_inline_negative_top_padding_catchup);
      // Runs on each selection change in this row's grid, reading the item currently bound to the
      // holder.
      this.scrollListener = new OnChildViewHolderSelectedListener() {
        @Override public final void onChildViewHolderSelected(RecyclerView parent,
            RecyclerView.ViewHolder child, int position, int subposition) {
          if (CatchupRowPresenter.this.channelClickListener != null) {
            ProgramItem item = (ProgramItem) CatchupViewHolder.this.getRowObject();
            try {
              CatchupRowPresenter.this.channelClickListener.accept(position, item);
            }
            catch (Throwable t) {
              // BiConsumer.accept may throw any Throwable, which the listener callback cannot
              // declare, so it is rethrown unchecked.
              throw new RuntimeException(t);
            }
          }

          // The fade overlay is only shown once the selection has left the first two items.
          int visibility = position < 2 ? View.GONE : View.VISIBLE;
          fadeOverlay.setVisibility(visibility);
        }
      };
    }
  }

  /**
   * Static so it can act on any holder. An empty adapter hides the row and all its parts and
   * clears focusability so focus cannot land on it; one or more items show everything again.
   */
  public static void updateVisibility(ProgramItem item, CatchupViewHolder holder) {
    boolean shown = item.getAdapter().size() > 0;
    int visibility = shown ? View.VISIBLE : View.GONE;
    holder.presenterContainer.setVisibility(visibility);
    holder.thumbView.setVisibility(visibility);
    holder.indexView.setVisibility(visibility);
    holder.separatorView.setVisibility(visibility);
    holder.view.setVisibility(visibility);
    holder.view.setFocusable(shown);
  }

  /**
   * The super's row view is created with the inner container as parent and then added to it
   * explicitly, and the outer layout becomes the holder's view.
   */
  @Override
  public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
    ViewGroup view =
        (ViewGroup)LayoutInflater.from(parent.getContext())
            .inflate(R.layout.tv_catchup_row, parent, false);
    ViewGroup presenterContainer =
        (ViewGroup)view.findViewById(R.id.list_row_presenter_container);
    ListRowPresenter.ViewHolder presenterDelegate =
        (ListRowPresenter.ViewHolder) super.createRowViewHolder(presenterContainer);
    View presenterView = presenterDelegate.view;
    presenterContainer.addView(presenterView);
    return new CatchupViewHolder(view, presenterDelegate, this);
  }

  @Override
  public final void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
    // Super runs first so the grid is bound to the item before the decorations are set.
    super.onBindRowViewHolder(vh, item);
    CatchupViewHolder cvh = (CatchupViewHolder)vh;
    ProgramItem programItem = (ProgramItem)item;
    FrescoImage.Builder builder = new FrescoImage.Builder(cvh.thumbView);
    builder.setFromImageData(
        new ImageData(
            programItem.epgChannel.thumbnailId,
            programItem.epgChannel.thumbnailFormats,
            "thumbnail"));
    builder.setIntegerDimensions(
        R.integer.epg_channel_logo_width, R.integer.epg_channel_logo_height);
    builder.aspect = FrescoImage.ImageAspect.LOGO;
    builder.apply();
    // The number text is only set while the flag is on.
    if (FeatureFlags.INSTANCE.getShowChannelNumbers()) {
      String number = AnalyticsTracker.formatChannelNumber(programItem.epgChannel);
      cvh.indexView.setText(number);
    }

    // Sets visibility for the current contents; the observer registered next keeps it current as
    // the adapter changes.
    updateVisibility(programItem, cvh);
    // Registered on every bind, so without the matching unregister a recycled holder would keep
    // reacting to an old item's adapter.
    programItem.getAdapter().registerObserver(cvh.dataObserver);
    cvh.getGridView().addOnChildViewHolderSelectedListener(cvh.scrollListener);
  }

  @Override
  public final void onUnbindRowViewHolder(RowPresenter.ViewHolder vh) {
    CatchupViewHolder cvh = (CatchupViewHolder)vh;
    ProgramItem programItem = (ProgramItem)cvh.getRowObject();
    // Done before super unbinds, while getRowObject still returns the item that was bound.
    programItem.getAdapter().unregisterObserver(cvh.dataObserver);
    cvh.getGridView().removeOnChildViewHolderSelectedListener(cvh.scrollListener);
    super.onUnbindRowViewHolder(vh);
  }

  @Override
  public final int getRecycledPoolSize(Presenter presenter) {
    // Caps the recycled view pool at 5 holders per item presenter.
    return 5;
  }
}
