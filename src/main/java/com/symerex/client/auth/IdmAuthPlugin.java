package com.symerex.client.auth;

import com.symerex.client.auth.data.AuthenticationInfo;
import com.symerex.client.auth.data.IdmCredentialInfo;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * An identity provider: logs in with user name and password, renews the MOBI tokens from its
 * own credential, and logs in automatically (by IP address or device id) where it can.
 */
public interface IdmAuthPlugin {
    /** True when the credential comes from an external identity provider. */
    boolean isExternalIdm();

    AuthenticationInfo login(OkHttpClient client, String username, String password) throws Exception;

    void logout(OkHttpClient client, AuthenticationInfo authInfo);

    /** New MOBI tokens from the identity provider for the current auth info. */
    RefreshResult fetchAuthInfo(OkHttpClient client, AuthenticationInfo authInfo);

    RefreshResult renewMobiTokensUsingIDAMInfo(OkHttpClient client, IdmCredentialInfo idmCredentialInfo, String externalId) throws Exception;

    /** Drops the cached auth services, so the next call builds them for the current host. */
    void resetAuthAPI();

    AuthenticationInfo autoLogin(OkHttpClient client) throws Exception;

    RefreshResult refreshAutoLoginToken(OkHttpClient client, AuthenticationInfo authInfo, String profileId) throws Exception;

    Retrofit getRetrofit(OkHttpClient client);
}
