/*
 * Creates the poster cells for the horizontal free scroll row by inflating
 * module_poster_horizontal_free_scroll_item and wrapping it in the inherited
 * PosterBriefViewHolder; everything else comes from PosterBriefModule.
 */
package app.modules;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import privifen.PosterBriefModule;
import com.fortcollins.tv.platform.R;

public final class PosterHorizontalFreeScrollItemAdapter extends PosterBriefModule {

  @Override public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    final View itemView = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.module_poster_horizontal_free_scroll_item, parent, false);
    return new PosterBriefViewHolder(itemView);
  }
}
