/*
 * Contract for handlers that take a completion dispatcher and a flag and return whether they
 * handled it.
 */
package app.report;

import app.tasks.CompletionDispatcher;

public interface ReportHandler {
    boolean handle(CompletionDispatcher completionDispatcher, boolean flag);
}
