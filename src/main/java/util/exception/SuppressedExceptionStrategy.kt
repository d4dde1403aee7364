/*
 * Adds the exception to its cause with addSuppressed when the detected SDK is 19 or higher or
 * unknown, and otherwise defers to the base strategy.
 */
package util.exception

import platform.ExceptionStrategy

open class SuppressedExceptionStrategy : ExceptionStrategy() {

    final override fun suppress(cause: Throwable, exception: Throwable) {
        if (SdkVersionHolder.SDK_INT == null || SdkVersionHolder.SDK_INT >= 19) {
            cause.addSuppressed(exception)
        } else {
            super.suppress(cause, exception)
        }
    }

    /**
     * Reads Build.VERSION.SDK_INT by reflection, giving null off Android, on any error, or for a
     * non-positive value.
     */
    object SdkVersionHolder {
        @JvmField
        val SDK_INT: Int? = run {
            return@run try {
                (Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int).let {
                    if (it != null && it > 0) it else null
                }
            } catch (t: Throwable) {
                null
            }
        }
    }
}
