/*
 * Gives access to a player screen's poster, progress bar, metadata text views, action button and
 * root view, so code can bind content without the layout itself.
 */
package app.ui.content;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public interface PlayerViews {

  ImageView getPosterView();

  ProgressBar getProgressBar();

  TextView title();

  TextView getYearView();

  TextView getGenreView();

  TextView getRatingView();

  TextView getDurationView();

  TextView getSubtitleView();

  Button getActionButton();

  View getRootView();
}
