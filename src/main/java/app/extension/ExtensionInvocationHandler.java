/*
 * Backs a dynamic proxy. In mode 0, each call on the proxy is replayed on every extension in
 * AppExtensionHolder.extensions, in the set's insertion order, and Unit.INSTANCE is returned. In
 * any other mode, the proxy, method and arguments are passed to
 * ClientCredentialManagerKt.handleProxyCall and its result is returned.
 */
package app.extension;

import com.symerex.client.connect.core.extensions.AppExtension;
import com.symerex.client.connect.core.login.ClientCredentialManagerKt;

import kotlin.Unit;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Proxy invocation handler. Mode 0 multicasts each call to all registered app extensions,
 * any other mode delegates the call to ClientCredentialManagerKt.
 */
public final class ExtensionInvocationHandler implements InvocationHandler {

    public final int mode;

    public ExtensionInvocationHandler(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        switch (mode) {
            case 0:
                // Iterates current set of extensions multicasting the callback
                Iterator iterator = ((LinkedHashSet<AppExtension>) AppExtensionHolder.extensions).iterator();

                while(iterator.hasNext()) {
                    AppExtension extension = (AppExtension)iterator.next();
                    if (args != null) {
                        // Each extension gets its own copy of the argument array, so one that
                        // changes an element cannot alter what the next one receives. An exception
                        // thrown by an extension arrives wrapped in InvocationTargetException and
                        // ends the loop, so later extensions are not called.
                        method.invoke(extension, Arrays.copyOf(args, args.length));
                    } else {
                        method.invoke(extension);
                    }
                }

                return Unit.INSTANCE;
            default:
                return ClientCredentialManagerKt.handleProxyCall(proxy, method, args);
        }
    }
}
