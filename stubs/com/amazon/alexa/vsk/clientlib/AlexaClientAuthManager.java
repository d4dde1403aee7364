// Stand-in for the Alexa VSK client library (no public artifact): the library's Login with Amazon token keeper. Login with Amazon is
// not in this build, so no token is ever obtained and the state stays TOKEN_STATE_NONE.
package com.amazon.alexa.vsk.clientlib;

final class AlexaClientAuthManager extends AlexaClientManager.AuthManager {
    @Override
    public void refreshToken() {
        Log.debug("AlexaClientAuthManager", "No Login with Amazon in this build; the access token stays unset");
    }
}
