// Stand-in for the Nielsen App SDK (no public artifact; the app calls it under its minified names): told of each public API call and its argument.
package com.nielsen.app.sdk;

public interface y_2 {
    void a(String apiName, String argument);
}
