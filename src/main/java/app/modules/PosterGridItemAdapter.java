/*
 * Creates grid cells by inflating module_poster_grid_item and wrapping it in the inherited
 * PosterGridChildViewHolder; all other behavior comes from PosterGridChildModule.
 */
package app.modules;

import android.view.View;
import android.view.ViewGroup;

import privifen.PosterGridChildModule;
import com.fortcollins.tv.platform.R;

public final class PosterGridItemAdapter extends PosterGridChildModule {

  @Override public PosterGridChildViewHolder createViewHolder(ViewGroup parent) {
    final View itemView = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.module_poster_grid_item, parent, false);
    return new PosterGridChildViewHolder(itemView);
  }
}
