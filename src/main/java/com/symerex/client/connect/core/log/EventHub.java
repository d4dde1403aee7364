/*
 * Central hub for both plain log lines and structured events, reached through a lazily created
 * singleton. The level methods and log all pass through dispatch, which packs each non-empty
 * message with its tag, level and the calling thread's name into a LogTask and hands it to
 * logWriter's worker. LogEvents go through publish, or one of its alias methods, onto an RxJava
 * PublishSubject, which forwards them to the sinks registered by name through subscribe; the
 * constructor registers logWriter as one such sink. The hub also holds one public instance of each
 * event payload and context object, created along with the hub.
 */
package com.symerex.client.connect.core.log;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;
import com.symerex.client.connect.core.log.event.context.EventContext;
import com.symerex.client.connect.core.log.event.context.UpdateCustomDataEvent;
import com.symerex.client.connect.core.log.event.context.UserInfo;
import com.symerex.client.connect.core.log.event.hpt.HPTInfo;
import com.symerex.client.connect.core.log.event.hpt.HPTSuccessInfo;
import com.symerex.client.connect.core.log.event.payload.AppLaunchInfo;
import com.symerex.client.connect.core.log.event.payload.BlackOutInfo;
import com.symerex.client.connect.core.log.event.payload.BufferingInfo;
import com.symerex.client.connect.core.log.event.payload.CommonEventInfo;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.MediaInfo;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.core.log.event.payload.NavigationInfo;
import com.symerex.client.connect.core.log.event.payload.PinInfo;
import com.symerex.client.connect.core.log.event.payload.ReferrerInfo;
import com.symerex.client.connect.core.log.event.payload.RetaContextInfo;
import com.symerex.client.connect.core.log.event.payload.ScreenViewInfo;
import com.symerex.client.connect.core.log.event.payload.SearchInfo;
import com.symerex.client.connect.core.log.event.payload.TrickPlayInfo;
import com.symerex.client.connect.core.log.event.payload.UpgradeInfo;
import com.symerex.client.connect.core.log.event.payload.error.ErrorDevInfo;
import com.symerex.client.connect.core.log.event.payload.error.ErrorInfo;
import com.symerex.client.connect.core.log.event.payload.error.MediaErrorInfo;
import com.symerex.client.connect.core.log.event.performance.DevAppBuildInfo;
import com.symerex.client.connect.core.log.event.performance.DevAppStateInfo;
import com.symerex.client.connect.core.log.event.performance.DevStartupInfo;
import com.symerex.client.util.StringUtils;

import java.util.HashMap;

import logging.LogExecutor;
import logging.LogSink;
import logging.LogTask;

import rx.subjects.PublishSubject;

import rx.Subscriber;
import rx.Subscription;

public final class EventHub {
    /**
     * Holds the hub made by getInstance; read it through getInstance so it is created on first
     * use.
     */
    public static EventHub instance;

    public final EventContext eventContext = new EventContext();
    /**
     * The only payload holder that is not final, so the whole ContentInfo object can be replaced,
     * while lastContent stays the same object for the hub's life.
     */
    public ContentInfo currentContent = new ContentInfo();
    public final ContentInfo lastContent = new ContentInfo();
    public final MediaInfo mediaInfo = new MediaInfo();
    public final MediaErrorInfo mediaErrorInfo = new MediaErrorInfo();
    public final MediaStats mediaStats = new MediaStats();
    public final BufferingInfo bufferingInfo = new BufferingInfo();
    public final BufferingInfo lastBufferingInfo = new BufferingInfo();
    public final AppLaunchInfo appLaunchInfo = new AppLaunchInfo();
    public final UpgradeInfo upgradeInfo = new UpgradeInfo();
    public final ReferrerInfo referrerInfo = new ReferrerInfo();
    public final TrickPlayInfo trickPlayInfo = new TrickPlayInfo();
    public final ScreenViewInfo screenViewInfo = new ScreenViewInfo();
    public final NavigationInfo navigationInfo = new NavigationInfo();
    public final ErrorDevInfo errorDevInfo = new ErrorDevInfo();
    public final ErrorInfo errorInfo = new ErrorInfo();
    public final RetaContextInfo retaContext = new RetaContextInfo();
    public final PinInfo pinInfo = new PinInfo();
    public final BlackOutInfo blackOutInfo = new BlackOutInfo();
    public final SearchInfo searchInfo = new SearchInfo();
    public final DevAppBuildInfo devAppBuildInfo = new DevAppBuildInfo();
    public final DevAppStateInfo devAppStateInfo = new DevAppStateInfo();
    public final DevStartupInfo devStartupInfo = new DevStartupInfo();

