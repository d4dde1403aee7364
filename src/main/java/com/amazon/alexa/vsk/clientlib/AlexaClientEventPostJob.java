/*
 * Sends one event to a caller-supplied URL as a JSON POST and decides what to do when that fails.
 * post opens the connection, sets timeouts and headers through setRequestProperties, and writes
 * the body. On success it clears the shared failure counter and, for discovery events, notifies
 * AlexaClientDiscoveryEventManager. On an IOException it logs the server's error body through
 * readErrorResponse and passes control to handleErrorStatus. That method either refreshes the
 * token and rebuilds the event later through DelayedEventPoster, or reschedules this same job with
 * randomized exponential backoff through scheduleRetry.
 */
package com.amazon.alexa.vsk.clientlib;

import android.os.Build;

import com.amazon.alexa.vsk.clientlib.AlexaClientManager.EventType;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

final class AlexaClientEventPostJob {

    private static final String TAG = "AlexaClientEventPostJob";
    public final EventType eventType;
    public final boolean statusValue;
    public final String body;
    /**
     * -1 means no status has been read yet. post resets it at the start of each attempt, and
     * handleErrorStatus and readErrorResponse read it afterwards.
     */
    public int responseCode;

    /**
     * Checked only at the start of post, so setting it stops a job that has not sent yet but does
     * not interrupt a request already in progress.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Static, so one count is shared by every job and event type. A success in any job resets it
     * to 0, and the retry limits in handleErrorStatus compare against this shared total.
     */
    public static int failureCount = 0;
    /**
     * Upper bound for the random retry delay. It starts at 5000 and doubles each time a retry is
     * actually scheduled, capped at 3600000.
     */
    public long retryDelayMs;
    public final Random random = new Random();

    public AlexaClientEventPostJob(EventType eventType, String outgoingBody, boolean statusValue) {
        this.eventType = eventType;
        this.statusValue = statusValue;
        this.body = outgoingBody;
        this.responseCode = -1;
        this.retryDelayMs = 5000L;
    }

    /**
     * Must run after setRequestMethod and before getOutputStream, because request headers can no
     * longer be changed once the request has started. The token is read on every call, so a
     * refreshed token is used by the next post.
     */
    public final void setRequestProperties(final HttpURLConnection connection) {
        connection.setRequestProperty(
                "Authorization",
                "Bearer "
                        + AlexaClientManager.AlexaClientManagerHolder.INSTANCE
                                .authManager
                                .accessToken); // Authorization

        connection.setRequestProperty("deviceId", Build.SERIAL);
        connection.setRequestProperty("deviceType", AlexaClientDiscoveryEvent.getDeviceType());

        connection.setRequestProperty("Content-Type", "application/json"); // Content-Type
        connection.setRequestProperty(
                "Content-Length",
                String.valueOf(body.length())); // Content-Length

        // Only discovery events carry the event-type header; status events are sent without it.
        if (EventType.EVENT_TYPE_DISCOVERY.equals(eventType)) {
            connection.setRequestProperty("x-amz-event-type", "Discovery");
        }
    }

    /**
     * Increments the shared counter, then branches on responseCode. A 400 is logged and never
     * retried. A 401 or 403 refreshes the token and regenerates the event after 6 s while the
     * count is at most 5. Any other code, including -1 when no status was read, retries discovery
     * events with no count limit and status events while the count is at most 2. Example: a third
     * consecutive 500 on a status event makes the count 3, which is above 2, so the count is reset
     * to 0 and the event is dropped.
     */
    public final void handleErrorStatus() {
        failureCount++;
        boolean shouldRetry = false;
        if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            Log.error(
                    TAG,
                    "INVALID_RESPONSE_EXCEPTION"
                            + " response from AlexaService, Event:"
                            + eventType);
        }
        else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN
                || responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            Log.error(
                    TAG,
                    "UNAUTHORIZED_RESPONSE_EXCEPTION"
                            + " response from AlexaService, Event:"
                            + eventType);
            // The refresh is requested before the delayed repost, so the rebuilt event can go out
            // with the new token.
            AlexaClientManager.AlexaClientManagerHolder.INSTANCE
                    .authManager
                    .refreshToken();

