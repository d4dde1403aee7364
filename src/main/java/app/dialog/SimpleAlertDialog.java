/*
 * Shows a generic alert built by SimpleAlertBuilder. It is always retained, so AlertManager
 * replays it to a late subscriber. The builder has chained setters for buttons, message id, a
 * positive-button action and disabling cancel.
 */
package app.dialog;

/**
 * Class that holds information about Generic Alert Dialog to be displayed on a device.
 */
public final class SimpleAlertDialog extends BaseAlertDialog {

  public SimpleAlertDialog(SimpleAlertBuilder builder) {
    super(builder);
  }

  @Override
  public final void onSetup() {
    TAG = SimpleAlertDialog.class.getSimpleName();
  }

  @Override
  public final boolean isRetained() {
    return true;
  }

  public static final class SimpleAlertBuilder extends AlertBuilder {

    /**
     * Pass -1 for an absent button. create throws if a negative button is set without a positive
     * one, or a neutral without a negative.
     */
    public final SimpleAlertBuilder setButtons(int positiveButtonTextId, int neutralButtonTextId,
        int negativeButtonTextId) {
      this.positiveButtonTextId = positiveButtonTextId;
      this.neutralButtonTextId = neutralButtonTextId;
      this.negativeButtonTextId = negativeButtonTextId;
      return this;
    }

    public final SimpleAlertBuilder setMessage(int messageId) {
      this.messageId = messageId;
      return this;
    }

    /** The callback runs when the positive button is pressed. */
    public final SimpleAlertBuilder setCallback(Runnable onPositive) {
      this.buttonListener = which -> {
        // -1 is Android's DialogInterface.BUTTON_POSITIVE; presses of the other buttons are
        // ignored.
        if (which == -1) {
          onPositive.run();
        }
      };
      return this;
    }

    /**
     * Has the same effect as disableCancel, but returns the builder for chaining.
     */
    public final AlertBuilder withoutCancel() {
      cancelable = false;
      showCloseButton = false;
      return this;
    }

    public final void disableCancel() {
      cancelable = false;
      showCloseButton = false;
    }

    @Override
    public final BaseAlertDialog create() {
      return new SimpleAlertDialog(this);
    }
  }
}
