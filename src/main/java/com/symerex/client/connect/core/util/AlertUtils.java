/*
 * Static helpers that build and show app dialogs outside any activity. Each one fills an alert
 * builder's title, message and buttons, then calls showWithoutActivity as its last step. Text
 * comes either from Android resource ids or from the localized strings held by the component's
 * network config. The search and purchase helpers use those strings for placeholder substitution
 * and server-supplied overrides. The DNS helper reports the throwable to the presenter before
 * showing its dialog, and the purchase and record-option helpers pass the user's response back
 * through a runnable or a result handler.
 */
package com.symerex.client.connect.core.util;

import android.content.Context;
import android.content.res.Resources;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.device.DialogDismissListener;
import com.symerex.client.connect.core.CorePresenter;
import app.connect.component.ConnectComponentImpl;
import app.localization.LocalizedStrings;
import app.dialog.AlertBuilder;
import app.dialog.ErrorAlertDialog;
import app.dialog.SimpleAlertDialog;
import app.errors.ErrorCodeBuilder;
import ui.alert.ErrorAlert;

/**
 * Holds no state; methods that need localized strings reach them through the static
 * AppManager.component, cast to ConnectComponentImpl, so that component must be set and of that
 * type before they run.
 */
public class AlertUtils {
    /**
     * Returns the localized no-results message with {QUERY} replaced by the query; a null query
     * throws on the length check.
     */
    public static String getSearchNoResultsMessage(final String query) {
        String truncatedQuery = query;

        // Truncate query if longer than 50 characters.
        if (query.length() > 50) {
            // Queries longer than 50 characters keep their first 50 and gain the localized
            // ellipsis, so a 62-character query becomes characters 0 to 49 plus the ellipsis,
            // while one of exactly 50 is left whole.
            final LocalizedStrings stringLabels = ((ConnectComponentImpl) AppManager.component).getNetworkConfig();
            final String ellipsis = stringLabels.getResolvedString(R.string.ellipsis);
            truncatedQuery = query.substring(0, 50) + ellipsis;
        }

        // The replacement map has the single key {QUERY}, so the template's placeholder must be
        // spelled exactly that way to be filled.
        final String template = ((ConnectComponentImpl) AppManager.component).getNetworkConfig().getStringWithReplacements(R.string.no_search_results_message,
                                    ImmutableMap.ofOne("{QUERY}", truncatedQuery));

        return template;
    }

    /**
     * Reports the error to the presenter first, then shows a generic error dialog with the no-DNS
     * title and the caller's message resource id.
     */
    public static void showDnsErrorAlert(int msgId, Throwable t, CorePresenter presenter) {
        presenter.onError(t);
        final AlertBuilder builder = new ErrorAlertDialog.ErrorAlertBuilder(ErrorType.GENERIC_ERROR);
        builder.titleId = R.string.no_dns_title;
        builder.messageId = msgId;
        builder.showWithoutActivity();
    }

    /**
     * Shows an OK-only purchase alert carrying a fixed error code, and hands the given runnable to
     * the dialog's dismiss listener.
     */
    public static void showPurchaseAlert(final ContentData contentData, final Context context,
            final Runnable purchaseContentRunnable) {

        final Resources res = context.getResources();
        final LocalizedStrings stringLabels = ((ConnectComponentImpl) AppManager.component).getNetworkConfig();

        // Produces text such as "Not purchased: content data ref type: X content id: Y" from the
        // content's fields, given to the error builder.
        final String logMsg = new StringBuilder()
                .append("Not purchased: content data ref type: ")
                .append(contentData.refType)
                .append(" content id: ")
                .append(contentData.contentId)
                .toString();

        ErrorAlert.Builder builder = new ErrorAlert.Builder(logMsg);

        final String defaultTitle = res.getString(R.string.purchase_alert_title);
        // A non-empty server string for purchase_alert_title overrides the bundled resource title;
        // a null return would throw on isEmpty.
        final String serverTitle = stringLabels.getStringByKey("purchase_alert_title");
        // Both id fields are set to -1 while the matching text fields carry the resolved strings
        // directly.
        builder.titleId = -1;
        builder.title = (serverTitle.isEmpty()) ? defaultTitle : serverTitle;

        final String purchaseMessage = stringLabels.getResolvedString(R.string.purchase_alert_message);

        builder.messageId = -1;
        builder.message = purchaseMessage;

        // The code is built from the prefix MED with subcode 13, and describe() turns it into the
        // string stored on the builder.
        final ErrorCodeBuilder code = new ErrorCodeBuilder("MED");
        code.subcode = 13;
        builder.code = code.describe();

        builder.useOkOnly();

        builder.dismissListener = new DialogDismissListener(
                purchaseContentRunnable, 1);

        builder.showWithoutActivity();
    }

    public static void showDisasterRecoveryAlert() {
        // Plain alert with a resource message and a single OK button; no title is set.
        final AlertBuilder builder = new SimpleAlertDialog.SimpleAlertBuilder();
        builder.messageId = R.string.disaster_recovery_message_play;
        builder.positiveButtonTextId = R.string.ok;
        builder.showWithoutActivity();
    }

    /** Out-of-home users restricted there are told that recordings are unavailable. */
    public static void showFeatureUnavailableAlert() {
        final AlertBuilder builder = new SimpleAlertDialog.SimpleAlertBuilder();
        // Unlike the disaster-recovery alert, the message is resolved through the network config's
        // localized strings instead of being passed as a resource id.
        builder.message = ((ConnectComponentImpl) AppManager.component).getNetworkConfig()
                .getResolvedString(R.string.out_of_home_alert_recordings_disable_message);
        builder.positiveButtonTextId = R.string.ok;
        builder.showWithoutActivity();
    }

    /** Offers recording the whole series or the single episode; the handler gets the button. */
    public static void showRecordOptions(final ContentData data, final Context context,
            final handlers.RecordOptionsResultHandler resultHandler) {
        final SimpleAlertDialog.SimpleAlertBuilder builder = new SimpleAlertDialog.SimpleAlertBuilder();
        builder.titleId = R.string.record_options_text;
        // Buttons are the all-recordings label, -1 for the middle slot, and the single-episode
        // label, in that order.
        builder.setButtons(R.string.manage_recording_recording_set_alert_all, -1,
                R.string.manage_recording_recording_set_alert_episode);
        builder.cancelable = true;
        // Each press forwards the same content data together with the pressed button value to the
        // handler.
        builder.buttonListener = which -> resultHandler.onResult(data, which);
        builder.showWithoutActivity();
    }
}