            // retry discovery and status event
            if (failureCount <= 5) {
                // A new DelayedEventPoster rebuilds the event instead of reusing this job, so this
                // job's retryDelayMs does not grow on this path.
                AlexaClientEventManager.postDelayed(
                        new DelayedEventPoster(eventType),
                        6000L);
            }
            else {
                // reset failure count
                failureCount = 0;
                Log.error(
                        TAG,
                        "UNAUTHORIZED_RESPONSE_EXCEPTION"
                                + " more than "
                                + 5
                                + " times. Event is dropped.");
                if (EventType.EVENT_TYPE_DISCOVERY.equals(eventType)) {
                    // Reset Discovery flag to false, so discovery event can be send again
                    AlexaClientEventManager.discoveryPosted.set(false);
                    Log.debug(
                            AlexaClientEventManager.logTag,
                            "Reset to send Discovery event again at next status changed time!");
                }
            }
        }
        else {
            Log.error(
                    TAG,
                    ": " + responseCode + " response from AlexaService, Event:" + eventType);
            // Discovery has no retry cap here; only the backoff delay bounds how often it retries.
            if (EventType.EVENT_TYPE_DISCOVERY.equals(eventType)) {
                shouldRetry = true;
            }
            else {
                // retry maximum 2 times for StatusChange Event
                if (failureCount <= 2) {
                    shouldRetry = true;
                }
                else {
                    // reset failure count
                    failureCount = 0;
                    Log.error(
                            TAG,
                            responseCode
                                    + "response for 2 times. StatusChange Event is dropped.");
                }
            }
        }
        if (shouldRetry) {
            scheduleRetry();
        }
    }

    /**
     * Exponential backoff retry mechanism
     * */
    public final void scheduleRetry() {
        // The delay is uniform in [0, retryDelayMs), since nextInt excludes its bound, and the
        // bound only doubles when scheduling succeeds. Example: the first retry waits 0 to 4999
        // ms, then the bound goes 10000, 20000, and so on. The tenth doubling would give 5120000,
        // so it is capped at 3600000, which still fits the int cast.
        if (AlexaClientEventManager.scheduleEventPost(
                this, random.nextInt((int) retryDelayMs))) {
            retryDelayMs =
                    Math.min(
                            3600000L, retryDelayMs * 2);
        }
    }

    /**
     * Returns true only when a status was read and the response stream opened without error. It
     * returns false when the job is cancelled, the URL is malformed, a protocol error occurs, or
     * any IOException is raised.
     */
    public final boolean post(final String url) {

        if (cancelled.get()) {
            Log.debug(TAG, "Event is canceled, ignoring");
            return false;
        }

        android.util.Log.d(TAG, Log.formatMessage("Sending event to " + url));

        InputStream inputStream = null;
        boolean result = false;

        // reset response code to ensure a fresh value
        responseCode = -1;

        HttpURLConnection urlConnection = null;
        try {
            URL urlRequest = new URL(url);
            urlConnection = (HttpURLConnection) urlRequest.openConnection();
            // A connect or read timeout surfaces as an IOException and takes the error path.
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(10000);

            byte[] postDataBytes = body.getBytes();
            urlConnection.setDoOutput(true);
            // Fixed-length streaming sends the body without buffering the whole request and
            // requires exactly this many bytes to be written. getBytes uses the platform default
            // charset.
            urlConnection.setFixedLengthStreamingMode(postDataBytes.length);
            urlConnection.setRequestMethod("POST");

            setRequestProperties(urlConnection);

            DataOutputStream outStream = new DataOutputStream(urlConnection.getOutputStream());
            outStream.write(postDataBytes);
            outStream.flush();
            outStream.close();

            // getInputStream throws IOException for error statuses, so those reach the IOException
            // catch with responseCode already set.
            responseCode = urlConnection.getResponseCode();
            inputStream = urlConnection.getInputStream();
            if (EventType.EVENT_TYPE_DISCOVERY.equals(eventType)) {
                AlexaClientDiscoveryEventManager.onDiscoverySent();
            }
            result = true;
            // A success clears the counter that every event type shares.
            failureCount = 0;
            String response = HttpUtils.readStream(inputStream);
            Log.debug(
                    TAG,
                    "HTTP StatusCode:"
                            + responseCode
                            + ", Event:"
                            + eventType
                            + ", Response Message: "
                            + response);
        }
        catch (MalformedURLException e) {
            Log.error(TAG, "MalformedURLException: URL=" + url);
        }
        catch (ProtocolException e) {
            Log.error(
                    TAG,
                    "ProtocolException while interfacing with server: "
                            + url
                            + ", Message="
                            + e.getMessage());
        }
        catch (IOException e) {
            // error status from the server or I/O failure
            inputStream = urlConnection.getErrorStream();
            // getErrorStream can return null. readErrorResponse handles that case, and
            // handleErrorStatus then decides whether to retry.
            readErrorResponse(inputStream, "Error response from server:" + url);
            handleErrorStatus();
        }
        finally {
            // Closes whichever stream was opened, either the response stream or the error stream.
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException ex) {
                    // Ignore
                }
            }
        }

        return result;
    }

    /**
     * Tries to replace the raw body with payload.description, or failing that with error.message.
     * If parsing fails or a key is missing, getString throws JSONException and the raw text is
     * logged instead. Example: {"payload":{"description":"bad"}} logs "bad". An IOException while
     * reading skips the log entirely.
     */
    public final void readErrorResponse(InputStream inputStream, String message) {
        try {
            String responseMessage;
            if (inputStream != null) {
                responseMessage = HttpUtils.readStream(inputStream);
                // check detail response
                try {
                    JSONObject resultJson = new JSONObject(responseMessage);
                    JSONObject payloadObj = resultJson.optJSONObject("payload");
                    if (payloadObj != null) {
                        responseMessage = payloadObj.getString("description");
                    }
                    else {
                        JSONObject errorObj = resultJson.optJSONObject("error");
                        if (errorObj != null) {
                            responseMessage = errorObj.getString("message");
                        }
                    }
                }
                catch (JSONException e) {
                    // keep the raw response
                }
            }
            else {
                responseMessage = "Can't read response from server side.";
            }
            Log.error(
                    TAG,
                    message
                            + ", Response Code: "
                            + responseCode
                            + ", Event:"
                            + eventType
                            + ", Response: "
                            + responseMessage
            );
        }
        catch (IOException ex) {
            // Ignore
        }
    }

    /**
     * Runnable that handleErrorStatus posts after an authorization failure. It rebuilds the event
     * from current state instead of resending the old body, so a discovery event is sent fresh and
     * a status event resends its stored property.
     */
    public static class DelayedEventPoster implements Runnable {
        public final EventType eventType;

        public DelayedEventPoster(EventType eventType) {
            this.eventType = eventType;
        }

        @Override
        public final void run() {
            Log.debug(TAG, "Regenerate event due to LWA authentication error");
            if (EventType.EVENT_TYPE_DISCOVERY.equals(eventType)) {
                AlexaClientDiscoveryEvent.send();
            }
            else {
                AlexaClientEventProperty property = null;
                // Fixed index mapping into statusProperties: 0 is down channel ready, 1 is Alexa
                // enabled, 2 is visibility. Any other type sends nothing.
                if (EventType.EVENT_TYPE_STATUS_DOWN_CHANNEL_READY.equals(eventType)) {
                    property = (AlexaClientEventProperty) AlexaClientEventManager.statusProperties.get(0);
                }
                else if (EventType.EVENT_TYPE_STATUS_ALEXA_ENABLED.equals(eventType)) {
                    property = (AlexaClientEventProperty) AlexaClientEventManager.statusProperties.get(1);
                }
                else if (EventType.EVENT_TYPE_STATUS_VISIBILITY.equals(eventType)) {
                    property = (AlexaClientEventProperty) AlexaClientEventManager.statusProperties.get(2);
                }

                if (property != null) {
                    AlexaClientStatusChangedEvent.send(property);
                }
            }
        }
    }
}
