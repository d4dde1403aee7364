/*
 * Routes a report by its type. The dispatcher's holder must be a Crashlytics Report. Type ordinal
 * 0 goes to the primary handler and ordinal 1 to the secondary handler, and each gets the same
 * dispatcher and flag.
 */
package app.report;

import com.google.firebase.crashlytics.internal.report.model.Report;

import app.tasks.CompletionDispatcher;

public final class ReportTypeRouter implements ReportHandler {
    public final DwellListener primaryHandler;
    public final EpgRowAdapter secondaryHandler;

    public ReportTypeRouter(DwellListener dwellListener, EpgRowAdapter epgRowAdapter) {
        this.primaryHandler = dwellListener;
        this.secondaryHandler = epgRowAdapter;
    }

    @Override // app.report.ReportHandler
    public final boolean handle(CompletionDispatcher completionDispatcher, boolean flag) {
        Report report = (Report) completionDispatcher.holder;
        int ordinal = report.getType().ordinal();
        if (ordinal == 0) {
            this.primaryHandler.handleReport(completionDispatcher, flag);
            return true;
        }
        // Any other type ordinal is left unhandled and reported as false.
        if (ordinal != 1) {
            return false;
        }
        this.secondaryHandler.processReport(completionDispatcher, flag);
        return true;
    }
}
