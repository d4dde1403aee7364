package activity.result.contract

import android.content.Intent
import androidx.activity.ComponentActivity

/**
 * Describes how to build the [Intent] to launch for an input of type I and how to turn the
 * returned result into an output of type O.
 *
 * @param I type of input required to invoke this specific contract
 * @param O result type produced by this contract
 */
abstract class ActivityResultContract<I, O> {

    /**
     * @param context Context to use to create the intent.
     * @param input Typed input required to launch this contract.
     * @return [android.content.Intent] to start for a result.
     */
    abstract fun createIntent(context: ComponentActivity, input: I): Intent

    /**
     * Convert the result code and data returned by the started activity to an output type.
     *
     * @param resultCode Integer result code returned by the child activity through its
     * setResult().
     * @param intent Result data, may be null.
     * @return Parsed output O object that represents the result contained in the Intent.
     */
    abstract fun parseResult(resultCode: Int, intent: Intent?): O

    /**
     * An optional method that can be used to determine the result without actually launching an
     * Activity for result.
     *
     * @param context Context to use to check for a synchronous result.
     * @param input Optional typed input if the result can be generated just from its parameters.
     * @return Typed result O object wrapped in SynchronousResult if the result is available
     * synchronously, otherwise null to indicate a need to launch an Activity for result.
     */
    open fun getSynchronousResult(context: ComponentActivity, input: I): SynchronousResult<O>? =
        null

    /**
     * [SynchronousResult] is a holder for the output [value].
     *
     * @param value Output value of this activity result contract
     */
    class SynchronousResult<T>(val value: T)
}
