/*
 * Shows an error alert whose title, message and analytics labels come from an ErrorType. When
 * shown with an activity, it logs its details and publishes an analytics ErrorEvent before passing
 * itself to the shared presenter. ErrorAlertBuilder derives the type from a throwable or copies an
 * existing alert, and copyFrom fills per-type defaults that builder values may override.
 * isRetained decides whether AlertManager replays the alert to a subscriber that attaches later.
 */
package app.dialog;

import android.app.Activity;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.error.ErrorEvent;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.NetworkManager;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.util.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import retrofit2.HttpException;

/**
 * Class that holds information about Error Alert Dialog to be displayed on a device.
 */
public final class ErrorAlertDialog extends BaseAlertDialog {

  /**
   * Callback that is triggered upon Error Dialog dismiss. Allow to decide what to do {@link
   * ErrorType} of a Dialog.
   */
  public interface ErrorCallback {

    void onError(ErrorType errorType);
  }

  public static class ErrorAlertBuilder extends AlertBuilder {

    /**
     * Each constructor sets this; a null value makes the switch in copyFrom throw
     * NullPointerException.
     */
    public final ErrorType errorType;
    public boolean fatal3 = false;
    public Throwable cause;
    public ErrorCallback callback;
    public String analyticsType;
    public String analyticsCategory;
    /**
     * Copied to the dialog's message2, the text reported as the analytics message.
     */
    public String message3;

    public ErrorAlertBuilder(ErrorType errorType) {
      this.errorType = errorType;
    }

    /**
     * Maps a throwable to a type: IOException gives NETWORK_ERROR, retrofit HttpException gives
     * SERVER_ERROR, SimpleException gives its own type, and anything else gives GENERIC_ERROR.
     */
    public ErrorAlertBuilder(Throwable throwable) {
      cause = throwable;
      if (throwable instanceof IOException) {
        errorType = ErrorType.NETWORK_ERROR;
      } else if (throwable instanceof HttpException) {
        errorType = ErrorType.SERVER_ERROR;
      } else if (throwable instanceof SimpleException) {
        errorType = ((SimpleException) throwable).getErrorType();
        // For SimpleException types other than network and server, the exception's own text
        // becomes the message, which copyFrom then prefers over the type's canned message id.
        if ((errorType != ErrorType.NETWORK_ERROR) && (errorType != ErrorType.SERVER_ERROR)) message =
            throwable.getLocalizedMessage();
      } else {
        errorType = ErrorType.GENERIC_ERROR;
      }
    }

    /**
     * Rebuilds a builder from an existing alert so it can be issued again. Only the listed fields
     * carry over, so themeId, icon, custom view and cause start at their defaults.
     */
    public ErrorAlertBuilder(ErrorAlertDialog alert) {
      this.errorType = alert.errorType;
      this.positiveButtonTextId = alert.positiveButtonTextId;
      this.negativeButtonTextId = alert.negativeButtonTextId;
      this.neutralButtonTextId = alert.neutralButtonTextId;
      this.buttonListener = alert.buttonListener;
      this.messageId = alert.messageId;
      this.message = alert.message;
      this.titleId = alert.titleId;
      this.title = alert.title;
      this.code = alert.code;
      this.analyticsType = alert.analyticsType;
      this.analyticsCategory = alert.analyticsCategory;
      this.message3 = alert.message2;
      this.callback = alert.callback;
      this.closeListener = alert.closeListener;
      this.fatal = alert.fatal;
      this.cancelable = alert.cancelable;
    }

    @Override
    public final BaseAlertDialog create() {
      return new ErrorAlertDialog(this);
    }

    /**
     * Removes both ways to back out: the alert cannot be cancelled and shows no close button.
     */
    public final void disableCancel() {
      cancelable = false;
      showCloseButton = false;
    }
  }

  public ErrorCallback callback;
  /**
   * Copied from the builder's fatal3, and checked by isRetained alongside fatal.
   */
  public boolean fatal2;
  public ErrorType errorType;
  /**
   * Analytics message; if it is empty at show time, it is filled with the resolved message text.
   */
  public String message2;

  public Throwable cause;

  public String analyticsType;
  public String analyticsCategory;

  public ErrorAlertDialog(ErrorAlertBuilder builder) {
    super(builder);
  }

