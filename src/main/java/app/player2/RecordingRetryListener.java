/*
 * Dialog button listener that starts its handler's recording request for the given content, but
 * only for the positive button.
 */
package app.player2;

import app.dialog.BaseAlertDialog;
import com.symerex.client.connect.core.datasources.ContentData;

public final class RecordingRetryListener implements BaseAlertDialog.ButtonClickListener {
    public final ResolutionErrorHandler handler;
    public final ContentData contentData;

    public RecordingRetryListener(ResolutionErrorHandler handler, ContentData contentData) {
        this.handler = handler;
        this.contentData = contentData;
    }

    @Override
    public final void onButtonClick(int which) {
        // -1 is the value of DialogInterface.BUTTON_POSITIVE; any other button does nothing.
        if (which == -1) {
            handler.subscribeToRecording(contentData);
        }
    }
}
