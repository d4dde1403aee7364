/*
 * Turns the Boolean outcome of a PIN check into the next step of performTogglePin. True yields a
 * deferred model task subscribed on the io scheduler; false yields a failed Completable.
 */
package app.parental3

import com.symerex.client.connect.core.models.ModelTaskSupplier
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.internal.operators.completable.CompletableDefer
import io.reactivex.rxjava3.schedulers.Schedulers

class PinValidationMapper<T, R> (
    @JvmField
    val performer: ParentalControlsUseCasePerformer
) : Function<Any, Completable> {
    override fun apply(obj: Any): Completable {
        return if ((obj as Boolean)) {
            CompletableDefer(ModelTaskSupplier(performer.model, 1) as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.CompletableSource>)
                .subscribeOn(Schedulers.io())
        } else {
            // This plain Throwable reaches handlePinError as a non-server error, so only showError
            // runs.
            Completable.error(Throwable("Unable to validate the pin."))
        }
    }
}