  @Override
  public final void onSetup() {
    TAG = ErrorAlertDialog.class.getSimpleName();
  }

  @Override
  public final void copyFrom(AlertBuilder builder) {
    // The base copy must run first, because the switch below overwrites the titleId and messageId
    // it took. The checks after the switch then restore the builder's ids when they are set.
    super.copyFrom(builder);
    ErrorAlertBuilder b = (ErrorAlertBuilder) builder;

    this.callback = b.callback;
    this.errorType = b.errorType;
    this.message2 = b.message3;
    this.cause = b.cause;
    this.fatal2 = b.fatal3;

    // Sets per-type defaults, e.g. NETWORK_ERROR gets the no-network title and message with
    // category error_network. MEDIA_ERROR sets no analytics fields and GEO_LOCATION_ERROR sets no
    // message id, so those keep the builder's values.
    switch (errorType) {
      default:
        titleId = R.string.server_error_title;
        messageId = R.string.generic_server_error;
        analyticsType = "Generic data error";
        analyticsCategory = "error_network";
        break;
      case NETWORK_ERROR:
        titleId = R.string.no_network_error_title;
        messageId = R.string.no_network_error_message;
        analyticsType = "Generic network error";
        analyticsCategory = "error_network";
        break;
      case SERVER_ERROR:
        titleId = R.string.server_error_alert_title;
        messageId = R.string.server_error_alert_message;
        analyticsType = "Generic server error";
        analyticsCategory = "error_network";
        break;
      case DATA_ERROR:
        titleId = R.string.server_error_alert_title;
        messageId = R.string.no_data_error_alert_message;
        analyticsType = "No data";
        analyticsCategory = "error_network";
        break;
      case AUTHENTICATION_ERROR:
        titleId = R.string.auth_failure_header;
        messageId = R.string.error_mag_auth_fail;
        analyticsType = "Auth error";
        analyticsCategory = "error_auth";
        break;
      case MEDIA_ERROR:
        titleId = R.string.media_error_title;
        messageId = R.string.media_error_message;
        break;
      case DEEPLINK_ERROR:
        titleId = R.string.deeplink_error_title;
        messageId = R.string.deeplink_error_message;
        analyticsType = "Generic data error";
        analyticsCategory = "error_network";
        break;
      case GEO_LOCATION_ERROR:
        titleId = R.string.alert_location_invalid_country_message;
        positiveButtonTextId = R.string.ok;
        // NONE makes handleError publish no analytics event.
        analyticsCategory = "NONE";
        break;
    }

    // Builder ids other than -1, and non-empty builder analytics strings, override the type
    // defaults.
    if (b.messageId != -1) {
      messageId = b.messageId;
    }
    if (b.titleId != -1) {
      titleId = b.titleId;
    }
    if (StringUtils.isNotEmpty(b.analyticsType)) {
      analyticsType = b.analyticsType;
    }
    if (StringUtils.isNotEmpty(b.analyticsCategory)) {
      analyticsCategory = b.analyticsCategory;
    }
    // If message was defined, message id won't be used, resulting in using message directly
    if (StringUtils.isNotEmpty(message)) {
      // For example, NETWORK_ERROR with message "Offline" ends with messageId -1, so
      // resolveText(-1, "Offline") displays "Offline".
      messageId = -1;
    }
    // If title was defined, title id won't be used
    if (StringUtils.isNotEmpty(title)) {
      titleId = -1;
    }
    themeId = b.themeId;
  }

  @Override
  public final void show(Activity activity) {
    // Passes no callback, so only a callback already on the dialog is used.
    handleError(activity, null);
  }

