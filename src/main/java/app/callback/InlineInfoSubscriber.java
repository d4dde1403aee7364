/*
 * Receives a loaded program block for onProgramSelected on the main thread. It applies the block
 * through selectProgram only if the presenter still holds the program id captured when the request
 * started.
 */
package app.callback;

import android.view.View;

import com.symerex.client.connect.core.epg.ProgramKey;
import com.symerex.client.connect.core.log.EventHub;

import performance.PerformanceTask;
import rx.SingleSubscriber;

public final class InlineInfoSubscriber extends SingleSubscriber {

    public final View anchor;
    public final PerformanceTask callback;
    public final InlineInfoPresenter presenter;
    public final String programId;

    public InlineInfoSubscriber(InlineInfoPresenter inlineInfoPresenter, String programId, View view, PerformanceTask performanceTask) {
        this.presenter = inlineInfoPresenter;
        this.programId = programId;
        this.anchor = view;
        this.callback = performanceTask;
    }

    /**
     * When currentId has changed or been cleared by dismiss, the result is stale: the row is
     * closed and the performance task ended instead.
     */
    @Override
    public final void onSuccess(Object obj) {
        ProgramKey programKey = (ProgramKey) obj;
        String currentId = this.presenter.currentId;
        if (currentId != null && currentId.equals(this.programId)) {
            this.presenter.selectProgram(this.anchor, programKey, this.callback);
            return;
        }
        this.presenter.dismiss(false);
        this.callback.recordEnd();
    }

    /**
     * Ends timing even on failure, so the task is never left open.
     */
    @Override
    public final void onError(Throwable throwable) {
        this.callback.recordEnd();
        EventHub instance = EventHub.getInstance();
        int level = InlineInfoPresenter.logLevel;
        instance.error("d", "Error while rendering Inline Info");
    }
}
