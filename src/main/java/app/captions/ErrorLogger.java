/*
 * Logs a throwable handed to an RxJava consumer, choosing the message and the log channel by the
 * kind fixed at construction.
 */
package app.captions;

import com.symerex.client.connect.core.log.EventHub;

@SuppressWarnings("all")
public final class ErrorLogger implements io.reactivex.rxjava3.functions.Consumer {
    public final int errorKind;

    public ErrorLogger(final int errorKind) {
        this.errorKind = errorKind;
    }

    @Override
    public void accept(Object arg) {
        final Throwable error;
        // Kind 0 goes to MediaUrlBuilder's debug log, kind 1 logs a fixed error line without the
        // throwable, kind 2 appends the throwable to a debug line, and any other kind logs the
        // class name and message; every branch casts the argument, so a non-Throwable argument
        // throws ClassCastException.
        switch (errorKind) {
            case 0: {
                error = (Throwable) arg;
                MediaUrlBuilder.logDebug("Failed to load Dynamic Media URL Templates: " + error);
            }
            break;
            case 1: {
                error = (Throwable) arg;
                EventHub.getInstance().error("i", "failed to save played channel");
            }
            break;
            case 2: {
                error = (Throwable) arg;
                EventHub.getInstance()
                    .debug("y", error + "Error Loading series using MetaData Root ID");
            }
            break;
            default: {
                error = (Throwable) arg;
                EventHub.getInstance()
                    .debug("PreviewPlaybackController",
                        error.getClass().getSimpleName() + ": Error occurred with message: " + error.getMessage());
            }
            break;
        }
    }
}
