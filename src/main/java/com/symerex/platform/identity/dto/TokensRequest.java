/*
 * Builds a token request body: each fluent method sets one field and returns this so calls can
 * chain. Fields stay null until set, and Gson omits null fields under its default settings.
 * grantType comes from refreshTokenGrant or assertionGrant, and whichever is called last wins.
 * setRefreshToken, setPin and setDeviceId return void, so they cannot be chained.
 */
package com.symerex.platform.identity.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a token request: a refresh_token grant (optionally keeping the current token) or an
 * assertion grant with the external IDM credential; also carries the PIN for PIN validation.
 */
public class TokensRequest {
    /**
     * Null until one of the grant methods is called.
     */
    @SerializedName("grant_type")
    private String grantType;
    @SerializedName("scope")
    private String scope;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("previous_refresh_token")
    private String previousRefreshToken;
    @SerializedName("client_ip")
    private String clientIp;
    /**
     * Boxed Boolean: null unless keepCurrentToken() was called, and this class never sets it to
     * false.
     */
    @SerializedName("keep_current_token")
    private Boolean keepCurrentToken;
    @SerializedName("ext_assertion")
    private String assertion;
    @SerializedName("ext_credential")
    private String credential;
    @SerializedName("ext_assertion_source")
    private String assertionSource;
    @SerializedName("pin")
    private String pin;
    @SerializedName("device_id")
    private String deviceId;

    public TokensRequest scope(String scope) {
        this.scope = scope;
        return this;
    }

    public TokensRequest refreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        return this;
    }

    public TokensRequest previousRefreshToken(String previousRefreshToken) {
        this.previousRefreshToken = previousRefreshToken;
        return this;
    }

    /**
     * Overwrites any earlier assertionGrant, and assertionGrant overwrites this in turn.
     */
    public TokensRequest refreshTokenGrant() {
        this.grantType = "refresh_token";
        return this;
    }

    public TokensRequest assertionGrant() {
        this.grantType = "assertion";
        return this;
    }

    public TokensRequest clientIp(String clientIp) {
        this.clientIp = clientIp;
        return this;
    }

    /**
     * No method here turns the flag back off once it is set.
     */
    public TokensRequest keepCurrentToken() {
        this.keepCurrentToken = Boolean.TRUE;
        return this;
    }

    public TokensRequest assertion(String assertion) {
        this.assertion = assertion;
        return this;
    }

    public TokensRequest credential(String credential) {
        this.credential = credential;
        return this;
    }

    public TokensRequest assertionSource(String assertionSource) {
        this.assertionSource = assertionSource;
        return this;
    }

    /**
     * Writes the same field as refreshToken(String) but returns void.
     */
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        // Secrets (tokens, assertion, PIN) are left out of the text
        return "class TokensRequest {\n    grantType: " + grantType + "\n    scope: " + scope
                + "\n    keepCurrentToken: " + keepCurrentToken + "\n    assertionSource: " + assertionSource + "\n}";
    }
}
