package com.amazon.alexa.vsk.clientlib;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Locale;

/**
 * Resolves the Alexa API endpoint: it reuses a stored one, asks the endpoint service for a new
 * one, or falls back to a regional default after repeated failures.
 */
final class AlexaApiEndpointProvider {
    public static class AlexaApiEndpointRequestState {
        // retry delay in milliseconds
        public long a;
        // auth-related failure count
        public int b;
        // other failure count
        public int c;

        private AlexaApiEndpointRequestState() {
        }
    }

    public static class AlexaApiEndpointResult {
        public final AlexaApiEndpoint a;
        public final long b;
        public final boolean c;

        public AlexaApiEndpointResult(AlexaApiEndpoint endpoint, long delayMillis, boolean realmChanged) {
            this.a = endpoint;
            this.b = delayMillis;
            this.c = realmChanged;
        }
    }

    public final AAEVSGateway c;
    public final SharedPreferences b;
    public final AlexaApiEndpointRequestState e;
    public final CountryToRealmMapper d;

    public final AlexaClientManager.AuthManager a;

    public AlexaApiEndpointProvider(AlexaClientManager.AuthManager authManager, SharedPreferences preferences) {
        this.a = authManager;
        this.b = preferences;

        c = new AAEVSGateway();
        d = new CountryToRealmMapper();
        e = new AlexaApiEndpointRequestState();
    }

