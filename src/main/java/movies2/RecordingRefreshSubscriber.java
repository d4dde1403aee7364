/*
 * Receives the single refresh result for a RecordingDetailsFragment on the main thread and updates
 * the page. A result with content replaces the fragment's content and redraws the buttons. An
 * empty result either shows a not-found alert or leaves the page, and an error still draws the
 * buttons from the content already held.
 */
package movies2;

import app.dialog.AlertBuilder;
import app.dialog.BaseAlertDialog;
import app.dialog.SimpleAlertDialog;
import app.callback.CallbackDispatcher2;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.tv.FragmentNavigator;
import com.symerex.client.connect.tv.TvControllerFragment;
import com.symerex.client.util.NetworkUtil;

import rx.SingleSubscriber;

/**
 * Subscriber for refreshing recordings
 */
public final class RecordingRefreshSubscriber extends SingleSubscriber {

    public final RecordingDetailsFragment fragment;

    public RecordingRefreshSubscriber(RecordingDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onError(Throwable e) {
        int i = RecordingDetailsFragment.DEFAULT_ID;

        RecordingDetailsFragment fragment = this.fragment;
        ((TvControllerFragment) fragment.tvController).hideSpinner();
        // After logging, the buttons are still set up from the old content, so the page still gets
        // its buttons without the refreshed state.
        EventHub.getInstance().error("e", "Error in Refreshing Recording", e.getMessage());
        EventHub.getInstance().debug("NET003DEBUG", "error in MovieRecordingDetailsFragment refreshing recording: {}, network available: {}",
                e, NetworkUtil.isNetworkAvailable(fragment.getContext()));
        // update UI
        RecordingDetailsFragment.updateButtons(fragment);
        unsubscribe();
    }

    @Override
    public final void onSuccess(Object result) {
        ContentData refreshedData = (ContentData) result;

        RecordingDetailsFragment fragment = this.fragment;
        // A fragment leaving the screen gets no UI changes; this early return also skips the
        // spinner hide, the flag clear and the unsubscribe below.
        if (fragment.isDetached() || fragment.isRemoving()) {
            return;
        }

        ((TvControllerFragment) fragment.tvController).hideSpinner();

        // A null result means the recording was not found; the alert shows only while
        // alertOnMissing is true, and otherwise the page pops if it still has a navigator.
        if (refreshedData != null) {
            fragment.content = refreshedData;
            RecordingDetailsFragment.updateButtons(fragment);
        } else if (fragment.alertOnMissing) {
            // Recording not found: notify the user.
            BaseAlertDialog.clearPending();
            // Pending alerts are cleared just above; OK is the only button set, and cancelling the
            // dialog pops the page through popPage.
            AlertBuilder builder = new SimpleAlertDialog.SimpleAlertBuilder();
            builder.positiveButtonTextId = R.string.ok;
            builder.titleId = R.string.rec_not_found_alert_title;
            builder.messageId = R.string.movie_rec_not_found_alert_msg;
            builder.cancelListener = dialog -> RecordingRefreshSubscriber.popPage(fragment);
            builder.buttonListener = new CallbackDispatcher2(fragment, 2);
            builder.showIn(fragment.getActivity());
        } else if (fragment.uiFragmentInterface != null) {
            ((FragmentNavigator) fragment.uiFragmentInterface).doPop(true);
        }

        // Cleared on every handled result, so a later empty result pops the page instead of
        // alerting again.
        fragment.alertOnMissing = false;
        unsubscribe();
    }

    /** Cancelling the not-found alert leaves the page, when it still has a navigator. */
    public static void popPage(RecordingDetailsFragment fragment) {
        if (fragment.uiFragmentInterface != null) {
            ((FragmentNavigator) fragment.uiFragmentInterface).doPop(true);
        }
    }
}
