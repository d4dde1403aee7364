/*
 * Single-method callback with no arguments or result, usable as a lambda.
 */
package com.symerex.client.connect.core.util;

@SuppressWarnings({"unused", "RedundantSuppression"})
public interface TriggerListener {
    void onTriggered();
}
