/*
 * State-machine action that shows the EULA dialog for the activity stored on the machine's
 * blackboard under "activity". It acts only when the warden's queue of pending message ids is not
 * empty and its head is 0. It then makes a new DialogHolder the warden's owner and builds the
 * dialog with accept, show, cancel and dismiss listeners from this package. The dialog must be
 * built on the main thread and is not shown for a destroyed activity. Its message text and its
 * terms and privacy links are set after the show call.
 */
package com.symerex.client.connect.mobile;

import android.app.Dialog;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.CoreBaseActivity;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsClickListener;
import com.symerex.client.connect.core.util.ImmutableMap;
import app.connect.component.ConnectComponentImpl;
import app.state.StateMachine;
import app.state.StateAction;
import app.ui.ButtonClickListener;
import app.ui.CancelListenerWrapper;
import app.ui.DialogHolder;
import app.ui.DismissListenerWrapper;
import app.ui.ShowListenerWrapper;

import java.util.PriorityQueue;

public final class ShowEulaTask extends StateAction {
    public final MessageWarden warden;

    public ShowEulaTask(MessageWarden messageWarden) {
        this.warden = messageWarden;
    }

    @Override
    public final void run() {
        StateMachine machine = this.stateMachine;
        String tag = StateMachine.TAG;
        // A blackboard value that is not a CoreBaseActivity is logged and treated as absent, so
        // nothing is shown.
        Object value = machine.blackboard.get("activity");
        try {
            EventHub.getInstance().debug(tag, "StateMachine, Get BLACKBOARD_DATA: Key=[{}], Value=[{}]", "activity",
                    value == null ? "null" : CoreBaseActivity.class.cast(value).toString());
            if (value != null) {
                value = CoreBaseActivity.class.cast(value);
            } else {
                value = null;
            }
        } catch (ClassCastException e) {
            EventHub.getInstance().debug(tag,
                    "StateMachine, Get BLACKBOARD_DATA: Value " + value + " is not an instance of class "
                            + CoreBaseActivity.class.toString());
            value = null;
        }
        CoreBaseActivity activity = (CoreBaseActivity) value;
        if (activity != null) {
            final MessageWarden messageWarden = this.warden;
            // The queue is a PriorityQueue, so peek returns the smallest pending id; this dialog
            // is built only when that id is 0.
            if (!messageWarden.pendingIds.isEmpty()) {
                PriorityQueue priorityQueue = messageWarden.pendingIds;
                final int intValue = ((Integer) priorityQueue.peek()).intValue();
                if (!priorityQueue.isEmpty() && intValue == 0) {
                    final DialogHolder dialogHolder = new DialogHolder();
                    // The holder becomes the warden's owner before the dialog exists;
                    // ClearDialogTask later resets owner to null.
                    messageWarden.owner = dialogHolder;
                    final EulaCancelListener eulaCancelListener = new EulaCancelListener();
                    final EulaAcceptListener eulaAcceptListener = new EulaAcceptListener(activity);
                    final EulaShowListener eulaShowListener = new EulaShowListener();
                    // Type 0 makes the dismiss listener move the warden's state machine to
                    // "showToShow" or "showToIdle", depending on whether ids are still queued.
                    final MessageDismissListener messageDismissListener = new MessageDismissListener(messageWarden, 0);
                    final View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_eula, null);
                    // A thread without a looper fails with "Looper is null", and any other
                    // non-main thread fails with the main-thread message; no dialog is created in
                    // either case.
                    if (Looper.myLooper() == null || Looper.getMainLooper() == null) {
                        throw new IllegalThreadStateException("Looper is null");
                    } else if (!Looper.myLooper().equals(Looper.getMainLooper())) {
                        throw new IllegalThreadStateException("Show method should be called from main thread");
                    } else {
                        if (!dialogHolder.showing) {
                            dialogHolder.dialog = new Dialog(activity, R.style.OverlayDialog);
                            // Clicks on the accept button go through the holder wrapper to
                            // EulaAcceptListener, which updates the profile or preferences.
                            final ButtonClickListener buttonClickListener = new ButtonClickListener(dialogHolder, eulaAcceptListener);
                            inflate.findViewById(R.id.acceptBtn).setOnClickListener(buttonClickListener);
                            dialogHolder.dialog.setOnShowListener(new ShowListenerWrapper(dialogHolder, eulaShowListener));
                            dialogHolder.dialog.setOnDismissListener(new DismissListenerWrapper(dialogHolder, messageDismissListener));
                            dialogHolder.dialog.setOnCancelListener(new CancelListenerWrapper(eulaCancelListener));
                            dialogHolder.dialog.setContentView(inflate);
                            // Showing a dialog for a destroyed activity fails with a window-token
                            // error, so the holder is instead marked as not showing.
                            if (!activity.isDestroyed()) {
                                dialogHolder.dialog.show();
                            } else {
                                dialogHolder.showing = false;
                            }
                        }
                        // The text is the eula_overlay_text string with "{PRODUCT}" replaced by
                        // the resolved app name, rendered as HTML; the terms and privacy labels
                        // get their own click listeners.
                        if (inflate != null) {
                            ((TextView) inflate.findViewById(R.id.eula_message)).setText(Html.fromHtml(((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getStringWithReplacements(R.string.eula_overlay_text, ImmutableMap.ofOne("{PRODUCT}", ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.app_name)))));
                            ((TextView) inflate.findViewById(R.id.terms)).setOnClickListener(new androidx.media3.ui.e_2(activity, 5));
                            ((TextView) inflate.findViewById(R.id.privacy)).setOnClickListener(new SeriesOptionsClickListener(activity, 4));
                        }
                    }
                }
            }
        }
    }
}
