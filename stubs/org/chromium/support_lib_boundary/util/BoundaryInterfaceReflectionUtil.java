// Stand-in for the androidx.webkit boundary interfaces (org.chromium.support_lib_boundary, not served): a small working
// replacement of the helper that turns an InvocationHandler from the WebView APK into a proxy of a boundary interface.
package org.chromium.support_lib_boundary.util;

import androidx.annotation.Nullable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class BoundaryInterfaceReflectionUtil {
    private BoundaryInterfaceReflectionUtil() {
    }

    @Nullable
    public static <T> T castToSuppLibClass(Class<T> clazz, @Nullable InvocationHandler invocationHandler) {
        if (invocationHandler == null) {
            return null;
        }
        return clazz.cast(Proxy.newProxyInstance(BoundaryInterfaceReflectionUtil.class.getClassLoader(),
                new Class<?>[] {clazz}, invocationHandler));
    }
}
