/*
 * Carries a kind code and two untyped slots whose contents depend on the constructor: two maps
 * (kind 0), a context with coordinate arrays read from resources (kind 3), a template with a flag
 * set (kind 4), or caller-given values. The same object also acts as a remote call that forwards
 * credential creation options, and as a provider of GuideAPI. Each method casts the slots
 * directly, so calling one on an instance built for another use throws ClassCastException.
 */
package guide

import android.content.Context
import com.google.android.gms.tasks.TaskCompletionSource
import credentials.AnonymousCredentials
import messages.EncodedMessage
import com.fortcollins.tv.platform.R
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions
import com.google.android.gms.internal.fido.zzp
import com.google.android.gms.internal.fido.zzs
import com.symerex.client.connect.mobile.modules.featured.ModuleChildActivity
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.MobiRestConnector
import javax.inject.Provider

// Shared holder for several unrelated uses; [kind] tells which one applies.
class RequestHolder : RemoteCall<Any, Any>, Provider<GuideAPI> {
    var kind: Int
    @JvmField
    val first: Any?
    @JvmField
    var second: Any? = null

    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    constructor() {
        kind = 0
        first = HashMap<Any?, Any?>()
        second = HashMap<Any?, Any?>()
    }

    constructor(template: String?) {
        kind = 4
        first = template
        second = HashSet<Any>()
    }

    /**
     * first is assigned before second because readDoubles reads the Context from first while
     * second is being built.
     */
    constructor(context: Context) {
        kind = 3
        first = context
        second = ArrayList<Any>().apply {
            add(readCoordinatePairs(R.array.USA_CONTINENTAL_X, R.array.USA_CONTINENTAL_Y))
            add(readCoordinatePairs(R.array.USA_ALASKA_X, R.array.USA_ALASKA_Y))
            add(readCoordinatePairs(R.array.USA_HAWAII_X, R.array.USA_HAWAII_Y))
            add(readCoordinatePairs(R.array.USA_VIRGIN_ISLANDS_X, R.array.USA_VIRGIN_ISLANDS_Y))
            add(readCoordinatePairs(R.array.USA_PUERTO_RICO_X, R.array.USA_PUERTO_RICO_Y))
            add(readCoordinatePairs(R.array.USA_GUAM_MARIANA_X, R.array.USA_GUAM_MARIANA_Y))
            add(readCoordinatePairs(R.array.USA_AMERICA_SAMOA_X, R.array.USA_AMERICA_SAMOA_Y))
        }
    }

    constructor(handler: ModuleChildActivity.CuratedListDataSource) : this(5, handler, null)

    fun readDoubles(resId: Int): DoubleArray {
        val stringArray = (first as Context).resources.getStringArray(resId)
        val length = stringArray?.size ?: 0
        val values = DoubleArray(length)
        for (index in 0 until length) {
            values[index] = stringArray[index].toDouble()
        }
        return values
    }

    /**
     * X values sit at index 0 and Y values at index 1; their lengths are not compared.
     */
    fun readCoordinatePairs(xResId: Int, yResId: Int): Array<DoubleArray> {
        val xValues = readDoubles(xResId)
        val yValues = readDoubles(yResId)
        return arrayOf(xValues, yValues)
    }


    /**
     * second must hold the creation options; the completion source is wrapped in an EncodedMessage
     * before both go to the service.
     */
    override fun accept(o: Any, o2: Any) {
        val provider = o as zzp
        val item = o2 as TaskCompletionSource<*>
        val publicKeyCredentialCreationOptions = second as PublicKeyCredentialCreationOptions
        val encodedMessage = EncodedMessage(item)
        (provider.service as zzs).zzc(
            encodedMessage,
            publicKeyCredentialCreationOptions
        )
    }


    override fun toString(): String {
        return when (kind) {
            0 -> super.toString()
            // Only kind 4 prints its slots, e.g. template=a/{id} options=[].
            4 -> "template=" + first + " options=" + second
            else -> super.toString()
        }
    }

    /**
     * Fetches a connector from the held provider on every call and returns its guideServices.
     */
    override fun get(): GuideAPI {
        val credentials = first as AnonymousCredentials
        val connector = (second as Provider<MobiRestConnector>).get()
        val cached = connector.guideServices
        return cached
    }
}
