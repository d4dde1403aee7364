/*
 * Runs the parental-control PIN operations against an AuthRepository and reports to a
 * ParentalControlsView. Each method starts an Rx chain and delivers results on the Android main
 * thread. Outcomes go to small consumer classes that hide progress and update the view. model and
 * viewInterface are lateinit and must be set before any method is called. Every chain's error
 * consumer ends in handlePinError, which turns server error codes into view calls and ErrorEvents.
 */
package app.parental3

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.SwitchCallable
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import com.symerex.client.rest.MobiErrorException
import app.connect.component.ConnectComponentImpl
import app.deferred.ActionRunnable
import app.player.DispatchTask
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.internal.operators.completable.CompletableDefer
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMapCompletable
import io.reactivex.rxjava3.schedulers.Schedulers

class ParentalControlsUseCasePerformer {
    lateinit var model: AuthRepository
    lateinit var viewInterface: ParentalControlsView
    /**
     * Guards performTogglePin against overlapping calls; TogglePinErrorConsumer clears it on
     * failure.
     */
    @JvmField
    var togglePending: Boolean = false

    /**
     * Checks the PIN through refreshToken. The caller can dispose the returned observer to drop
     * the result.
     */
    fun verifyPin(pin: String): ConsumerSingleObserver<Boolean> {
        viewInterface.showProgress()
        val single = model.refreshToken(pin)
            .observeOn(AndroidSchedulers.mainThread())
        val observer = ConsumerSingleObserver<Boolean>(
            ChangePinSuccessConsumer<Boolean>(this),
            ChangePinErrorConsumer<Throwable>(this)
        )
        single.subscribe(observer)
        return observer
    }

    /**
     * Runs the same check as verifyPin, but subscribes the request on the io scheduler and shows
     * no progress here. A true result runs pinEntrySuccessCallback instead of onPinChanged.
     */
    fun performPlaybackPinEntry(pin: String, pinEntrySuccessCallback: Action): ConsumerSingleObserver<Boolean> {
        val single = model.refreshToken(pin)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        val observer = ConsumerSingleObserver<Boolean>(
            PinEntrySuccessConsumer<Boolean>(this, pinEntrySuccessCallback),
            PlaybackPinErrorConsumer<Throwable>(this)
        )
        single.subscribe(observer)
        return observer
    }

    fun performTogglePin(pin: String, togglePinCallback: Action): CallbackCompletableObserver? {
        // A second call while one is in flight returns null and starts nothing.
        if (togglePending) {
            return null
        }
        togglePending = true
        viewInterface.showProgress()
        val pinValidation = model.refreshToken(pin)
        // Maps the PIN result to a Completable: true runs the model task and false becomes an
        // error. This means both a rejected PIN and a failed task reach TogglePinErrorConsumer.
        return SingleFlatMapCompletable(pinValidation, PinValidationMapper<Boolean, Completable>(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                DispatchTask(1, this, togglePinCallback),
                TogglePinErrorConsumer<Throwable>(this)
            ) as CallbackCompletableObserver
    }

    /**
     * Defers building the update Completable until subscription, so the model work runs on the io
     * thread. pin may be null and is handed to SwitchCallable as given.
     */
    fun performUpdatePin(pin: String?): CallbackCompletableObserver {
        viewInterface.showProgress()
        return CompletableDefer(SwitchCallable(3, model, pin) as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.CompletableSource>)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ActionRunnable(this, 3),
                UpdatePinErrorConsumer<Throwable>(this)
            ) as CallbackCompletableObserver
    }

    companion object {
        @JvmStatic
        fun handlePinError(performer: ParentalControlsUseCasePerformer, e: Throwable) {
            // Only MobiErrorException carries an error code; any other throwable just goes to
            // showError with no ErrorEvent.
            if (e is MobiErrorException) {
                val errorCode = e.errorCode
                val networkConfig = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
                // AM-110, matched ignoring case, is treated as a wrong PIN; every other code is
                // reported as a system error.
                if ("AM-110".equals(errorCode, ignoreCase = true)) {
                    performer.viewInterface.showWrongPinError()
                    EventHub.getInstance().publish(
                        ErrorEvent(
                            errorCode,
                            networkConfig.getResolvedString(R.string.pin_incorrect_title),
                            "Authentication Error",
                            EventHub.getInstance().currentContent
                        )
                    )
                } else {
                    performer.viewInterface.showError(e)
                    EventHub.getInstance().publish(
                        ErrorEvent(
                            errorCode,
                            networkConfig.getResolvedString(R.string.server_not_available_title),
                            "System Error",
                            EventHub.getInstance().currentContent
                        ))
                }
            } else {
                performer.viewInterface.showError(e)
            }
        }
    }

}
