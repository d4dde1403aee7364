/*
 * Queues Alexa event post jobs and sends them from one worker loop that waits for a network
 * connection, a resolved endpoint and a delivered Discovery event before posting. Callers add jobs
 * through enqueueEvent. run takes them from the shared static eventQueue and either posts them to
 * the endpoint's /v3/events path or puts them back after a delay through the Handler, using
 * scheduleEventPost and DelayedEventPostJob. Static flags and stored preferences (post time,
 * capabilities hash, instance id) decide whether Discovery must be sent again. postStatusChanged
 * holds back the first status event until all three status properties are true. The constructor
 * must run before any delayed post, because it creates the handler.
 */
package com.amazon.alexa.vsk.clientlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.amazon.alexa.vsk.clientlib.AlexaClientManager.EventType;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * run never returns and blocks on eventQueue.take, so an instance is meant to run on its own
 * thread while other threads call enqueueEvent and reset.
 */
final class AlexaClientEventManager implements Runnable {
    public static final String logTag = AlexaClientEventManager.class.getSimpleName();
    /**
     * Positions are fixed by the static block below: 0 is down channel ready, 1 is Alexa enabled,
     * 2 is visibility. scheduleEventPost and postStatusChanged read them by index, so this order
     * must not change.
     */
    public static final ArrayList<AlexaClientEventProperty> statusProperties = new ArrayList<>();
    /**
     * Index of the status property sent right after a fresh Discovery; reset puts it back to 1,
     * the Alexa enabled entry.
     */
    public static int discoveryPropertyIndex = 1;
    /**
     * Latest queued Discovery job, read and written only inside synchronized (this). It is cleared
     * when that job posts successfully or on reset.
     */
    public AlexaClientEventPostJob pendingDiscoveryJob = null;

    static {
        statusProperties.add(new AlexaClientEventProperty(EventType.EVENT_TYPE_STATUS_DOWN_CHANNEL_READY,
                "isDownChannelReady"));
        statusProperties.add(new AlexaClientEventProperty(EventType.EVENT_TYPE_STATUS_ALEXA_ENABLED, "isAlexaEnabled"));
        statusProperties.add(new AlexaClientEventProperty(EventType.EVENT_TYPE_STATUS_VISIBILITY, "isAppInForeground"));
    }

    /**
     * Unbounded (capacity Integer.MAX_VALUE), so offer effectively always succeeds and never
     * blocks.
     */
    public static final LinkedBlockingQueue<AlexaClientEventPostJob> eventQueue =
            new LinkedBlockingQueue<AlexaClientEventPostJob>();

    /**
     * Set by the constructor and static, so creating a second instance replaces the handler for
     * every caller.
     */
    public static Handler handler = null;

    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * True once a Discovery has been sent or found already posted. While it is false, run drops
     * non-Discovery jobs.
     */
    public static final AtomicBoolean discoveryPosted = new AtomicBoolean(false);
    /**
     * After the first status event goes out, later status changes are sent one by one without
     * needing all three properties true.
     */
    public static final AtomicBoolean statusEventSent = new AtomicBoolean(false);

    /**
     * Cached after the first lookup, including the "-" fallback used when the context is null.
     */
    public static String packageName = null;

    /**
     * Queues the job again after the given delay, unless the status value it
     * carries no longer matches the current status property.
     */
    public static boolean scheduleEventPost(final AlexaClientEventPostJob job,
                                            long delayMS) {
        // Make sure all the status values match the job status
        if ((EventType.EVENT_TYPE_STATUS_DOWN_CHANNEL_READY
                .equals(job.eventType) && AlexaClientEventManager.statusProperties
                .get(0).value != job.statusValue)
                || (EventType.EVENT_TYPE_STATUS_ALEXA_ENABLED
                .equals(job.eventType) && AlexaClientEventManager.statusProperties
                .get(1).value != job.statusValue)
                || (EventType.EVENT_TYPE_STATUS_VISIBILITY
                .equals(job.eventType) && AlexaClientEventManager.statusProperties
                .get(2).value != job.statusValue)) {
            // Reached only for a stale status job. For example, a job carrying Alexa enabled true
            // while property 1 is now false is dropped. Jobs of any other type, such as Discovery,
            // skip all three checks and are always rescheduled.
            String msg = "Associated status value was changed. Ignoring Event:"
                    + job.eventType + ",StatusValue:" + job.statusValue;
            Log.debug(logTag, msg);
            return false;
        }

        // The wrapper only puts the job back on eventQueue after the delay, so run checks network,
        // endpoint and Discovery again before the job posts.
        DelayedEventPostJob tmpJob = new DelayedEventPostJob(job);
        postDelayed(tmpJob, delayMS);
        return true;
    }

