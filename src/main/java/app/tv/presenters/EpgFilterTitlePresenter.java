package app.tv.presenters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.epg.LiveFilterManager;

/**
 * Presenter for channel filter titles in the EPG
 */
public final class EpgFilterTitlePresenter extends RowPresenter {


  /**
   * A wrapper around a selected filter to be shown as a title for a list of channels
   */
  public static final class FilterTitleRow extends Row {
    public final LiveFilterManager filter;


    public FilterTitleRow(LiveFilterManager filter) {
      // No header item is passed, so the row carries only the filter.
      super(null);
      this.filter = filter;
    }
  }


  public static final class TitleViewHolder extends ViewHolder {
    public final TextView title;


    public TitleViewHolder(View view) {
      super(view);
      title = (TextView)view;
    }
  }


  /**
   * Leaves b null, so no extra behavior beyond the base presenter is attached.
   */
  public EpgFilterTitlePresenter() {
    setHeaderPresenter(null);
  }


  /**
   * Called when allocating a new presented view.
   *
   * @param parent Parent viewgroup.
   * @return a new Presented view group.
   */
  @Override
  public final ViewHolder createRowViewHolder(ViewGroup parent) {
    return new TitleViewHolder(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.tv_epg_filter_title_row, parent, false));
  }


  /**
   * Sets the values for the presented view.
   *
   * @param viewholder Presented view holder.
   */
  @Override
  public final void onBindRowViewHolder(ViewHolder viewholder, Object presentedObject) {
    super.onBindRowViewHolder(viewholder, presentedObject);

    // Both casts assume this presenter is only bound to a TitleViewHolder from g and a
    // FilterTitleRow item.
    TitleViewHolder holder = (TitleViewHolder)viewholder;
    FilterTitleRow titleRow = (FilterTitleRow)presentedObject;

    // The title is read from the filter's current selection at bind time, so a later selection
    // change shows only after rebinding.
    String title = titleRow.filter.selectedFilter.display_name;
    holder.title.setText(title);
  }
}
