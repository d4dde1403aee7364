/*
 * Creates a PUT request by passing the URL, JSON body and anonymous credentials to BaseRequest
 * with HttpMethod.PUT.
 */
package app.network.request;

import com.google.firebase.crashlytics.internal.network.HttpMethod;

import app.auth.AnonymousCredentials;

/**
 * Custom Put Request
 */

public final class PutRequest extends BaseRequest {

   /**
    * Public constructor
    */

   public PutRequest(String urlString, String jsonData, AnonymousCredentials credentials) {
      super(urlString, jsonData, credentials, HttpMethod.PUT);
   }

}
