/*
 * Immutable outcome of an authentication attempt, made of a result type and at most one payload.
 * Each constructor or factory sets the type and leaves every payload it does not carry as null.
 * Success carries the auth info, a dialog error carries an ErrorAlertDialog, and an exception
 * error carries a MobiErrorException. Cancelled and empty-error results carry no payload, so
 * callers should check getResult() before reading any getter.
 */
package com.symerex.client.connect.mobile.login;

import com.symerex.client.auth.data.AuthenticationInfo;
import com.symerex.client.rest.MobiErrorException;

import app.dialog.ErrorAlertDialog;

public final class AuthenticateResult {

    private final ResultType mResultType;
    private final ErrorAlertDialog mError;
    private final AuthenticationInfo mAuthInfo;
    private final MobiErrorException mErrorException;

    public enum ResultType {
        SUCCESS,
        CANCELLED,
        ERROR
    }

    /**
     * Success result: the auth info is stored exactly as passed, so a null argument gives a
     * SUCCESS result whose getAuthInfo() is null.
     */
    public AuthenticateResult(AuthenticationInfo authInfo) {

        mResultType = ResultType.SUCCESS;
        mError = null;
        mAuthInfo = authInfo;
        mErrorException = null;
    }

    public static AuthenticateResult createCancelledResult() {
        return new AuthenticateResult(ResultType.CANCELLED);
    }

    /**
     * Gives an ERROR result with neither a dialog nor an exception, so getError() and
     * getErrorException() both return null for it.
     */
    public static AuthenticateResult createEmptyErrorResult() {
        return new AuthenticateResult(ResultType.ERROR);
    }

    private AuthenticateResult(ResultType resultType) {
        mResultType = resultType;
        mError = null;
        mAuthInfo = null;
        mErrorException = null;
    }

    public AuthenticationInfo getAuthInfo() {
        return mAuthInfo;
    }

    public ErrorAlertDialog getError() {
        return mError;
    }

    public MobiErrorException getErrorException() {
        return mErrorException;
    }

    public ResultType getResult() {
        return mResultType;
    }

    public AuthenticateResult(ErrorAlertDialog error) {
        mResultType = ResultType.ERROR;
        mError = error;
        mAuthInfo = null;
        mErrorException = null;
    }

    /**
     * ERROR result backed by an exception rather than a prepared dialog; getError() returns null
     * here.
     */
    public AuthenticateResult(MobiErrorException errorException) {
        mResultType = ResultType.ERROR;
        mError = null;
        mAuthInfo = null;
        mErrorException = errorException;
    }
}
