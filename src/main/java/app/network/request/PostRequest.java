/*
 * Creates a POST request by passing the URL, JSON body and anonymous credentials to BaseRequest
 * with HttpMethod.POST.
 */
package app.network.request;

import com.google.firebase.crashlytics.internal.network.HttpMethod;

import app.auth.AnonymousCredentials;

/**
 * Custom Post Request
 */

public final class PostRequest extends BaseRequest {

   /**
    * Public constructor
    */
   public PostRequest(String urlString, String jsonData, AnonymousCredentials credentials) {
      super(urlString, jsonData, credentials, HttpMethod.POST);
   }
}
