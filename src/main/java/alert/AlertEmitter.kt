package alert

import com.symerex.client.connect.tv.FragmentNavigator
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

/**
 * When subscribed, shows the alert in [fragment]; the emitter completes when the fragment is
 * dismissed.
 */
class AlertEmitter(private val service: EasAlertService, private val fragment: EasAlertFragment,
                   private val alert: AlertInfo) : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        fragment.alert = alert
        fragment.emitter = emitter
        (service.player as FragmentNavigator).pushUIFragment(fragment, true)
    }
}
