package com.symerex.client.rest;

import devaccess.DevAccessHolder;

import com.symerex.client.util.DevAccessConfig;
import com.symerex.client.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp Interceptor which adds logging headers to the request, such as a unique request id
 * and a session UUID.  The request id is a random starting id and is incremented sequentially
 * for each request that passes through this filter.  The session id is a random UUID that is generated
 * when the class is first loaded, unless replaced through {@link #setSessionId(UUID)}.
 */
public class LoggingHeadersInterceptor implements Interceptor {

    /**
     * Starting point for request ID numbers is selected at random within this JVM
     */
    private static AtomicLong sRequestId = new AtomicLong(Math.abs(new Random().nextLong()));
    /**
     * Sent on every request even while empty, so set it before the first call.
     */
    private static String sUserAgent = "";

    /**
     * A concurrent map shared by all requests, so setLoggingHeader may write to it while
     * intercept iterates it.
     */
    private static Map<String, String> loggingHeaders = new ConcurrentHashMap<>();

    /**
     * Session ID is a random UUID to be generated at initialization
     */
    private static UUID sessionId = UUID.randomUUID();

    /**
     * Sent only when non-empty, in dev or debug builds, and on auto-login URLs. This file never
     * assigns it.
     */
    private static String ipAddress = "";

    /**
     * Matched with contains() against the full URL, so any URL containing this text matches.
     */
    private static String AUTO_LOGIN_URL = "autologin/tokens.json";
    private static String AUTO_LOGIN_REFRESH_TOKEN_URL = "autologin/refresh/tokens.json";

    /**
     * @return the next request ID to use, only if it is non-negative.  If negative, the member
     * variable will be updated to 0.
     */
    private static long nextRequestId() {
        // Each call increments the counter. If it has wrapped past Long.MAX_VALUE to a negative
        // value, it is reset to 0. Math.abs of Long.MIN_VALUE stays negative, so the starting
        // value can also be negative and gets clamped to 0 on first use.
        long id;
        long newId;
        do {
            id = sRequestId.incrementAndGet();
            newId = Math.max(0, id);
            // only need CAS operation if something changes
            if (newId == id)
                break;
        } while (!sRequestId.compareAndSet(id, newId));
        // The CAS loop retries if another thread changed the counter between the increment and the
        // reset.
        return newId;
    }

    /**
     * Adds a client logging header to be included in all HTTP requests initiated by this app.
     * A null value removes the header.
     */
    public static void setLoggingHeader(String headerKey, String headerValue) {
        // A null value removes the key, so a header can be cleared without a separate method.
        if (headerValue == null)
            loggingHeaders.remove(headerKey);
        else
            loggingHeaders.put(headerKey, headerValue);
    }

    /**
     * Replaces the session id for all later requests. The old id is not kept.
     */
    public static void setSessionId(UUID sessionId) {
        LoggingHeadersInterceptor.sessionId = sessionId;
    }

    public static void setUserAgent(String userAgent) {
        LoggingHeadersInterceptor.sUserAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws java.io.IOException {
        // The id is drawn once per request, so retries inside the chain keep the same id.
        long requestId = nextRequestId();
        Request request = chain.request();
        okhttp3.Request.Builder builder = request.newBuilder();
        builder.header("x-symerex-sid", sessionId.toString());
        builder.header("x-symerex-client-request-id", String.valueOf(requestId));

        // Add the client logging headers to the HTTP request
        for (Map.Entry<String, String> entry : loggingHeaders.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }

        DevAccessConfig devAccessConfig = DevAccessHolder.devAccessConfig;
        // The dev-access header is added when the build is debug or not production, either
        // condition alone being enough.
        if (devAccessConfig.isDebug || !devAccessConfig.isProduction) {
            builder.header("x-symerex-dev-access", "true");
        }

        // The same request's URL, read before builder.build(), so it ignores headers added above.
        String url = chain.request().url().toString();

        if (StringUtils.isNotEmpty(ipAddress)) {
            DevAccessConfig sourceIpConfig = DevAccessHolder.devAccessConfig;
            if ((sourceIpConfig.isDebug || !sourceIpConfig.isProduction)
                    && (url.contains(AUTO_LOGIN_URL) || url.contains(AUTO_LOGIN_REFRESH_TOKEN_URL))) {
                builder.header("x-symerex-source-ip", ipAddress);
            }
        }

        // Add the User-Agent and Content-Type to all outgoing API calls.
        builder.header("User-Agent", sUserAgent);
        // Forced on every request, including those without a body.
        builder.header("Content-Type", "application/json; charset=UTF-8");

        request = builder.build();
        return chain.proceed(request);
    }
}
