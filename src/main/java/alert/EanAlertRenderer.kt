/*
 * Shows an emergency alert screen. The alert is dismissed by its button or by a timer, or it can
 * force-tune to the alert channel. The caller must set the channel, the alert id and the emitter
 * before the view is created. Every exit path disposes the timer so that it cannot fire after the
 * screen has gone.
 */
package alert

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.connect.component.ConnectComponentImpl
import app.mainmenu.TvBaseFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.tv.FragmentNavigator
import java.util.concurrent.TimeUnit

class EanAlertRenderer : TvBaseFragment() {
    private var alertEmitter: AlertEmitter? = null
    /**
     * Renames the generated setter. Without this, its JVM signature would clash with the explicit
     * setCurrentChannel below.
     */
    @set:JvmName("assignCurrentChannel")
    var currentChannel: EpgChannel? = null
    private var alertId: String? = null
    var dismissTimer: io.reactivex.rxjava3.disposables.Disposable? = null
    /**
     * Read once when the fragment is constructed. The timer below treats the value as seconds.
     */
    private val autoDismissDuration: Long = (AppManager.getAppDependencies() as ConnectComponentImpl).getClientConfig().getInt("emergency_alert_auto_dismiss_duration").toLong()

    fun setCurrentChannel(channel: EpgChannel?) {
        currentChannel = channel
    }

    fun setAlertId(alertId: String) {
        this.alertId = alertId
    }

    fun setAlertEmitter(emitter: AlertEmitter?) {
        alertEmitter = emitter
    }

    /**
     * Shared by the dismiss button and the auto-dismiss timer. It completes the stream with no
     * item, pops this fragment, and clears the timer so that a later call does not dispose it
     * twice.
     */
    fun dismissAlert() {
        EventHub.getInstance().debug(TAG, "Dismiss EAN Alert")
        alertEmitter?.apply {
            onComplete()
        }
        (uiFragmentInterface as FragmentNavigator?)?.apply {
            doPop(true)
        }
        dismissTimer?.apply {
            dispose()
        }
        dismissTimer = null
    }

    override fun getScreenName(): String {
        return "EAN"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.ean_alert_layout, container, false)
        val txtMessage = view.findViewById<TextView>(R.id.txt_ean_alert_msg)!!
        txtMessage.text = getString(R.string.ean_alert_text_message)
        val btnDismiss = view.findViewById<Button>(R.id.ean_alert_btn_dismiss)!!
        val btnForceTune = view.findViewById<Button>(R.id.ean_alert_btn_force_tune)!!
        val layoutBtns = btnDismiss.parent as LinearLayout
        // With no channel there is nothing to tune to. The force-tune button is hidden, and the
        // button row is centred so that the lone dismiss button sits in the middle.
        if (currentChannel == null) {
            btnForceTune.visibility = View.GONE
            val layoutParams = layoutBtns.layoutParams as LinearLayout.LayoutParams
            layoutParams.gravity = Gravity.CENTER
            layoutBtns.layoutParams = layoutParams
        } else {
            btnForceTune.visibility = View.VISIBLE
        }
        btnDismiss.requestFocus()
        btnDismiss.setOnClickListener({
            dismissAlert()
        })
        // Does nothing unless both an emitter and a channel are set. onSuccess both emits and
        // completes, so dismissAlert is not called here, and the fragment is popped directly.
        btnForceTune.setOnClickListener({
            alertEmitter?.let { emitter ->
                currentChannel?.let { channel ->
                    emitter.onSuccess(channel)
                    (uiFragmentInterface as FragmentNavigator?)?.doPop(true)
                    dismissTimer?.dispose()
                    dismissTimer = null
                }
            }
        })

        //auto dismiss timer
        dismissTimer = io.reactivex.rxjava3.core.Observable.timer(autoDismissDuration, TimeUnit.SECONDS).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(DismissObserver(this))
        return view
    }

    /**
     * Stops a pending timer so that DismissObserver cannot call dismissAlert on a view that has
     * been torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        dismissTimer?.dispose()
        dismissTimer = null
    }

    override fun onResume() {
        super.onResume()
        (AppManager.getAppDependencies() as ConnectComponentImpl).getUserPreferences().let { prefs ->
            val editor = prefs.getPrefsEditor()
            // Each time the screen resumes, the id of the alert on screen is recorded under this
            // preference key.
            editor.putString("last_ean_alert_id", alertId)
            editor.apply()
        }
    }

    /**
     * onComplete means the alert was dismissed. onSuccess carries the channel that the user chose
     * to tune to.
     */
    interface AlertEmitter {
        fun onComplete()
        fun onSuccess(channel: EpgChannel)
    }

    companion object {
        private const val TAG = "EANAlertRenderer"
    }
}
