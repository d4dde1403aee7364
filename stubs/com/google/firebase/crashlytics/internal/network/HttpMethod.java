// Stand-in for Firebase Crashlytics (not served): the HTTP methods of its internal network layer, used by the app's requests.
package com.google.firebase.crashlytics.internal.network;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
