/*
 * Handles a failed page load on the movie details screen. It logs the error, builds an error alert
 * whose code comes from the REST diagnostic code when there is one, and shows the alert on the
 * host activity with only an OK button. Completion and subscription events are ignored.
 */
package ui.actions;

import app.errors.ErrorCodeBuilder;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.recording.RecordingDismissListener;
import com.symerex.client.connect.mobile.details.MovieDetailsActivity;
import com.symerex.client.rest.RestUtil;

import rx.CompletableSubscriber;
import rx.Subscription;
import ui.alert.ErrorAlert;

public final class PageLoadObserver implements CompletableSubscriber {

    public final MovieDetailsState presenter;

    public PageLoadObserver(MovieDetailsState presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onCompleted() {
    }

    @Override
    public final void onError(Throwable error) {
        EventHub logHub = EventHub.getInstance();
        int defaultCode = MovieDetailsState.defaultCode;
        logHub.error("f", "Failed to Load Page with exception:" + error);

        MovieDetailsState movieDetailsState = this.presenter;
        // The state's host must be a MovieDetailsActivity. If no host is set, the getClass call
        // throws NullPointerException before any alert is built.
        MovieDetailsActivity host = (MovieDetailsActivity) movieDetailsState.host;
        host.getClass();
        Integer diagnosticCode = RestUtil.diagnosticCode(error);
        // Stays an empty string when the error carries no diagnostic code. Otherwise it holds the
        // description of a NET error code that uses the diagnostic code as its subcode.
        String describedErrorInfo = "";
        if (diagnosticCode != null) {
            ErrorCodeBuilder errorInfo = new ErrorCodeBuilder("NET");
            errorInfo.subcode = diagnosticCode;
            errorInfo.recordError(error);

            describedErrorInfo = errorInfo.describe();
        }

        ErrorAlert.Builder builder = new ErrorAlert.Builder("Failed to load page with error: " + error);
        builder.setCode(describedErrorInfo);
        builder.useOkOnly();
        builder.checkNetworkError(host);
        builder.dismissListener = new RecordingDismissListener(host, 2);
        builder.showIn(host);
    }

    @Override
    public final void onSubscribe(Subscription d) {
    }
}