    public final HPTInfo hptInfo = new HPTInfo();
    public final HPTSuccessInfo hptSuccessInfo = new HPTSuccessInfo();

    public final LogExecutor logWriter = new LogExecutor();

    public boolean enabled = false;
    /**
     * Threshold read by Log4jAppender.append, which drops any record whose mapped level has a
     * lower ordinal than this one's.
     */
    public EventConstants.LogLevel minLevel = EventConstants.LogLevel.VERBOSE;
    /**
     * A PublishSubject delivers each event only to the subscribers attached when publish runs;
     * nothing is buffered or replayed for sinks added later.
     */
    public final PublishSubject<LogEvent> eventSubject = PublishSubject.create();
    /**
     * Keyed by sink name, so subscribe can tell whether a name already has a live subscription.
     */
    public final HashMap<String, Subscription> subscriptions = new HashMap();

    /**
     * Lazy singleton; creation is synchronized so concurrent first calls share one hub.
     */
    public static synchronized EventHub getInstance() {
        if (instance == null) {
            instance = new EventHub();
        }
        return instance;
    }

    /**
     * Messages that StringUtils.isNotEmpty rejects are dropped without creating a task; the
     * arguments travel unformatted in the LogTask and are handed to logWriter.worker to run.
     */
    public void dispatch(String tag, EventConstants.LogLevel level, String message, Object... args) {
        if (StringUtils.isNotEmpty(message)) {
            // Read here, on the caller's thread, so the task carries the caller's name wherever it
            // later runs.
            String threadName = Thread.currentThread().getName();
            LogTask task = new LogTask(logWriter, tag, level, threadName, message, args);
            logWriter.worker.execute(task);
        }
    }

    /**
     * Each of the five level methods only fixes the level and forwards to dispatch; none of them
     * checks minLevel.
     */
    public void verbose(String tag, String message, Object... args) {
        dispatch(tag, EventConstants.LogLevel.VERBOSE, message, args);
    }

    public void debug(String tag, String message, Object... args) {
        dispatch(tag, EventConstants.LogLevel.DEBUG, message, args);
    }

    public void info(String tag, String message, Object... args) {
        dispatch(tag, EventConstants.LogLevel.INFO, message, args);
    }

    public void warn(String tag, String message, Object... args) {
        dispatch(tag, EventConstants.LogLevel.WARN, message, args);
    }

    public void error(String tag, String message, Object... args) {
        dispatch(tag, EventConstants.LogLevel.ERROR, message, args);
    }

    /**
     * Calls onNext on every current subscriber of eventSubject, on the calling thread.
     */
    public void publish(LogEvent event) {
        eventSubject.onNext(event);
    }

    /** Same as publish, under the names some callers use. */
    public void postEvent(LogEvent event) {
        publish(event);
    }

    public void logEvent(LogEvent event) {
        publish(event);
    }

    public void post(LogEvent event) {
        publish(event);
    }

    /** A plain log line, written at debug level. */
    public void log(String tag, String message, Object... args) {
        debug(tag, message, args);
    }

    /**
     * The id is stored before the UpdateCustomDataEvent is published, so a subscriber that reacts
     * by reading eventContext sees the new id; getInstance creates the hub here if it does not
     * exist yet.
     */
    public static void setExternalId(String externalId) {
        getInstance().eventContext.setExternalId(externalId);
        getInstance().publish(new UpdateCustomDataEvent());
    }

    /**
     * Registers the sink only when the name is unknown or its earlier subscription has ended, so
     * calling twice with the same name and a live subscription never subscribes a second sink. A
     * sink that already is an RxJava Subscriber is subscribed directly.
     */
    public void subscribe(String name, LogSink sink) {
        if (!subscriptions.containsKey(name) || subscriptions.get(name).isUnsubscribed()) {
            // sinks that are not subscribers yet get wrapped into one
            subscriptions.put(name, (Object) sink instanceof Subscriber
                    ? eventSubject.subscribe((Subscriber) (Object) sink)
                    : eventSubject.subscribe(new rx.internal.util.ObserverSubscriber<>(sink)));
        }
    }

    /**
     * Each new hub subscribes logWriter under the name "b" straight away, so events published on
     * it reach that sink from the start.
     */
    public EventHub() {
        new UserInfo();
        new CommonEventInfo();
        // Add any default sinks
        subscribe("b", logWriter);
    }
}
