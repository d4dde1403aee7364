package app.tv.presenters;

import android.view.View;

/**
 * Shows a catchup tile's metadata while the tile has focus; on focus loss the container goes back
 * to the presenter's visibility. Kind 0 is the only kind used.
 */
public final class TileFocusChangeListener implements View.OnFocusChangeListener {
  public final CatchupTilePresenter presenter;
  public final CatchupTilePresenter.CatchupTileViewHolder holder;
  public final int kind;

  public TileFocusChangeListener(CatchupTilePresenter presenter, CatchupTilePresenter.CatchupTileViewHolder holder, int kind) {
    this.presenter = presenter;
    this.holder = holder;
    this.kind = kind;
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus) {
    holder.metadataContainer.setVisibility(hasFocus ? View.VISIBLE : presenter.visibility);
  }
}
