package com.symerex.client.auth;

import android.content.Context;

import com.symerex.client.auth.data.AuthenticationInfo;
import com.symerex.client.auth.internal.AccessTokenRefresher;
import com.symerex.client.auth.internal.AuthTokenStore;
import com.symerex.client.util.TimeUtils;
import com.symerex.platform.identity.dto.Token;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import auth.expiry.TokenListener;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import okhttp3.Interceptor;
import retrofit2.HttpException;

/**
 * Holds the MOBI tokens of the logged-in user: stores them (AuthTokenStore), hands them out as
 * "Bearer" header values, refreshes them (AccessTokenRefresher, one refresh at a time under
 * refreshLock) and tells the token listeners about refreshes and logouts.
 */
public class AuthController {
    /** How the user logged in; the ordinal is what AuthenticationInfo stores. */
    public enum LoginSource {
        UsernamePassword, IPAddress, DeviceId;

        /** The source with this ordinal; an unknown value counts as a user name login. */
        public static LoginSource fromValue(int value) {
            LoginSource[] all = values();
            return value >= 0 && value < all.length ? all[value] : UsernamePassword;
        }
    }

    /** Replaced by the app to route the auth logging. */
    public static AuthEnvironment environment = new AuthEnvironment() { };

    /** The auth log; it writes to the log of the current environment. */
    public static final AuthEnvironment.Log log = new AuthEnvironment.Log() {
        @Override
        public void v(String tag, String msg) {
            environment.getLog().v(tag, msg);
        }

        @Override
        public void d(String tag, String msg) {
            environment.getLog().d(tag, msg);
        }

        @Override
        public void i(String tag, String msg) {
            environment.getLog().i(tag, msg);
        }

        @Override
        public void e(String tag, String msg) {
            environment.getLog().e(tag, msg);
        }
    };

    /** The auth log, also reachable as AuthController.Companion.log. */
    public static final class Companion {
        public static final AuthEnvironment.Log log = AuthController.log;

        private Companion() {
        }
    }

    /** Held while a refresh runs, so that concurrent callers wait for its result. */
    public static final ReentrantLock refreshLock = new ReentrantLock();

    private static final String TAG = "Auth";
    private static final long EXPIRY_MARGIN_SECS = 60;

    /** The profile store as the auth classes see it. */
    public static final class ProfileRepository {
        private final AuthProfileInfo profileInfo;

        ProfileRepository(AuthProfileInfo profileInfo) {
            this.profileInfo = profileInfo;
        }

        public String getCurrentProfileId() {
            return profileInfo.getCurrentProfileId();
        }
    }

    /** What the login sequence needs: the app context (as config) and the profiles. */
    public static final class Dependencies {
        public final Context config;
        public final ProfileRepository profileRepository;

        Dependencies(AuthConfiguration config) {
            this.config = config.getAppContext();
            this.profileRepository = new ProfileRepository(config.getProfileInfo());
        }
    }

    public static final class Settings {
        public final Function0<IdmAuthPlugin> configProvider;
        public final AuthTokenStore tokenStorage;

        Settings(AuthConfiguration config) {
            this.configProvider = config.getIdmPluginProvider();
            this.tokenStorage = config.getAuthTokenStore();
        }
    }

    public static final class AuthSettings {
        /** Single-pass authentication, set from the client config. */
        public volatile boolean singlePass;
    }

    public static final class Session {
        public final AtomicReference<AuthenticationInfo> authenticationInfo = new AtomicReference<>();
    }

    private final AuthConfiguration config;
    private final Dependencies dependencies;
    private final Settings settings;
    private final AuthSettings authSettings = new AuthSettings();
    private final Session session = new Session();
    private final List<TokenListener> tokenListeners = new CopyOnWriteArrayList<>();
    private final Lazy<Interceptor> authInterceptor;
    private volatile boolean loaded;
    private volatile String externalUserId;

    public AuthController(AuthConfiguration config) {
        this.config = config;
        this.dependencies = new Dependencies(config);
        this.settings = new Settings(config);
        this.authInterceptor = LazyKt.lazy(() -> new AuthErrorInterceptor(this));
    }

    public AuthConfiguration getConfig() {
        return config;
    }

    public Dependencies getDependencies() {
        return dependencies;
    }

    public Settings getSettings() {
        return settings;
    }

