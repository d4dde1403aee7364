/*
 * Keeps an insertion-ordered, duplicate-free set of AppExtension objects and one proxy
 * implementing AppExtension whose calls go to an ExtensionInvocationHandler built with 0.
 */
package app.extension

import com.symerex.client.connect.core.extensions.AppExtension
import java.lang.reflect.Proxy
import java.util.LinkedHashSet

object AppExtensionHolder {
    @JvmField
    val extensions = LinkedHashSet<AppExtension>()
    val instance =
        Proxy.newProxyInstance(
            AppExtension::class.java.classLoader,
            arrayOf(AppExtension::class.java),
            ExtensionInvocationHandler(0)
        ) as AppExtension
}
