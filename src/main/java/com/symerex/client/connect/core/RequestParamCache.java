package com.symerex.client.connect.core;

/**
 * The app component's request parameter cache; the component provides one per app, and nothing in
 * the app reads from it yet.
 */
public final class RequestParamCache {
}