    /**
     * Post a delayed task to the handler.
     *
     * @param r           Runnable task to post.
     * @param delayMillis Delay to wait before posting to the queue.
     */
    public static void postDelayed(Runnable r, long delayMillis) {
        // Requires the constructor to have set handler. r runs on the thread whose Looper the
        // handler was built with.
        handler.postDelayed(r, delayMillis);
    }

    /**
     * Builds an identifier from the device id, the client values and the
     * package name.
     */
    public static String buildDeviceIdentifier() {
        AlexaClientManager mgr = AlexaClientManager.AlexaClientManagerHolder.INSTANCE;

        StringBuilder identifierSB = new StringBuilder();
        String androidId = Settings.Secure.getString(mgr.context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            androidId = Build.SERIAL;
        }
        identifierSB.append(sanitize(androidId));
        // sanitize turns every '#' inside the parts into '-', so "##" appears only as a separator.
        // For example, a client id "amzn1.app" becomes "amzn1-app".
        identifierSB.append("##");
        identifierSB.append(sanitize(mgr.clientId));
        identifierSB.append("##");
        identifierSB.append(sanitize(mgr.deviceType));
        identifierSB.append("##");
        identifierSB.append(sanitize(getAppPackageName()));

        return identifierSB.toString();
    }

    public static String getAppPackageName() {
        if (packageName == null) {
            AlexaClientManager mgr = AlexaClientManager.AlexaClientManagerHolder.INSTANCE;
            packageName = (mgr.context != null) ? mgr.context.getPackageName() : "-";
        }
        return packageName;
    }

    /**
     * Replaces every character that is not an ASCII letter or a digit with "-".
     */
    public static String sanitize(String value) {
        // value must not be null. Output length equals input length, one character for one.
        // Character.isDigit also accepts non-ASCII Unicode digits, so those are kept. For example,
        // "a.b_1" becomes "a-b-1".
        char[] chars = value.toCharArray();

        StringBuilder result = new StringBuilder();
        for (char c : chars) {
            if (Character.isDigit(c) || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                result.append(c);
            } else {
                result.append("-");
            }
        }

        return result.toString();
    }

    public static boolean canPostEvent(EventType eventType) {
        AlexaClientManager mgr = AlexaClientManager.AlexaClientManagerHolder.INSTANCE;
        // Checks run in order: auth manager present, token state, then instance id. Only the last
        // two log a warning; a missing authManager returns false silently.
        if (mgr.authManager == null) {
            return false;
        }
        // Token state 4 means the LWA access token is available.
        boolean isTokenValid = mgr.authManager.tokenState == 4;
        if (!isTokenValid) {
            android.util.Log.w(logTag, Log.formatMessage("Can't post event:" + eventType
                    + ", LWA access token is not valid yet."));
            return false;
        }
        if (TextUtils.isEmpty(mgr.applicationInstanceId)) {
            android.util.Log.w(logTag, Log.formatMessage("Can't post event:" + eventType
                    + ", applicationInstanceId is not valid yet."));
            return false;
        }
        return true;
    }

