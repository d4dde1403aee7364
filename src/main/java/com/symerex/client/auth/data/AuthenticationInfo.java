/*
 * Holds the token pair of a login together with its optional external credential and a login
 * source, and carries it between components by Parcel or as JSON through the Gson field names. The
 * constructors replace a null Token with an empty one. Validity, equality, hashing and parceling
 * therefore read the token without null checks. Equality and hashing use the two token strings,
 * the credential and the source; scope and expiry are ignored.
 */
package com.symerex.client.auth.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.auth.AuthController;
import com.symerex.platform.identity.dto.Token;

import java.util.Objects;

/**
 * The MOBI token pair of the logged-in user, the external IDM credential it was obtained with
 * (if any) and how the user logged in (ordinal of AuthController.LoginSource).
 */
public class AuthenticationInfo implements Parcelable {
    /**
     * Parcelable needs a public static CREATOR field; this one also offers factory methods that
     * pass through to create.
     */
    public static final Creator CREATOR = new Creator();

    @SerializedName("auth_token_response")
    private final Token authTokenResponse;
    @SerializedName("idm_credential_info")
    private final IdmCredentialInfo idmCredentialInfo;
    @SerializedName("login_source")
    private final int loginSource;

    public AuthenticationInfo(Token authTokenResponse, IdmCredentialInfo idmCredentialInfo, int loginSource) {
        // A null token becomes an empty Token, so getRefreshToken, isValid and the other members
        // can call into authTokenResponse directly.
        this.authTokenResponse = authTokenResponse != null ? authTokenResponse : new Token();
        this.idmCredentialInfo = idmCredentialInfo;
        this.loginSource = loginSource;
    }

    public AuthenticationInfo(Token authTokenResponse, IdmCredentialInfo idmCredentialInfo) {
        // Source 0 is the user name and password login, as in from.
        this(authTokenResponse, idmCredentialInfo, 0);
    }

    public static AuthenticationInfo create(Token token, IdmCredentialInfo idmCredentialInfo, int loginSource) {
        return new AuthenticationInfo(token, idmCredentialInfo, loginSource);
    }

    /** Auth info of a user name and password login. */
    public static AuthenticationInfo from(Token token, IdmCredentialInfo idmCredentialInfo) {
        return new AuthenticationInfo(token, idmCredentialInfo, 0);
    }

    public Token getAuthTokenResponse() {
        return authTokenResponse;
    }

    public IdmCredentialInfo getIdmCredentialInfo() {
        return idmCredentialInfo;
    }

    public int getLoginSource() {
        return loginSource;
    }

    public AuthController.LoginSource getLoginSourceEnum() {
        return AuthController.LoginSource.fromValue(loginSource);
    }

    public String getRefreshToken() {
        return authTokenResponse.getRefreshToken();
    }

    /** Valid when both the access token and the refresh token are present. */
    public boolean isValid() {
        String access = authTokenResponse.getAccessToken();
        String refresh = authTokenResponse.getRefreshToken();
        // A null or empty string for either token makes the info invalid, so an info built from a
        // null Token is never valid.
        return access != null && !access.isEmpty() && refresh != null && !refresh.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AuthenticationInfo)) {
            return false;
        }
        AuthenticationInfo that = (AuthenticationInfo) o;
        // Scope and expiry are left out, so two infos with the same tokens but different expiry
        // compare equal.
        return loginSource == that.loginSource
                && Objects.equals(authTokenResponse.getAccessToken(), that.authTokenResponse.getAccessToken())
                && Objects.equals(authTokenResponse.getRefreshToken(), that.authTokenResponse.getRefreshToken())
                && Objects.equals(idmCredentialInfo, that.idmCredentialInfo);
    }

    @Override
    public int hashCode() {
        // Hashes the same four values equals compares, which keeps equal objects at equal hash
        // codes.
        return Objects.hash(authTokenResponse.getAccessToken(), authTokenResponse.getRefreshToken(), idmCredentialInfo, loginSource);
    }

    @Override
    public String toString() {
        // The tokens themselves are left out
        return "AuthenticationInfo { valid = " + isValid() + ", loginSource = " + loginSource
                + ", token = " + authTokenResponse + ", idm = " + (idmCredentialInfo != null) + " }";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel exactly: access,
        // refresh, scope, expiry, credential, source.
        dest.writeString(authTokenResponse.getAccessToken());
        dest.writeString(authTokenResponse.getRefreshToken());
        dest.writeString(authTokenResponse.getScope());
        Integer expiresIn = authTokenResponse.getExpiresIn();
        // A null expiry is written as -1, because writeInt cannot carry null.
        dest.writeInt(expiresIn != null ? expiresIn : -1);
        dest.writeParcelable(idmCredentialInfo, flags);
        dest.writeInt(loginSource);
    }

    public static final class Creator implements Parcelable.Creator<AuthenticationInfo> {
        public AuthenticationInfo create(Token token, IdmCredentialInfo idmCredentialInfo, int loginSource) {
            return AuthenticationInfo.create(token, idmCredentialInfo, loginSource);
        }

        public AuthenticationInfo fromToken(Token token, IdmCredentialInfo idmCredentialInfo, int loginSource) {
            return AuthenticationInfo.create(token, idmCredentialInfo, loginSource);
        }

        @Override
        public AuthenticationInfo createFromParcel(Parcel source) {
            Token token = new Token();
            token.setAccessToken(source.readString());
            token.setRefreshToken(source.readString());
            token.setScope(source.readString());
            int expiresIn = source.readInt();
            // Any negative value read back becomes null. A written 3600 returns 3600, while the -1
            // written for null returns null.
            token.setExpiresIn(expiresIn >= 0 ? expiresIn : null);
            // The credential's class loader is passed so the Parcel can locate IdmCredentialInfo's
            // creator.
            IdmCredentialInfo idm = source.readParcelable(IdmCredentialInfo.class.getClassLoader());
            return new AuthenticationInfo(token, idm, source.readInt());
        }

        @Override
        public AuthenticationInfo[] newArray(int size) {
            return new AuthenticationInfo[size];
        }
    }
}
