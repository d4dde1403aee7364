/*
 * Wraps one untyped target and a kind code, and each interface method casts the target to the type
 * it needs. get uses the kind to choose between a provided context's package name, an auth
 * controller and HTTPS settings for the secure host. The listener callbacks forward to a
 * completion handler or a cancel listener. Callers must pair each target with the method they
 * invoke, because a mismatch fails with ClassCastException.
 */
package credentials

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import app.connect.component.AuthProviders
import app.connect.component.RestClientModule
import com.symerex.client.connect.core.util.OperatorConfig
import completion.CompletionHandler
import java.io.File
import java.lang.reflect.Method
import javax.inject.Provider
import kotlinx.coroutines.a0_2
import org.json.JSONException
import org.json.JSONObject
import playback.state.Snapshot
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import transition.GhostView
import ui.VisibilityTarget

class ClearStateRequest(var target: Any?, val kind: Int) :
    GhostView,
    VisibilityTarget,
    OnSuccessListener<Void?>,
    OnCompleteListener<Any?>,
    Provider<Any?> {

    /**
     * Takes a cancel listener as the target, the type that onSuccess casts to.
     */
    constructor(listener: OnCanceledListener) : this(listener, 4)

    override fun reserveEndViewTransition(group: ViewGroup, view: View) {}

    val crashlyticsDirectory: File?
        get() {
            // Creates the directory under the target context's files dir on first use; exists() is
            // checked first, so an existing directory is returned without calling mkdirs.
            val file = File((this.target as Context).filesDir, ".com.google.firebase.crashlytics")
            if (file.exists() || file.mkdirs()) {
                return file
            } else {
                Log.w("FirebaseCrashlytics", "Couldn't create file", null)
                return null
            }
        }

    override fun get(): Any? {
        // Kind 3 expects a Provider of Context, kind 9 expects an AuthProviders, and every other
        // kind expects a RestClientModule.
        return when (kind) {
            3 -> {
                ((target as Provider<*>).get() as Context).packageName
                    ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
            }
            9 -> {
                val authController = (target as AuthProviders).authControllerLazy.invoke()
                // requireNonNull throws NullPointerException if the lazy auth controller yields
                // null.
                java.util.Objects.requireNonNull(authController)
                authController
            }
            else -> {
                // A null secure host becomes an empty string, so settings are still built with
                // port 443 and https.
                val host: String = OperatorConfig.getSecureHost().orEmpty()
                (target as RestClientModule).createSettings(443, "https", host)
            }
        }
    }

    override fun onComplete(task: Task<Any?>) {
        (target as CompletionHandler).completion.setResult(null)
    }

    override fun onSuccess(result: Void?) {
        (target as OnCanceledListener).onCanceled()
    }

    override fun setVisibility(visibility: Int) {
        (target as View).visibility = visibility
    }

    // Every kind except 5 starts with an empty map as its target
    constructor(kind: Int) : this(if (kind != 5) HashMap<Any?, Any?>() else null, kind)

    constructor(c: CallerInfo) : this(c, 0)

    constructor(c: Function3<*, *, *, *>) : this(c, 11)

    companion object {
        // Reflection lookups cached across instances
        @JvmField
        var cachedClass: Class<*>? = null

        @JvmField
        var cachedClassFetched: Boolean = false

        @JvmField
        var cachedMethod: Method? = null

        @JvmField
        var cachedMethodFetched: Boolean = false

        @JvmField
        var otherCachedMethod: Method? = null

        @JvmField
        var otherCachedMethodFetched: Boolean = false
    }
}