    public AuthSettings getAuthSettings() {
        return authSettings;
    }

    public Session getSession() {
        return session;
    }

    /** The OkHttp interceptor that sends the current token on protected calls and refreshes it. */
    public Lazy<Interceptor> getAuthInterceptor() {
        return authInterceptor;
    }

    /** The auth info of the logged-in user, read from the store on first use; null if none. */
    public synchronized AuthenticationInfo getAuthenticationInfo() {
        if (!loaded) {
            loaded = true;
            session.authenticationInfo.compareAndSet(null, config.getAuthTokenStore().load());
        }
        return session.authenticationInfo.get();
    }

    public AuthenticationInfo currentAuthInfo() {
        return getAuthenticationInfo();
    }

    private Token currentToken() {
        AuthenticationInfo info = getAuthenticationInfo();
        return info != null && info.isValid() ? info.getAuthTokenResponse() : null;
    }

    /** The Authorization header value of the current access token; null when logged out. */
    public String getAccessToken() {
        Token token = currentToken();
        return token != null ? "Bearer " + token.getAccessToken() : null;
    }

    public String accessToken() {
        return getAccessToken();
    }

    public String getToken() {
        return getAccessToken();
    }

    public String getAuthToken() {
        return getAccessToken();
    }

    /** The refresh token itself; null when logged out. */
    public String getRefreshToken() {
        Token token = currentToken();
        return token != null ? token.getRefreshToken() : null;
    }

    public String refreshToken() {
        return getRefreshToken();
    }

    public boolean isLoggedIn() {
        return currentToken() != null;
    }

    /** True while no user is logged in. */
    public boolean isAnonymous() {
        return !isLoggedIn();
    }

    /** True when the access token has expired or expires within the next minute. */
    public boolean isAccessTokenExpired() {
        Token token = currentToken();
        if (token == null) {
            return true;
        }
        Integer expiresIn = token.getExpiresIn();
        if (expiresIn == null) {
            return false;
        }
        long issued = config.getAuthTokenStore().tokenTimestampSecs();
        return issued + expiresIn - EXPIRY_MARGIN_SECS <= TimeUtils.currentTimeSecs();
    }

    public boolean hasValidAccessToken() {
        return isLoggedIn() && !isAccessTokenExpired();
    }

    public boolean isValidToken() {
        return hasValidAccessToken();
    }

    public String getProfileId() {
        return config.getProfileInfo().getCurrentProfileId();
    }

    /** The user id at the identity provider, else the current profile id. */
    public String getUserId() {
        AuthenticationInfo info = getAuthenticationInfo();
        if (info != null && info.getIdmCredentialInfo() != null && !info.getIdmCredentialInfo().getUserId().isEmpty()) {
            return info.getIdmCredentialInfo().getUserId();
        }
        return getProfileId();
    }

    public void setExternalUserId(String externalUserId) {
        this.externalUserId = externalUserId;
    }

    /** The user's id at the operator (partner), as set by the profile manager. */
    public String partnerId() {
        return externalUserId;
    }

    /**
     * Stores valid auth info with the time its tokens were issued and tells the listeners;
     * returns false (and stores nothing) for invalid info.
     */
    public boolean saveAuthenticationInfo(AuthenticationInfo authInfo, long timestampSecs) {
        if (authInfo == null || !authInfo.isValid()) {
            return false;
        }
        synchronized (this) {
            loaded = true;
            session.authenticationInfo.set(authInfo);
            config.getAuthTokenStore().save(authInfo, timestampSecs);
        }
        RefreshResult result = new RefreshResult(null, authInfo, timestampSecs);
        for (TokenListener listener : tokenListeners) {
            listener.onTokenRefreshed(result);
        }
        return true;
    }

    public boolean updateAuthenticationInfo(AuthenticationInfo authInfo, long timestampSecs) {
        return saveAuthenticationInfo(authInfo, timestampSecs);
    }

    /** Forgets the tokens and tells the listeners. */
    public void clearAuthInfo() {
        synchronized (this) {
            loaded = true;
            session.authenticationInfo.set(null);
            config.getAuthTokenStore().clear();
        }
        for (TokenListener listener : tokenListeners) {
            listener.onTokenCleared();
        }
    }

    public void logout() {
        log.i(TAG, "logout: clearing tokens");
        clearAuthInfo();
    }

