/*
 * Holds dialog state copied from an AlertBuilder, plus helpers shared by the alert types. The
 * builder constructor copies fields through the overridable copyFrom, then runs onSetup and
 * validateButtons, so subclasses can rewrite fields before the button rules are checked. show
 * hands the dialog to one shared presenter. resolveText turns a string-resource id, or else raw
 * text, into display text.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.connect.component.ConnectComponentImpl;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.util.rx.RxEventQueue;

/**
 * Base class for displaying Alert Dialogs on a device.
 */
public abstract class BaseAlertDialog implements RxEventQueue.Retainable {

  /**
   * One presenter, shared by every dialog, does the actual showing.
   */
  public static final AlertPresenter sharedPresenter = new AlertPresenter();

  /**
   * Because it is static, each dialog's onSetup overwrites the tag for every alert class.
   */
  public static String TAG = "a";

  /**
   * An id other than -1 wins and is looked up through the app component's network config, which
   * must be a ConnectComponentImpl. With -1 the raw text is returned as is: resolveText(-1,
   * "Retry") gives "Retry".
   */
  public static String resolveText(int textId, String textRef) {
    return textId != -1
        ? ((ConnectComponentImpl) AppManager.component).getNetworkConfig().getResolvedString(textId)
        : textRef;
  }

  /**
   * Resets the shared pending-alert state to nothing showing and no current dialog.
   */
  public static void clearPending() {
    PendingAlertState.INSTANCE.setDialogShowing(false);
    PendingAlertState.INSTANCE.setCurrentDialog(null);
  }

  public String title;
  public int titleId;
  public String message;
  public int messageId;
  public String code;
  public int themeId;
  public View customView;
  public int iconId;
  public int positiveButtonTextId;
  public int neutralButtonTextId;
  public int negativeButtonTextId;
  public boolean cancelable;
  public boolean fatal;
  public boolean dismissOnTouchOutside;
  public boolean hasTitle;
  public boolean showCloseButton;
  public boolean hideTitle;
  public boolean keepScreenOn;
  /**
   * Not copied from the builder, so it stays false.
   */
  public boolean trackNetwork;
  public boolean fullScreen;
  public boolean allowCustomView;

  public ButtonClickListener buttonListener;
  public ShowListener showListener;
  public DialogInterface.OnCancelListener cancelListener;
  public DialogInterface.OnDismissListener dismissListener;
  public DismissListener closeListener;

  public AlertDialog dialog;

  /**
   * copyFrom runs before subclass field initializers. Any subclass field written there must have
   * no initializer, or it would be reset right after this returns.
   */
  public BaseAlertDialog(AlertBuilder builder) {
    copyFrom(builder);
    onSetup();
    validateButtons();
  }

  /**
   * Skips copying, setup and button checks, so every field keeps its Java default; ids are 0 here,
   * not -1.
   */
  public BaseAlertDialog() {}

  /**
   * Hook that runs after copyFrom and before validateButtons; it does nothing by default.
   */
  public void onSetup() {}

  public void copyFrom(AlertBuilder builder) {
    this.title = builder.title;
    this.titleId = builder.titleId;
    this.message = builder.message;
    this.messageId = builder.messageId;
    this.code = builder.code;
    this.customView = builder.customView;
    this.iconId = builder.iconId;
    this.positiveButtonTextId = builder.positiveButtonTextId;
    this.neutralButtonTextId = builder.neutralButtonTextId;
    this.negativeButtonTextId = builder.negativeButtonTextId;
    this.cancelable = builder.cancelable;
    this.fatal = builder.fatal;
    this.dismissOnTouchOutside = builder.dismissOnTouchOutside;
    this.hasTitle = builder.hasTitle;
    this.showCloseButton = builder.showCloseButton;
    this.hideTitle = builder.hideTitle;
    this.keepScreenOn = builder.keepScreenOn;
    this.fullScreen = builder.fullScreen;
    this.allowCustomView = builder.allowCustomView;
    this.buttonListener = builder.buttonListener;
    this.showListener = builder.showListener;
    this.cancelListener = builder.cancelListener;
    this.dismissListener = builder.dismissListener;
    this.closeListener = builder.closeListener;
    this.themeId = builder.themeId;
  }

  public void show(Activity activity) {
    sharedPresenter.show(this, activity);
  }

  /**
   * Buttons must be filled in the order positive, negative, neutral. For example positive=ok,
   * negative=-1 with a neutral id set throws, because a neutral button needs a negative one.
   */
  public void validateButtons() {
    boolean positiveButton = positiveButtonTextId != -1;
    boolean negativeButton = negativeButtonTextId != -1;
    boolean neutralButton = neutralButtonTextId != -1;

    if (negativeButton && !positiveButton) {
      throw new IllegalStateException("Negative button set, but positive button is null!");
    } else if (neutralButton && !negativeButton) {
      throw new IllegalStateException("Neutral button set, but negative button is null!");
    }
  }

  public interface ShowListener {

    void onShow(AlertDialog dialog);
  }

  public interface DismissListener {

    void onDismiss();
  }

  public interface ButtonClickListener {

    void onButtonClick(int buttonIndex);
  }

  public abstract static class ButtonClickAdapter implements ButtonClickListener {

    public DialogInterface dialog;
  }

  /**
   * Prints raw ids and text, so no resource lookup is needed.
   */
  @Override
  public String toString() {
    return "Alert {" +
        "title='" + title +
        "', titleId=" + titleId +
        ", message='" + message +
        "', messageId=" + messageId +
        ", code=" + code +
        ", positiveButtonTextId=" + positiveButtonTextId +
        ", neutralButtonTextId=" + neutralButtonTextId +
        ", negativeButtonTextId=" + negativeButtonTextId +
        "}";
  }

}
