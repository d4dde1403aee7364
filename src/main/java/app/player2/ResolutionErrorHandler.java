/*
 * Turns a resolution error code into feedback for the user: a toast, an alert carrying a MED error
 * code, the purchase alert, the subclass's play options, or only a debug log for unknown codes.
 * Subclasses supply the context and the play options view. For a recording that is not available,
 * both the alert's button and its dismissal lead to subscribeToRecording, which deletes the
 * recording through the recording manager. The stored subscription stops a second call from
 * starting another request while one is still running.
 */
package app.player2;

import android.content.Context;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.CallbackHandler;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.location.MiscActionDispatcher;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.core.util.AlertUtils;
import app.connect.component.ConnectComponentImpl;
import app.dialog.AlertBuilder;
import app.dialog.SimpleAlertDialog;
import app.errors.ErrorCodeBuilder;
import ui.alert.CancelClickListener;
import ui.alert.ErrorAlert;

public abstract class ResolutionErrorHandler {

    public static final int NO_ERROR = 0;

    /**
     * Latest delete request. It is null before the first request; an unsubscribed value means the
     * previous request finished or was cancelled, so a new one may start.
     */
    public rx.Subscription subscription;

    public abstract Context getContext();

    public abstract void showPlayOptions(ContentData contentData);

    /**
     * Overridable. The default shows a cancelable alert with subcode 29, without needing an
     * activity.
     */
    public void showProgramNoLongerAiringAlert() {
        EventHub.getInstance().debug("NET003DEBUG", "Showing program no longer airing alert");
        AlertBuilder dialog = new SimpleAlertDialog.SimpleAlertBuilder();
        dialog.titleId = R.string.program_not_airing_alert_tile;
        ErrorCodeBuilder errorInfo = new ErrorCodeBuilder("MED");
        errorInfo.subcode = 29;
        dialog.setCode(errorInfo.describe());
        dialog.positiveButtonTextId = R.string.playback_options_alert_ok_btn;
        dialog.cancelable = true;
        dialog.buttonListener = new CancelClickListener(null);

        dialog.showWithoutActivity();
    }

    public final void subscribeToRecording(ContentData contentData) {
        rx.Subscription current = subscription;
        // a request is still running
        if (current != null && !current.isUnsubscribed())
            return;

        // Converts the RxJava 3 Completable from deleteRecording to RxJava 1 and delivers its
        // result on the Android main thread. Completion goes to the dispatcher and errors go to
        // the callback handler.
        subscription = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Completable(RecordingManager.deleteRecording(contentData))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new MiscActionDispatcher(this, 1), new CallbackHandler(1));
    }

    public final void handleResolutionError(Context context, int resolutionError, ContentData contentData) {
        // Codes 1 and 4 show long toasts, 2 shows play options, 3, 5, 6, 7 and 8 show alerts, 9
        // shows the purchase alert, and anything else is only logged.
        switch (resolutionError) {
            case 3:
                EventHub.getInstance().debug("NET003DEBUG", "onResolutionError, PROGRAM_NO_LONGER_AIRING");
                showProgramNoLongerAiringAlert();
                break;
            case 4:
                EventHub.getInstance().verbose("PLAYBACKSEQUENCE", "Asset not available");
                ToastHelper.show(context,
                        ((ConnectComponentImpl) AppManager.component).getNetworkConfig().getResolvedString(R.string.asset_not_available),
                        ToastHelper.Duration.LONG);
                break;
            case 7: {
                EventHub.getInstance().verbose("PLAYBACKSEQUENCE", "Delete recording overlay for blackout content");
                ((ConnectComponentImpl) AppManager.component).getLocationProvider();
                // Alert with a delete button and subcode 34. Because it is cancelable, it can also
                // be dismissed without pressing a button.
                SimpleAlertDialog.SimpleAlertBuilder builder = new SimpleAlertDialog.SimpleAlertBuilder();
                builder.titleId = R.string.recording_not_available;
                builder.messageId = R.string.recording_not_available_text;
                ErrorCodeBuilder errorInfo = new ErrorCodeBuilder("MED");
                errorInfo.subcode = 34;
                builder.setCode(errorInfo.describe());
                builder.setButtons(R.string.recording_not_available_delete_button, -1, -1);
                builder.cancelable = true;
                builder.buttonListener = new RecordingRetryListener(this, contentData);
                // Any dismissal also calls subscribeToRecording, so closing the alert without
                // pressing a button deletes the recording too. A second call made while the first
                // request is still running returns early.
                builder.dismissListener = new RetryOnDismissListener(this, contentData);

                builder.showWithoutActivity();
            }
            break;
            case 8: {
                EventHub.getInstance().verbose("PLAYBACKSEQUENCE", "Disaster recovery is active");
                // Message-only alert with subcode 35; no button text or listener is set.
                AlertBuilder dialog = new SimpleAlertDialog.SimpleAlertBuilder();
                dialog.messageId = R.string.disaster_recovery_play;
                ErrorCodeBuilder errorInfo = new ErrorCodeBuilder("MED");
                errorInfo.subcode = 35;
                dialog.setCode(errorInfo.describe());
                dialog.cancelable = true;
                dialog.showWithoutActivity();
                break;
            }
            case 5: {
                EventHub.getInstance().debug("NET003DEBUG", "onResolutionError, INVALID_RECORDING");
                EventHub.getInstance().debug("NET003DEBUG", "Showing invalid recording alert");
                // Uses the error alert builder with an OK-only button and subcode 32.
                ErrorAlert.Builder errorDialog = new ErrorAlert.Builder("Invalid Recording");
                errorDialog.messageId = R.string.server_not_available_message;
                ErrorCodeBuilder errorInfo = new ErrorCodeBuilder("MED");
                errorInfo.subcode = 32;
                errorDialog.setCode(errorInfo.describe());
                errorDialog.useOkOnly();
                errorDialog.showWithoutActivity();
                break;
            }
            case 2:
                EventHub.getInstance().verbose("PLAYBACKSEQUENCE", "Play options overlay");
                showPlayOptions(contentData);
                break;
            case 9:
                AlertUtils.showPurchaseAlert(contentData, context, null);
                break;
            case 6: {
                // Blackout alert with a title, a message, an OK button and subcode 33.
                AlertBuilder dialog1 = new SimpleAlertDialog.SimpleAlertBuilder();
                dialog1.titleId = R.string.alert_blackout_title;
                dialog1.messageId = R.string.alert_blackout_message;
                ErrorCodeBuilder errorInfo = new ErrorCodeBuilder("MED");
                errorInfo.subcode = 33;
                dialog1.setCode(errorInfo.describe());
                dialog1.positiveButtonTextId = R.string.ok;
                dialog1.cancelable = true;
                dialog1.showWithoutActivity();
                break;
            }
            case 1:
                ToastHelper.show(context,
                        ((ConnectComponentImpl) AppManager.component).getNetworkConfig().getResolvedString(R.string.play_action_not_playable),
                        ToastHelper.Duration.LONG);
                break;
            default:
                EventHub.getInstance().debug("s", "onResolutionError::" + resolutionError);
        }
    }
}
