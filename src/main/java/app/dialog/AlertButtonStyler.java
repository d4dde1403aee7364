/*
 * Gives an alert button equal left and right margins taken from a dimension resource.
 */
package app.dialog;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fortcollins.tv.platform.R;

/**
 * Class responsible for styling of alert dialog buttons.
 */
public final class AlertButtonStyler {

  public static void applyPadding(Button b) {
    // getDimension returns pixels as a float, and the cast drops the fraction.
    int paddingDp = (int) b.getResources().getDimension(R.dimen.animated_alert_dialog_padding);
    // The new wrap-content params replace any layout params the button already had.
    ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    params.setMargins(paddingDp, 0, paddingDp, 0);
    b.setLayoutParams(params);
  }
}