  /**
   * With a non-null activity, this logs a summary and a detailed entry with the cause's stack
   * trace, fills message2 and publishes an analytics event by category. With a null activity it
   * goes straight to showing.
   */
  public final void handleError(Activity activity, ErrorCallback callback) {
    if (activity != null) {
      EventHub.getInstance().info(TAG, "ErrorAlert, Handled error. " + describe());
      StringBuilder sb = new StringBuilder(150);
      sb.append(
          "\n================================================\nError Alert dialog was "
              + "shown. Here are dialog details:\n");
      sb.append(describe());
      sb.append("\n\nFollowing is stack trace of moment when Error Alert was created and queued.\n");
      sb.append("================================================\n");
      // The creation-time stack trace is not kept, so only "null" is written here.
      sb.append((String) null);
      // Prints the cause's full stack trace into a string so it goes in the same log entry.
      if (cause != null) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        cause.printStackTrace(pw);
        sb.append(
            "\n================================================\nError Alert was caused by particular exception. "
                + "Following is stack trace of that exception.\n================================================\n");
        sb.append(sw.toString());
        sb.append("\n================================================\n");
      }
      EventHub.getInstance().error(TAG, sb.toString());
      // By default the analytics message is the displayed message, resolved from messageId or the
      // raw text.
      if (StringUtils.isEmpty(message2)) {
        message2 = resolveText(messageId, message);
      }
      ContentInfo ci = EventHub.getInstance().currentContent;
      // A null analyticsCategory, for example on MEDIA_ERROR with no category from the builder,
      // is treated as NONE.
      switch (analyticsCategory != null ? analyticsCategory : "NONE") {
        // Each category maps to an event label: network to Network Error, auth to Authentication
        // Error, and subscription or any unknown category to System Error.
        case "error_network":
          EventHub.getInstance()
              .publish(new ErrorEvent(analyticsType, message2, "Network Error", ci));
          EventHub.getInstance().debug(TAG, "NETWORK ERROR: {}", message2);
          break;
        case "error_auth":
          EventHub.getInstance()
              .publish(new ErrorEvent(analyticsType, message2, "Authentication Error", ci));
          EventHub.getInstance().debug(TAG, "AUTH ERROR: {}", message2);
          break;
        case "error_subscription":
          EventHub.getInstance().publish(new ErrorEvent(analyticsType, message2, "System Error", ci));
          EventHub.getInstance().debug(TAG, "PURCHASE ERROR: {}", message2);
          break;
        case "NONE":
          break;
        default:
          EventHub.getInstance().publish(new ErrorEvent(analyticsType, message2, "System Error", ci));
          EventHub.getInstance().debug(TAG, "GENERIC ERROR: {}", message2);
          break;
      }
      // On a non-TV device in airplane mode, a network error is replaced by the airplane-mode
      // error. This dialog is then never shown and its callback is not attached.
      if (errorType == ErrorType.NETWORK_ERROR && !AppManager.isTv()
          && NetworkUtil.isAirplaneModeOn(activity)) {
        NetworkManager.showAirplaneModeError(activity);
        return;
      }
    }

    // A callback already on the dialog takes precedence over the argument.
    this.callback = this.callback != null ? this.callback : callback;
    if (this.callback != null) {
      // Replaces any dismiss listener from the builder, so the callback receives the error type
      // when the dialog is dismissed.
      dismissListener = dialog -> this.callback.onError(errorType);
    }
    super.show(activity);
  }

  @Override
  public final boolean isRetained() {
    // Fatal alerts and deep-link errors are replayed to a subscriber that attaches later; other
    // queued error alerts are dropped.
    return fatal2 || this.fatal || errorType == ErrorType.DEEPLINK_ERROR;
  }

  /**
   * Error alerts never show a close button.
   */
  @Override
  public final void validateButtons() {
    super.validateButtons();
    showCloseButton = false;
  }

  /**
   * Resolves ids to display text, so it needs the app component. The close button text is the
   * positive button label, or blank when that id is -1.
   */
  public final String describe() {
    return "Error Alert: " + "ErrorType='" + errorType + "', Title='" + resolveText(titleId,
        title) + "', Message='" + resolveText(messageId, message) + "',\nCode='" + code
        + "',\nIsCancelable='" + cancelable + "', IsFatalError='" + fatal
        + "', CloseButtonText='" + resolveText(positiveButtonTextId, "")
        + "',\nAnalytics.Category='" + analyticsCategory + "'," + " Analytics.Type='"
        + analyticsType + "', Analytics.Message='" + message2 + "'";
  }

  @Override
  public final String toString() {
    // Prints raw fields only, with ids shown as numbers.
    return "Error Alert: " + "ErrorType='" + errorType + "', Title='" + title + "', Message='"
        + message + "', Code='" + code + "', IsCancelable='" + cancelable + "', IsFatalError='"
        + fatal + "', CloseButtonText='" + positiveButtonTextId + "', Analytics.Category='"
        + analyticsCategory + "', Analytics.Type='" + analyticsType + "', Analytics.Message='"
        + message2 + "'";
  }

}
