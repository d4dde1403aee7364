/*
 * Finds the API base URL to use: a cached endpoint in SharedPreferences is returned while it is
 * unexpired, otherwise the endpoint service is asked over HTTP with the bearer access token. A
 * reply with exactly one endpoint is saved with its TTL. Any other outcome goes to b, which counts
 * failures in the shared request state, asks for a new token on auth failures and, past three
 * failures of one kind, saves a fallback endpoint. Results carry the endpoint, a retry delay and a
 * realm-change flag.
 */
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

final class AlexaApiEndpointProvider {
    /**
     * Retry state that outlives each call. Failures accumulate here until a fresh or reused
     * endpoint, or the give-up branch in b, resets all three fields to zero.
     */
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

    /**
     * Endpoint is null with delayMillis 5000 when the caller should try again later. realmChanged
     * compares the new realm with the previous one, or with NA when nothing was cached.
     */
    public static class AlexaApiEndpointResult {
        public final AlexaApiEndpoint endpoint;
        public final long delayMillis;
        public final boolean realmChanged;

        public AlexaApiEndpointResult(AlexaApiEndpoint endpoint, long delayMillis, boolean realmChanged) {
            this.endpoint = endpoint;
            this.delayMillis = delayMillis;
            this.realmChanged = realmChanged;
        }
    }

    public final AAEVSGateway c;
    public final SharedPreferences b;
    public final AlexaApiEndpointRequestState e;
    public final CountryToRealmMapper d;

    /**
     * Cast to AlexaClientAuthManager for accessToken and refreshToken, so any other AuthManager
     * implementation fails with a ClassCastException.
     */
    public final AlexaClientManager.AuthManager a;

    public AlexaApiEndpointProvider(AlexaClientManager.AuthManager authManager, SharedPreferences preferences) {
        this.a = authManager;
        this.b = preferences;

        c = new AAEVSGateway();
        d = new CountryToRealmMapper();
        e = new AlexaApiEndpointRequestState();
    }

