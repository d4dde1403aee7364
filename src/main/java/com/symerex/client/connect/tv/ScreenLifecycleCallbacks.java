/*
 * Declares no methods; implementors share only the type itself.
 */
package com.symerex.client.connect.tv;

public interface ScreenLifecycleCallbacks {
}
