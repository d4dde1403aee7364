/*
 * Shows a generic error dialog and reports it. The Builder preloads server-unavailable text with
 * cancel and try-again buttons. checkNetworkError marks a missing connection, and copyFrom then
 * switches to network-timeout text. show logs the error and publishes an ErrorEvent marked network
 * or system from the message in use, then displays it through the base class. setRetryListener and
 * setCancelCallback write the same listener field, so the last call wins.
 */
package ui.alert;

import android.app.Activity;
import android.content.Context;

import app.dialog.AlertBuilder;
import app.dialog.BaseAlertDialog;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.error.ErrorEvent;
import com.symerex.client.util.NetworkUtil;

/**
 * Base error alert used, throughout the application, to communicate generic errors.
 */
public final class ErrorAlert extends BaseAlertDialog {

    public static final int DEFAULT_FLAGS = 0;

    /**
     * Taken from the builder's errorCause and used only in the debug log for a timeout message.
     */
    public final String timeoutCause;

    public ErrorAlert(Builder builder) {
        super(builder);
        this.timeoutCause = builder.errorCause;
    }

    @Override
    public final void copyFrom(AlertBuilder builder) {
        super.copyFrom(builder);
        if (((Builder) builder).possibleNetworkError) {
            this.titleId = R.string.network_timeout_error_title;
            this.messageId = R.string.network_timeout_error_message;
        }
    }

    public final boolean isCancelable() {
        return true;
    }

    /** Like a non-fatal ErrorAlertDialog, a generic error queued while no screen listens is dropped. */
    @Override
    public final boolean isRetained() {
        return false;
    }

    @Override
    public final void onSetup() {
        TAG = ErrorAlert.class.getSimpleName();
    }

    @Override
    public final void show(Activity activity) {
        // The error log is skipped without an activity, but the event is still published.
        if (activity != null) {
            EventHub.getInstance().error(TAG, "ErrorAlert, Handled error. " + toString());
        }

        if (this.messageId == R.string.network_timeout_error_message) {
            EventHub.getInstance().debug("NET008DEBUG",
                    "Showing (modal) network timeout error due to {}", this.timeoutCause);
        }

        final String errorMessage = BaseAlertDialog.resolveText(this.messageId, this.message);
        final boolean isNetworkError = this.messageId == R.string.network_timeout_error_message;
        // Example: with no connection at checkNetworkError, messageId is the timeout message, so
        // the event reads "Generic server error" in the "Network Error" category.
        final String title = isNetworkError ? "Generic server error" : "Generic error";
        EventHub.getInstance().publish(new ErrorEvent(
                title,
                errorMessage,
                isNetworkError ? "Network Error" : "System Error",
                EventHub.getInstance().currentContent));

        super.show(activity);
    }

    public static class Builder extends AlertBuilder {

        public final String errorCause;
        public boolean possibleNetworkError;

        /**
         * errorCause is kept only for the timeout debug log; the defaults describe an unavailable
         * server.
         */
        public Builder(final String errorCause) {
            super();
            this.positiveButtonTextId = R.string.cancel;
            this.negativeButtonTextId = R.string.try_again;
            this.messageId = R.string.server_not_available_message;
            this.titleId = R.string.server_not_available_title;
            this.hasTitle = true;
            this.errorCause = errorCause;
        }

        public final void setRetryListener(final RetryListener listener) {
            this.buttonListener = new RetryClickListener(listener, 0);
        }

        public final void setCancelCallback(final rx.functions.Action0 callback) {
            this.buttonListener = new CancelClickListener(callback);
        }

        @Override
        public final BaseAlertDialog create() {
            return new ErrorAlert(this);
        }

        /**
         * A null context leaves possibleNetworkError unchanged. Call it before the alert copies
         * the builder, since copyFrom reads the flag.
         */
        public final void checkNetworkError(final Context context) {
            if (context != null) {
                this.possibleNetworkError = !NetworkUtil.isConnected(context);
                EventHub.getInstance().debug(BaseAlertDialog.TAG, "Possible network error = " + this.possibleNetworkError);
            }
        }

        public final void useOkOnly() {
            this.positiveButtonTextId = R.string.ok;
            this.negativeButtonTextId = -1;
        }

    }

    public interface RetryListener {
        void onRetry();

        void onCancel();
    }

}