    public static void postDiscoveryEventIfNeeded() {
        if (!canPostEvent(EventType.EVENT_TYPE_DISCOVERY)) {
            return;
        }

        // Decides between three outcomes: a Discovery already on record (send only the enabled
        // status), one already sent this session (do nothing), or a new Discovery sent now.
        long currentTimeMillis = System.currentTimeMillis();
        AlexaClientManager mgr = AlexaClientManager.AlexaClientManagerHolder.INSTANCE;
        SharedPreferences preferences = mgr.preferences;
        // 0 is the default and is also written by reset, meaning no Discovery on record.
        long lastPostTime = preferences.getLong("DiscoveryEventPostTime", 0L);
        long diff = currentTimeMillis - lastPostTime;
        Log.debug("AlexaClientDiscoveryEventManager",
                "CachedLastDiscoveryPostedTime:" + lastPostTime + " diff: " + diff);

        // A Discovery counts as already posted when it was sent within the last
        // 7 days with the same capabilities and application instance.
        boolean previouslyPostedDiscovery = false;
        // currentTimeMillis >= lastPostTime rejects a stored time in the future. For example, a
        // post 3 days ago gives diff 259200000, which is within 604800000 and passes.
        if (lastPostTime != 0L && currentTimeMillis >= lastPostTime && diff <= 604800000L) {
            String cachedHash = preferences.getString("DiscoveryEventCapabilitiesHash", "");
            Log.debug("AlexaClientDiscoveryEventManager",
                    "CachedLastDiscoveryCapabilitiesHash:" + cachedHash + " vs "
                            + AlexaClientManager.capabilitiesHash);
            if (cachedHash.equals(AlexaClientManager.capabilitiesHash)) {
                String lastInstanceId = preferences.getString("LastApplicationInstanceId", "");
                // canPostEvent already ensured applicationInstanceId is not empty, so equals is
                // called on a real value.
                previouslyPostedDiscovery = mgr.applicationInstanceId.equals(lastInstanceId);
            }
        }

        // Marks the earlier Discovery as delivered so queued events can post without a new
        // Discovery being sent.
        if (previouslyPostedDiscovery) {
            AlexaClientDiscoveryEventManager.markDelivered();
            discoveryPosted.set(true);
            Log.debug(logTag,
                    "Discovery event had already been posted!");

            // Send the Alexa enabled status when the Discovery Event was already posted.
            if (AlexaClientEventManager.statusProperties.get(1)
                    .value) {
                postStatusChanged(AlexaClientEventManager.statusProperties
                        .get(1));
            }
            return;
        }

        // A Discovery was already sent in this session, so a second one is not sent.
        if (discoveryPosted.get()) {
            return;
        }

        // A new Discovery is sent only while Alexa is enabled. Otherwise nothing happens, and a
        // later call can try again.
        if (AlexaClientEventManager.statusProperties.get(1)
                .value) {
            discoveryPosted.set(true);
            AlexaClientDiscoveryEvent.send();
            // With the default discoveryPropertyIndex of 1, this sends the same Alexa enabled
            // property checked above.
            postStatusChanged(AlexaClientEventManager.statusProperties
                    .get(AlexaClientEventManager.discoveryPropertyIndex));
        }
    }

    /**
     * Creates the handler used for delayed event posts.
     */
    public AlexaClientEventManager() {
        // The no-argument Handler binds to the calling thread's Looper. Constructing this on a
        // thread without a Looper throws.
        handler = new Handler();
    }

    public final void reset() {
        Log.debug(logTag,
                "Event Manager reset! Discovery will be resent on next status change.");

        // Clearing delivery and the stored records makes the next postDiscoveryEventIfNeeded see
        // lastPostTime 0 and send Discovery again.
        AlexaClientDiscoveryEventManager.discoveryDelivered.set(false);
        SharedPreferences.Editor editor = AlexaClientManager.AlexaClientManagerHolder.INSTANCE.preferences.edit();
        editor.putLong("DiscoveryEventPostTime", 0);
        editor.putString("DiscoveryEventCapabilitiesHash", "");
        editor.putString("LastApplicationInstanceId", "");
        // commit writes synchronously, so the cleared values are stored before discoveryPosted is
        // reset.
        editor.commit();
        AlexaClientEventManager.discoveryPosted.set(false);

        // Locked because enqueueEvent and run also read and replace pendingDiscoveryJob, possibly
        // from other threads.
        synchronized (this) {
            if (pendingDiscoveryJob != null) {
                // Let the queued event post job be discarded.
                pendingDiscoveryJob.cancelled.set(true);
                pendingDiscoveryJob = null;
            }
        }
        AlexaClientEventManager.discoveryPropertyIndex = 1;
    }

