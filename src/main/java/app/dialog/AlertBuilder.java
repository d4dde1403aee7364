/*
 * Mutable settings from which a concrete builder makes an alert dialog. Callers set the public
 * fields, then showIn or showWithoutActivity calls the subclass's create and passes the new dialog
 * to its show method. Id fields use -1 for "not set", so by default only the positive button is
 * present.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.fortcollins.tv.platform.R;
import com.symerex.client.util.StringUtils;

/**
 * Base AlertBuilder class.
 */
@SuppressWarnings({"SimplifiableIfStatement", "unused", "FieldCanBeLocal"})
public abstract class AlertBuilder {

  public String title;
  public int titleId = -1;
  public String message;
  public int messageId = -1;
  public String code;
  public int themeId;
  public View customView;
  public int iconId = -1;
  public int positiveButtonTextId = R.string.ok;
  public int neutralButtonTextId = -1;
  public int negativeButtonTextId = -1;
  public boolean cancelable = true;
  public boolean fatal = false;
  public boolean dismissOnTouchOutside = false;
  public boolean showCloseButton = true;
  public boolean hideTitle = true;
  public boolean keepScreenOn = false;
  public boolean fullScreen = false;
  public boolean allowCustomView = false;
  public boolean hasTitle = false;

  public BaseAlertDialog.ButtonClickListener buttonListener;
  public BaseAlertDialog.ShowListener showListener;
  public DialogInterface.OnCancelListener cancelListener;
  public DialogInterface.OnDismissListener dismissListener;
  public BaseAlertDialog.DismissListener closeListener;

  // A null or empty code is ignored, so an earlier code is kept rather than cleared.
  public final void setCode(String code) {
    if (StringUtils.isNotEmpty(code)) {
      this.code = code;
    }
  }

  // Passes a null activity to show. ErrorAlertDialog then skips logging, analytics and the
  // airplane-mode check.
  public final void showWithoutActivity() {
    create().show(null);
  }

  public final void showIn(Activity activity) {
    create().show(activity);
  }

  public abstract BaseAlertDialog create();

}
