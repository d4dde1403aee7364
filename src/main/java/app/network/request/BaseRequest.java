package app.network.request;

import com.google.firebase.crashlytics.internal.network.HttpMethod;

import app.auth.AnonymousCredentials;

/**
 * An HTTP request with a JSON body: its URL, body, credentials and method.
 */
public class BaseRequest {
   public final String urlString;
   public final String jsonData;
   public final AnonymousCredentials credentials;
   public final HttpMethod method;

   public BaseRequest(String urlString, String jsonData, AnonymousCredentials credentials, HttpMethod method) {
      this.urlString = urlString;
      this.jsonData = jsonData;
      this.credentials = credentials;
      this.method = method;
   }
}
