/*
 * Gives access to a detail screen's text, icon and button-bar views, so callers can fill them
 * without knowing the layout.
 */
package app.ui.content;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public interface DetailViews {

  TextView getTitleView();

  TextView getDetailView();

  ImageView getIconView();

  TextView getMessageView();

  TextView getFooterView();

  TextView getActionView();

  TextView getHintView();

  TextView getCaptionView();

  LinearLayout getButtonBar();
}