    public final AlexaApiEndpointResult resolveEndpoint() {
        AlexaApiEndpoint endpoint;
        // The cached endpoint is rebuilt only when the URL is non-empty and both time keys exist;
        // otherwise it is treated as absent.
        String storedUrl = b.getString("AlexaApiEndpointUrl", "");
        if (storedUrl.isEmpty() || !b.contains("AlexaApiEndpointExpireTime")
                || !b.contains("AlexaApiEndpointConfirmTime")) {
            endpoint = null;
        } else {
            endpoint = new AlexaApiEndpoint(b.getLong("AlexaApiEndpointExpireTime", 0L),
                    b.getLong("AlexaApiEndpointConfirmTime", 0L), storedUrl);
        }

        // a stored endpoint that has not expired yet is used as is
        if (endpoint != null && !(endpoint.expireTime >= 0L && System.currentTimeMillis() > endpoint.expireTime)) {
            // A negative expireTime never expires. Reuse clears the retry state, so earlier
            // failures do not count against a later refresh.
            e.a = 0L;
            e.b = 0;
            e.c = 0;

            return new AlexaApiEndpointResult(endpoint, 0L, false);
        }

        final String accessToken = ((AlexaClientAuthManager) a).accessToken;
        // A missing token counts as an auth failure in b, which asks the auth manager to refresh
        // it.
        if (TextUtils.isEmpty(accessToken)) {
            return b(endpoint, null, true);
        }

        final AAEVSGateway.AAEVSRequest aaevsRequest;
        // An expired cached endpoint is asked for its own replacement. Without one, the host comes
        // from the default locale's country.
        if (endpoint != null) {
            aaevsRequest = new AAEVSGateway.AAEVSRequest(endpoint.url + "/v1/alexaApiEndpoint", accessToken);
        } else {
            new CountryToRealmMapper();
            Locale locale = Locale.getDefault();
            CountryToRealmMapper.Realm realm = CountryToRealmMapper.Realm.UNKNOWN;
            if (locale != null) {
                CountryToRealmMapper.Realm mappedRealm =
                        (CountryToRealmMapper.Realm) CountryToRealmMapper.countryToRealm.get(locale.getCountry());
                if (mappedRealm != null) {
                    realm = mappedRealm;
                }
            }
            // Realm ordinal 1 selects the eu host, 2 the fe host, and anything else the default
            // host. A null locale or an unmapped country keeps UNKNOWN.
            int ordinal = realm.ordinal();
            String baseUrl = ordinal != 1
                    ? ordinal != 2 ? "https://api.amazonalexa.com" : "https://api.fe.amazonalexa.com"
                    : "https://api.eu.amazonalexa.com";
            aaevsRequest = new AAEVSGateway.AAEVSRequest(baseUrl + "/v1/alexaApiEndpoint", accessToken);
        }

        final String requestUrl = aaevsRequest.url;
        AAEVSGateway.AAEVSResponse response = null;
        boolean responseReceived = false;
        InputStream stream = null;
        HttpURLConnection connection = null;
        // Stays -1 when no response code was read, which blocks the status-only fallback below.
        int statusCode = -1;
        try {
            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Authorization", "Bearer " + aaevsRequest.accessToken);
            connection.connect();
            statusCode = connection.getResponseCode();
            String expiresAfter = connection.getHeaderField("xamzn-endpoints-expires-after");
            // HttpURLConnection throws IOException here for error statuses, which leads to the
            // error-stream branch with statusCode already set.
            stream = connection.getInputStream();
            String body = HttpUtils.readStream(stream);
            Log.debug("AAEVSGateway", "HTTP StatusCode:" + statusCode + ", expires after: " + expiresAfter
                    + ", Response Message: " + body);
            response = AAEVSGateway.parseResponse(statusCode, body, expiresAfter);
            responseReceived = true;
        } catch (MalformedURLException ex) {
            // Caught before IOException as its subclasses, so these skip the error-stream read.
            Log.error("AAEVSGateway", "MalformedURLException: URL=" + requestUrl);
        } catch (ProtocolException ex) {
            Log.error("AAEVSGateway", "ProtocolException while interfacing with server: " + requestUrl
                    + ", Message=" + ex.getMessage());
        } catch (IOException ex) {
            // read the response body from the error stream instead
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException closeError) {
                    Log.error("AAEVSGateway", "Error closing input stream from AAEVS, Message="
                            + closeError.getMessage());
                }
            }
            try {
                stream = connection.getErrorStream();
                if (stream != null) {
                    response = AAEVSGateway.parseResponse(statusCode, HttpUtils.readStream(stream), "");
                    responseReceived = true;
                }
            } catch (IOException readError) {
                Log.error("AAEVSGateway", "Error reading response from AAEVS, Message=" + readError.getMessage());
            }
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException closeError) {
                    Log.error("AAEVSGateway", "Error closing input stream from AAEVS, Message="
                            + closeError.getMessage());
                }
            }
        }
        // without a parsed body, fall back to a response carrying only the status code
        if (!responseReceived && statusCode != -1) {
            response = new AAEVSGateway.AAEVSResponse(statusCode);
        }

        // No status code means the request never got an answer, and b counts it as an other
        // failure.
        if (response == null) {
            return b(endpoint, null, false);
        }
        android.util.Log.d("AlexaApiEndpointProvider", Log.formatMessage("Response received from AAEVS: " +
                response.statusCode + "\n" +
                "num endpoints: " + response.endpoints.size() + "\n" +
                "ttl: " + response.ttlMillis + "\n" +
                "error message: " + response.errorMessage));
        // Exactly one endpoint is accepted. Zero or several go to b and count as auth failures for
        // 401 or 403, or as other failures for any other status.
        if (response.endpoints.size() == 1) {
            final String endpointResponse = response.endpoints.get(0);
            //calculate the expiration time from the response
            long currentTime = System.currentTimeMillis();
            long defaultExpire = 172800000L; // 48 hours
            long ttl = defaultExpire;
            // Long.MIN_VALUE marks a missing TTL. Example: at currentTime 1,000,000 with no TTL,
            // expirationTime is 1,000,000 + 172,800,000 = 173,800,000, and the fetch time becomes
            // the confirm time.
            boolean ttlReceived = response.ttlMillis != Long.MIN_VALUE;
            if (ttlReceived) {
                ttl = response.ttlMillis;
            }
            long expirationTime = currentTime + ttl;
            Log.debug("AlexaApiEndpointProvider", "Got refreshed endpoint from AAEVS: " + endpointResponse
                    + " expires at: " + expirationTime);
            AlexaApiEndpoint newEndpoint = new AlexaApiEndpoint(expirationTime, currentTime, endpointResponse);
            // Saved before returning, so the next call reuses it instead of asking again.
            newEndpoint.save(b);
            e.a = 0L;
            e.b = 0;
            e.c = 0;
            // With no cached endpoint the previous realm counts as NA, so a first fetch reports a
            // change unless the new realm is NA.
            return new AlexaApiEndpointResult(newEndpoint, 0L, (endpoint != null ? endpoint.getRealm() : CountryToRealmMapper.Realm.NA) != newEndpoint.getRealm());
        }

        return b(endpoint, response, false);
    }

    /**
     * Example: four network failures in a row raise c to 1, 2 and 3, and each of these returns a
     * null endpoint with a 5000 ms delay. The fourth raises c to 4, above 3, and returns a saved
     * fallback with delay 0.
     */
    public final AlexaApiEndpointResult b(AlexaApiEndpoint origEndpoint, AAEVSGateway.AAEVSResponse response, boolean tokenRelated) {
        AlexaApiEndpoint endpoint;
        boolean realmChanged = false;
        // A null response gives -1, which is neither 401 nor 403, so it counts as an other failure
        // unless tokenRelated is set.
        int statusCode = response != null ? response.statusCode : -1;
        // auth-related failures are counted separately and retried through the auth manager
        if (tokenRelated || statusCode == HttpURLConnection.HTTP_FORBIDDEN ||
                statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            e.b++;
            final int authRetryCnt = e.b;
            // A token refresh is requested on the first three auth failures only; the fourth moves
            // on to the fallback below.
            if (authRetryCnt <= 3) {
                ((AlexaClientAuthManager) a).refreshToken();
            }
        } else {
            e.c++;
        }
        if (e.c > 3 || e.b > 3) {
            // too many failures: keep a confirmed endpoint or fall back to the default one
            if (origEndpoint != null && origEndpoint.confirmTime >= 0) {
                origEndpoint.expireTime = System.currentTimeMillis() + 172800000L;
                endpoint = origEndpoint;
            } else {
                Locale locale = Locale.getDefault();
                CountryToRealmMapper.Realm realm = CountryToRealmMapper.Realm.UNKNOWN;
                if (locale != null) {
                    CountryToRealmMapper.Realm mappedRealm =
                            (CountryToRealmMapper.Realm) CountryToRealmMapper.countryToRealm.get(locale.getCountry());
                    if (mappedRealm != null) {
                        realm = mappedRealm;
                    }
                }
                int ordinal = realm.ordinal();
                String baseUrl = ordinal != 1
                        ? ordinal != 2 ? "https://api.amazonalexa.com" : "https://api.fe.amazonalexa.com"
                        : "https://api.eu.amazonalexa.com";
                // Confirm time -1 marks the fallback as unconfirmed. Its URL is a bare host, and
                // resolveEndpoint appends /v1/alexaApiEndpoint to it once it expires.
                endpoint = new AlexaApiEndpoint(
                        System.currentTimeMillis() + 172800000L,
                        -1L,
                        baseUrl);
                realmChanged = (origEndpoint != null ? origEndpoint.getRealm() : CountryToRealmMapper.Realm.NA) != endpoint.getRealm();
            }
            // Saved so that resolveEndpoint reuses it until it expires; giving up also resets the
            // counters and the delay to zero.
            endpoint.save(b);

            e.a = 0L;
            e.b = 0;
            e.c = 0;
        } else {
            endpoint = null;
            // Below the limit there is no endpoint yet: the caller is told to wait 5000 ms, and
            // the counters keep their counts.
            e.a = 5000L;
        }

        return new AlexaApiEndpointResult(endpoint, e.a, realmChanged);
    }
}