    public static void postStatusChanged(final AlexaClientEventProperty pr) {
        if (!canPostEvent(pr.eventType)) {
            return;
        }

        // For example, with down channel and enabled true but visibility false, nothing is sent
        // and statusEventSent stays false. The call made once visibility turns true sends its
        // property and sets the flag.
        if (AlexaClientEventManager.statusEventSent.get()) {
            AlexaClientStatusChangedEvent.send(pr);
        } else if (AlexaClientEventManager.statusProperties
                .get(0).value
                && AlexaClientEventManager.statusProperties
                .get(1).value
                && AlexaClientEventManager.statusProperties
                .get(2).value) {
            AlexaClientEventManager.statusEventSent.set(true);
            AlexaClientStatusChangedEvent.send(pr);
        }
    }

    /**
     * Adds an event to the event queue.
     *
     * @param eventType   event type
     * @param messageJSON json message body
     * @param statusValue true for enabled and false for disabled
     */
    public final boolean enqueueEvent(EventType eventType, String messageJSON,
                                      boolean statusValue) {
        if (!canPostEvent(eventType)) {
            // A Discovery that cannot be queued clears discoveryPosted, so a later
            // postDiscoveryEventIfNeeded sends it again.
            if (EventType.EVENT_TYPE_DISCOVERY.equals(eventType)) {
                AlexaClientEventManager.discoveryPosted.set(false);
                Log.debug(logTag,
                        "Reset to send Discovery event again at next status changed time!");
            }
            return false;
        }

        // Cannot post an empty message body
        if (TextUtils.isEmpty(messageJSON)) {
            Log.debug(logTag, "Empty JSON message is not allowed!");
            return false;
        }

        AlexaClientEventPostJob tmpJob = new AlexaClientEventPostJob(
                eventType, messageJSON, statusValue);
        // Allow at most one pending Discovery event: an earlier one is cancelled.
        if (EventType.EVENT_TYPE_DISCOVERY.equals(eventType)) {
            synchronized (this) {
                if (pendingDiscoveryJob != null) {
                    // The older job stays in eventQueue but carries the cancelled flag.
                    pendingDiscoveryJob.cancelled.set(true);
                }
                pendingDiscoveryJob = tmpJob;
            }
        }
        // A true result means only that the job was queued, not that it was posted.
        eventQueue.offer(tmpJob);
        return true;
    }