    /**
     * Returns the endpoint to use, a retry delay and whether the realm changed. It does a blocking
     * HTTP call, so it must not run on the main thread.
     */
    public final AlexaApiEndpointResult a() {
        AlexaApiEndpoint endpoint;
        String storedUrl = b.getString("AlexaApiEndpointUrl", "");
        // All three preference keys must be present; a partly written entry counts as no stored
        // endpoint.
        if (storedUrl.isEmpty() || !b.contains("AlexaApiEndpointExpireTime")
                || !b.contains("AlexaApiEndpointConfirmTime")) {
            endpoint = null;
        } else {
            endpoint = new AlexaApiEndpoint(b.getLong("AlexaApiEndpointExpireTime", 0L),
                    b.getLong("AlexaApiEndpointConfirmTime", 0L), storedUrl);
        }

        // a stored endpoint that has not expired yet is used as is
        if (endpoint != null && !(endpoint.b >= 0L && System.currentTimeMillis() > endpoint.b)) {
            // A usable endpoint clears both failure counters and the retry delay.
            e.a = 0L;
            e.b = 0;
            e.c = 0;

            return new AlexaApiEndpointResult(endpoint, 0L, false);
        }

        final String accessToken = ((AlexaClientAuthManager) a).d;
        // Without an access token the service is not called; this counts as an auth failure.
        if (TextUtils.isEmpty(accessToken)) {
            return b(endpoint, null, true);
        }

        final AAEVSGateway.AAEVSRequest aaevsRequest;
        // A stored but expired endpoint is refreshed through its own host; only with none stored
        // is the host picked from the device locale's country.
        if (endpoint != null) {
            aaevsRequest = new AAEVSGateway.AAEVSRequest(endpoint.a + "/v1/alexaApiEndpoint", accessToken);
        } else {
            new CountryToRealmMapper();
            Locale locale = Locale.getDefault();
            CountryToRealmMapper.Realm realm = CountryToRealmMapper.Realm.UNKNOWN;
            if (locale != null) {
                CountryToRealmMapper.Realm mappedRealm =
                        (CountryToRealmMapper.Realm) CountryToRealmMapper.a.get(locale.getCountry());
                if (mappedRealm != null) {
                    realm = mappedRealm;
                }
            }
            int ordinal = realm.ordinal();
            // Realm ordinal 1 maps to the EU host and 2 to the FE host; any other realm, including
            // UNKNOWN, maps to the default host.
            String baseUrl = ordinal != 1
                    ? ordinal != 2 ? "https://api.amazonalexa.com" : "https://api.fe.amazonalexa.com"
                    : "https://api.eu.amazonalexa.com";
            aaevsRequest = new AAEVSGateway.AAEVSRequest(baseUrl + "/v1/alexaApiEndpoint", accessToken);
        }

        final String requestUrl = aaevsRequest.b;
        AAEVSGateway.AAEVSResponse response = null;
        boolean responseReceived = false;
        InputStream stream = null;
        HttpURLConnection connection = null;
        // Stays -1 if no status line was read, so a connection failure gives no response and is
        // not treated as an HTTP error.
        int statusCode = -1;
        try {
            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            // Up to 15 s to connect plus 10 s per read, so a call can block for well over 25 s.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Authorization", "Bearer " + aaevsRequest.a);
            connection.connect();
            statusCode = connection.getResponseCode();
            String expiresAfter = connection.getHeaderField("xamzn-endpoints-expires-after");
            stream = connection.getInputStream();
            String body = HttpUtils.a(stream);
            Log.b("AAEVSGateway", "HTTP StatusCode:" + statusCode + ", expires after: " + expiresAfter
                    + ", Response Message: " + body);
            response = AAEVSGateway.a(statusCode, body, expiresAfter);
            responseReceived = true;
        } catch (MalformedURLException ex) {
            Log.a("AAEVSGateway", "MalformedURLException: URL=" + requestUrl);
        } catch (ProtocolException ex) {
            Log.a("AAEVSGateway", "ProtocolException while interfacing with server: " + requestUrl
                    + ", Message=" + ex.getMessage());
        } catch (IOException ex) {
            // read the response body from the error stream instead
            try {
                stream = connection.getErrorStream();
                if (stream != null) {
                    response = AAEVSGateway.a(statusCode, HttpUtils.a(stream), "");
                    responseReceived = true;
                }
            } catch (IOException readError) {
                Log.a("AAEVSGateway", "Error reading response from AAEVS, Message=" + readError.getMessage());
            }
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException closeError) {
                    Log.a("AAEVSGateway", "Error closing input stream from AAEVS, Message="
                            + closeError.getMessage());
                }
            }
        }
        // without a parsed body, fall back to a response carrying only the status code
        if (!responseReceived && statusCode != -1) {
            response = new AAEVSGateway.AAEVSResponse(statusCode);
        }

        if (response == null) {
            return b(endpoint, null, false);
        }
        android.util.Log.d("AlexaApiEndpointProvider", Log.c("Response received from AAEVS: " +
                response.a + "\n" +
                "num endpoints: " + response.b.size() + "\n" +
                "ttl: " + response.c + "\n" +
                "error message: " + response.d));
        // Only a response with exactly one endpoint is accepted; zero or several count as a
        // failure.
        if (response.b.size() == 1) {
            final String endpointResponse = response.b.get(0);
            //calculate the expiration time from the response
            long currentTime = System.currentTimeMillis();
            // Used when the response carries no TTL, which is marked with Long.MIN_VALUE.
            long defaultExpire = 172800000L; // 48 hours
            long ttl = defaultExpire;
            boolean ttlReceived = response.c != Long.MIN_VALUE;
            if (ttlReceived) {
                ttl = response.c;
            }
            // Example: a TTL of 3600000 received at time T gives an expiry of T + 3600000; with no
            // TTL it is T + 172800000.
            long expirationTime = currentTime + ttl;
            Log.b("AlexaApiEndpointProvider", "Got refreshed endpoint from AAEVS: " + endpointResponse
                    + " expires at: " + expirationTime);
            AlexaApiEndpoint newEndpoint = new AlexaApiEndpoint(expirationTime, currentTime, endpointResponse);
            newEndpoint.b(b);
            e.a = 0L;
            e.b = 0;
            e.c = 0;
            // With no previous endpoint, the old realm is taken as NA.
            return new AlexaApiEndpointResult(newEndpoint, 0L, (endpoint != null ? endpoint.a() : CountryToRealmMapper.Realm.NA) != newEndpoint.a());
        }

        return b(endpoint, response, false);
    }

    /**
     * Records one failure and decides whether to retry in 5 s with a null endpoint or, after a
     * fourth failure of either kind, to settle on a fallback.
     */
    public final AlexaApiEndpointResult b(AlexaApiEndpoint origEndpoint, AAEVSGateway.AAEVSResponse response, boolean tokenRelated) {
        AlexaApiEndpoint endpoint;
        boolean realmChanged = false;
        int statusCode = response != null ? response.a : -1;
        // auth-related failures are counted separately and retried through the auth manager
        if (tokenRelated || statusCode == HttpURLConnection.HTTP_FORBIDDEN ||
                statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // Only the first three auth failures call the auth manager; later ones only count.
            e.b++;
            final int authRetryCnt = e.b;
            if (authRetryCnt <= 3) {
                ((AlexaClientAuthManager) a).d();
            }
        } else {
            e.c++;
        }
        // Each counter is checked on its own. Example: three auth failures and three other
        // failures still retry, but a fourth of either kind falls back.
        if (e.c > 3 || e.b > 3) {
            // too many failures: keep a confirmed endpoint or fall back to the default one
            if (origEndpoint != null && origEndpoint.c >= 0) {
                origEndpoint.b = System.currentTimeMillis() + 172800000L;
                endpoint = origEndpoint;
            } else {
                Locale locale = Locale.getDefault();
                CountryToRealmMapper.Realm realm = CountryToRealmMapper.Realm.UNKNOWN;
                if (locale != null) {
                    CountryToRealmMapper.Realm mappedRealm =
                            (CountryToRealmMapper.Realm) CountryToRealmMapper.a.get(locale.getCountry());
                    if (mappedRealm != null) {
                        realm = mappedRealm;
                    }
                }
                int ordinal = realm.ordinal();
                String baseUrl = ordinal != 1
                        ? ordinal != 2 ? "https://api.amazonalexa.com" : "https://api.fe.amazonalexa.com"
                        : "https://api.eu.amazonalexa.com";
                endpoint = new AlexaApiEndpoint(
                        System.currentTimeMillis() + 172800000L,
                        -1L,
                        baseUrl);
                realmChanged = (origEndpoint != null ? origEndpoint.a() : CountryToRealmMapper.Realm.NA) != endpoint.a();
            }
            // The fallback is stored so the next call reuses it until the new expiry.
            endpoint.b(b);

            e.a = 0L;
            e.b = 0;
            e.c = 0;
        } else {
            endpoint = null;
            // The 5 s delay tells the caller when to call again; the stored endpoint is left
            // unchanged.
            e.a = 5000L;
        }

        return new AlexaApiEndpointResult(endpoint, e.a, realmChanged);
    }
}
