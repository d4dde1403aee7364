/*
 * Single-method generic interface returning a T from each get call.
 */
package com.symerex.client.connect.core.util;

public interface ValueSupplier<T> {
    T get();
}