    public void addTokenListener(TokenListener listener) {
        tokenListeners.add(listener);
    }

    public void addTokenStatusListener(TokenListener listener) {
        addTokenListener(listener);
    }

    public void removeTokenListener(TokenListener listener) {
        tokenListeners.remove(listener);
    }

    private AccessTokenRefresher newRefresher() {
        AuthProfileInfo profileInfo = config.getProfileInfo();
        AuthTokenStore store = config.getAuthTokenStore();
        return new AccessTokenRefresher(config.getRestApiProvider().invoke(), config.getIdmPluginProvider().invoke(),
                profileInfo.getCurrentProfileId(), profileInfo.isAdminProfile(), config.getAuthApiGetter().invoke(),
                config.getCoreApiGetter().invoke(), getAuthenticationInfo(), store.lastTokenRefreshEpochTime(),
                profileInfo.getCurrentExternalIp());
    }

    /** Stores a usable result; tells the listeners of the success or the failure. */
    private RefreshResult handleResult(RefreshResult result) {
        if (result.isUsable() && result.getAuthInfo() != null && result.getTimestampSecs() != null) {
            saveAuthenticationInfo(result.getAuthInfo(), result.getTimestampSecs());
        } else {
            log.e(TAG, "token refresh failed: " + result.getError());
            for (TokenListener listener : tokenListeners) {
                listener.onTokenRefreshFailed(result);
            }
        }
        return result;
    }

    /** Refreshes now; with keepCurrentTokenOnFailure the current token is kept if the refresh fails. */
    public RefreshResult forceRefresh(boolean keepCurrentTokenOnFailure) {
        if (getAuthenticationInfo() == null) {
            return handleResult(RefreshResult.noTokenToRefresh());
        }
        String profileId = getProfileId();
        return handleResult(newRefresher().refreshToken(profileId != null ? profileId : "", keepCurrentTokenOnFailure,
                keepCurrentTokenOnFailure));
    }

    /**
     * The current tokens while usable, else refreshed ones; with force always a refresh. A caller
     * that finds a refresh running waits for it and gets its result.
     */
    public RefreshResult refreshAccessToken(boolean force, boolean keepCurrentTokenOnFailure) {
        return RefreshAccessTokenLambdaKt.refreshAccessToken(this, force, keepCurrentTokenOnFailure);
    }

    public RefreshResult refreshTokens(boolean force, boolean keepCurrentTokenOnFailure) {
        return refreshAccessToken(force, keepCurrentTokenOnFailure);
    }

    /** Asks the server whether the external IP changed and, if so, gets tokens for the new IP. */
    public RefreshResult verifyIpAddress() {
        refreshLock.lock();
        try {
            String profileId = getProfileId();
            String ip = config.getProfileInfo().getCurrentExternalIp();
            return handleResult(newRefresher().refreshIfIpChanged(config.getAuthTokenStore(),
                    profileId != null ? profileId : "", ip != null ? ip : ""));
        } finally {
            refreshLock.unlock();
        }
    }

    /** Tokens for the other profile of the account. */
    public RefreshResult switchProfileToken(String fromProfileId, String toProfileId) {
        refreshLock.lock();
        try {
            return handleResult(newRefresher().switchProfileToken(fromProfileId != null ? fromProfileId : "",
                    toProfileId != null ? toProfileId : ""));
        } finally {
            refreshLock.unlock();
        }
    }

    public RefreshResult switchProfile(String fromProfileId, String toProfileId) {
        return switchProfileToken(fromProfileId, toProfileId);
    }

    /**
     * True when the refresh failure means the user has to log in again: no or expired refresh
     * tokens, a failed automatic login, a suspended account, or an error the app config lists.
     */
    public boolean shouldForceLogout(RefreshResult result) {
        Throwable error = result.getError();
        if (error instanceof NoTokenToRefresh || error instanceof RefreshTokensExpiredException
                || error instanceof AutoLoginTokenRefreshException || error instanceof AccountSuspendedException
                || error instanceof UserNotFoundException) {
            return true;
        }
        if (error instanceof HttpException) {
            return config.getLogoutOnError().invoke(AuthErrors.fromHttpException((HttpException) error));
        }
        return false;
    }

    public boolean isLogoutRequired(RefreshResult result) {
        return shouldForceLogout(result);
    }
}
