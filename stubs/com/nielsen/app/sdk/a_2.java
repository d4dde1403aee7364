// Stand-in for the Nielsen App SDK (no public artifact; the app calls it under its minified names): the SDK's instrumentation, holding its configuration dictionary (I).
package com.nielsen.app.sdk;

public class a_2 {
    public b0_2 I;
}
