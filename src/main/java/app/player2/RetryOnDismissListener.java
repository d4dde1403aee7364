/*
 * On any dismissal of the dialog, asks the handler to run its recording request for the stored
 * content. The handler's own check skips the request while an earlier one is still running.
 */
package app.player2;

import android.content.DialogInterface;

import com.symerex.client.connect.core.datasources.ContentData;

public final class RetryOnDismissListener implements DialogInterface.OnDismissListener {
    public final ResolutionErrorHandler handler;
    public final ContentData contentData;

    public RetryOnDismissListener(ResolutionErrorHandler handler, ContentData contentData) {
        this.handler = handler;
        this.contentData = contentData;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        handler.subscribeToRecording(contentData);
    }
}
