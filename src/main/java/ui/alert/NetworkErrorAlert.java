package ui.alert;

import com.fortcollins.tv.platform.R;

/**
 * Builder for the alert used to notify the user of connectivity issues.
 */
public final class NetworkErrorAlert extends ErrorAlert.Builder {

    /**
     * Only the texts differ from the base builder; cancel is the positive button and retry the
     * negative one.
     */
    public NetworkErrorAlert() {
        super("Network error");
        this.positiveButtonTextId = R.string.cancel;
        this.negativeButtonTextId = R.string.try_again;
        this.messageId = R.string.no_network_error_message;
        this.titleId = R.string.no_network_error_title;
    }

}