    @Override
    public final void run() {
        // The first counter counts consecutive network failures and is only logged. The second
        // multiplies the backoff for realm changes and undelivered Discovery.
        int failedOneNetworkAPITimes = 0;
        int failedTwoRealmCheckTimes = 0;

        while (true) {

            // The loop has no exit. An InterruptedException from take is logged and the loop waits
            // for the next job.
            AlexaClientEventPostJob job = null;
            try {
                // Grab an entry off the queue. block until there is one.
                job = eventQueue.take();

                AlexaClientManager manager = AlexaClientManager.AlexaClientManagerHolder.INSTANCE;

                boolean isNetworkAvailable = false;
                NetworkInfo activeNetwork;
                ConnectivityManager connMgr = (ConnectivityManager)
                        manager.context
                                .getSystemService(Context.CONNECTIVITY_SERVICE);

                // TODO: this is deprecated use
                // connMgr.registerNetworkCallback instead
                if (connMgr != null && (activeNetwork =
                        connMgr.getActiveNetworkInfo()) != null
                        && activeNetwork.isConnected()) {
                    isNetworkAvailable = true;
                }

                if (isNetworkAvailable == false) {
                    failedOneNetworkAPITimes++;
                    failedTwoRealmCheckTimes = 0;
                    // Without network, a Discovery job is always retried. Other jobs are retried
                    // only if a Discovery was already sent, at a fixed 5000 ms delay whatever the
                    // count.
                    if (!EventType.EVENT_TYPE_DISCOVERY.equals(job.eventType)) {
                        if (discoveryPosted.get() == false) {
                            // The Discovery Event is not posted, so drop this event.
                            Log.debug(logTag,
                                    "Discovery is cancelled due to server-side failure. Drop the Event:"
                                            + job.eventType);
                            continue;
                        }
                    }
                    String msg = "Network is not available,Event:" + job.eventType +
                            ",StatusValue:" + job.statusValue +
                            ",Delayed:" + failedOneNetworkAPITimes;
                    Log.debug(logTag, msg);
                    // Try resend it after 5s to let the network connection
                    // established.
                    scheduleEventPost(job, 5000);
                    continue;
                }

                // check cloud gateway
                AlexaApiEndpointProvider.AlexaApiEndpointResult endpointResult =
                        manager.endpointProvider.resolveEndpoint();

                AlexaApiEndpoint endpoint = endpointResult.endpoint;
                String url = null;

                if (endpoint == null) {
                    // Retried after the delay chosen by the endpoint provider. This does not
                    // change either counter.
                    scheduleEventPost(job, endpointResult.delayMillis);

                    android.util.Log.w(logTag,
                            Log.formatMessage("Failed to get event gateway endpoint for Event: "
                                    + job.eventType + ", StatusValue: " + job.statusValue + ", Delayed for: "
                                    + endpointResult.delayMillis));
                    continue;
                }

                if (endpointResult.realmChanged &&
                        !EventType.EVENT_TYPE_DISCOVERY.equals(job.eventType)) {
                    failedTwoRealmCheckTimes++;
                    // reset clears the stored Discovery records and cancels any pending Discovery,
                    // so the new realm gets a fresh one.
                    reset();
                    Log.debug(logTag,
                            "Realm change detected while sending event " + job.eventType + ". " +
                                    "Delaying event and resending discovery to new realm.");
                    // Set after reset, which clears it, so the Discovery sent next counts as
                    // posted.
                    discoveryPosted.set(true);
                    AlexaClientDiscoveryEvent.send();
                    // Backoff is 5000 ms times the count: 5000, then 10000, and so on, capped at
                    // 60000 from the twelfth consecutive time.
                    scheduleEventPost(job, Math.min(5000L * failedTwoRealmCheckTimes, 60000L));
                    continue;
                }

                url = endpoint.url + "/v3/events";

                if (AlexaClientManager.isFlagEnabled("postEventAlwaysForTesting")) {
                    // Posts whatever the Discovery delivery state; the result is ignored.
                    job.post(url);
                    failedTwoRealmCheckTimes = 0;
                } else if (EventType.EVENT_TYPE_DISCOVERY.equals(job.eventType)
                        || AlexaClientDiscoveryEventManager.discoveryDelivered.get()) {
                    if (job.post(url)) {
                        synchronized (this) {
                            // Cleared only if it is still the same job, so a newer Discovery
                            // queued meanwhile stays pending.
                            if (job == pendingDiscoveryJob) {
                                pendingDiscoveryJob = null;
                            }
                        }
                        // A false result from post leaves pendingDiscoveryJob and the backoff
                        // counter as they are.
                        failedTwoRealmCheckTimes = 0;
                    }
                } else {
                    // Waiting for Discovery delivery. For example, the third consecutive wait
                    // reschedules after 15000 ms.
                    failedTwoRealmCheckTimes++;
                    if (discoveryPosted.get()) {
                        Log.debug(logTag,
                                "Discovery is not delivered yet,Event:" + job.eventType +
                                        ",StatusValue:" +
                                        job.statusValue + ",Delayed:" + failedTwoRealmCheckTimes);
                        scheduleEventPost(job, Math.min(5000L * failedTwoRealmCheckTimes, 60000L));
                    } else {
                        // Drop current event for server side failure.
                        Log.debug(logTag,
                                "Discovery is cancelled due to server-side failure. Drop the Event:"
                                        + job.eventType);
                        // The job is not rescheduled here, so it is dropped.
                        failedTwoRealmCheckTimes = 0;
                    }
                }

                // Reached after a post attempt or a wait on Discovery delivery; every other branch
                // continues earlier.
                failedOneNetworkAPITimes = 0;
            } catch (InterruptedException e) {
                Log.error(logTag,
                        "Exception while posting event." + e);
            }

        }
    }

    /**
     * Runs on the handler's thread and only moves the job back into eventQueue, so run handles it
     * again from the start.
     */
    public static class DelayedEventPostJob implements Runnable {
        public final AlexaClientEventPostJob job;

        public DelayedEventPostJob(final AlexaClientEventPostJob job) {
            this.job = job;
        }

        @Override public final void run() {
            AlexaClientEventManager.eventQueue.offer(job);
        }
    }
}
