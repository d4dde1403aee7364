package com.symerex.client.connect.mobile.playback;

import android.app.Activity;
import android.app.AlertDialog;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.DispatchingRunnable;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.media.playflow.PlaybackResolverException;
import app.connect.component.ConnectComponentImpl;
import app.playback.PlaybackContentResolver;
import app.playback.PlayableVerifier;
import app.login.LogConstants;
import epg.LocationMapper;
import bratera.LoginPlaybackCheck;
import ui.alert.ErrorAlert;
import rxsupport.SubscriberAdapter;
import rx.Subscription;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

/**
 * This utility launches the playback flow for content described by {@link ContentData}.
 *
 * It checks the login status, profile selection and content playability and then launches the content details flow.
 */
public final class MobileZaldaFen {

    /**
     * Shared across the flow: holds the pending profile selection subscription, cleared whenever a
     * step consumes it.
     */
    public static Subscription subscription;
    public static String currentContentId = "";

    public interface ZaldaFenListener {
        void onSuccess();

        void onError(Throwable throwable);
    }

    /** Either triggers an error, when the content does not exist or starts the playback flow. */
    public static rx.Subscription resolvePlayback(Activity activity,
                                                     ContentData content,
                                                     ZaldaFenListener callback,
                                                     boolean closeDetailsOnEnd) {
        // Null content is reported to the listener, and null is returned instead of a handle.
        if (content == null) {
            if (callback != null) {
                callback.onError(new IllegalArgumentException("ContentData is required"));
            }
            return null;
        }

        // 1. Validate the logged in state of the user

        LogConstants checks = new LogConstants();
        LoginController loginController = AppManager.component.getLoginController();
        checks.enabled = true;
        // Checks are marked required, so a failed login check stops the flow before profile
        // selection.
        rx.Completable checkFlow = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Completable(checks.wrapTask(new LoginPlaybackCheck(loginController)));

        rx.functions.Action0 completionAction = Actions.empty();
        rx.Completable resultFlow = checkFlow.doAfterTerminate(completionAction);

        // 2. Continue with the selected profile and the playable content

        ProfileSelectionAction action = new ProfileSelectionAction(activity, content, callback, closeDetailsOnEnd);
        // Handle returned to the caller for cancelling the flow.
        rx.subscriptions.MultipleAssignmentSubscription cancellable = new rx.subscriptions.MultipleAssignmentSubscription();
        resultFlow.unsafeSubscribe(new SubscriberAdapter(action, cancellable));

        return cancellable;
    }
    
    /** Localized error reporting of the playback flow. */
    public static void showPlaybackError(Activity activity, ContentData content, Throwable throwable,
                                          boolean close) {

        // Resolver exceptions carry their own title and details; anything else gets a generic
        // alert whose "try again" runs a dispatch for this content.
        if (throwable instanceof PlaybackResolverException) {
            PlaybackResolverException resolverException = (PlaybackResolverException) throwable;
            ContentSharer contentSharer = new ContentSharer(activity, close);
            contentSharer.handleResolutionError(activity, resolverException.getErrorCode(), resolverException.content);
        } else {
            ErrorAlert.Builder builder = new ErrorAlert.Builder("MobileZaldaFenController error " + throwable);
            builder.buttonListener = which -> { if (which == AlertDialog.BUTTON_NEGATIVE) new DispatchingRunnable(3, activity, content).call(); };
            builder.showIn(activity);
            EventHub.getInstance().error("p", "Playback Resolution failed with error: " + throwable);
        }
    }

    /** This is supposed to be playable content, it will be verified here & launched into playback mode at the end. */
    public static void startPlayback(int seekPosition, Activity activity, ContentData contentData, ZaldaFenListener callback,
                                      boolean closeDetailsOnEnd) {
        // Resolve and verify on the IO scheduler, then return to the scheduler from uk.a_2.a for
        // the error handler and the result subscriber.
        PlaybackContentResolver.resolveTarget(contentData, false)
                .flatMap(new PlayableVerifier(false, 1))
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError(new PlayableContentErrorHandler(activity, contentData, closeDetailsOnEnd))
                .flatMap(new LocationMapper(activity, 3))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ContentResolveSubscriber(seekPosition, activity, contentData, callback, closeDetailsOnEnd));
    }
}
