/*
 * Shows two text labels that act as on/off switches for a local and a global state, backed by a
 * controller taken from the app dependencies. onCreateView fills the body text and sets both
 * labels to OFF. onStart subscribes to the controller's state Single, delivered on the main
 * thread: DnsSwitchUpdater writes the loaded flags into the labels, and DnsErrorHandler resets
 * them. The labels hold the switch state, because each click reads the current label to decide the
 * new value. Both helpers read this fragment's labels and strings, so onCreateView must run before
 * a result arrives.
 */
package com.symerex.client.connect.tv.settings.legal

import android.view.accessibility.AccessibilityEvent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.connect.component.ConnectComponentImpl
import app.mainmenu.TvBaseFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.util.AlertUtils
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class DNSFragment: TvBaseFragment()
{
    /**
     * Nullable because onResume reaches it with a safe call; it is set in onCreateView.
     */
    var titleText: LocalizedTextView? = null
    /**
     * Both switch fields are lateinit and are written by DnsSwitchUpdater and DnsErrorHandler too,
     * so touching them before onCreateView throws UninitializedPropertyAccessException.
     */
    lateinit var localDnsSwitch: AnimatedTextView
    lateinit var globalDnsSwitch: AnimatedTextView

    /**
     * These resolved labels double as the state marker: click handlers compare the shown text with
     * textON.
     */
    lateinit var textON: String
    lateinit var textOFF :String

    /**
     * Resolved when the fragment is constructed; the cast throws ClassCastException if
     * appDependencies is not a ConnectComponentImpl.
     */
    val dnsController = (AppManager.appDependencies as ConnectComponentImpl).appDependencies.sessionProvider.get()

    private companion object {
        internal const val DEFAULT_MODE = 0
    }

    override fun getTitle(): String
    {
        return "Do not sell my personal information"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        handlesKeys = false;
        val layoutView = inflater.inflate(R.layout.tv_dns_fragment, container, false)

        titleText = layoutView.findViewById(R.id.dns_title_text)
        val legalRequirements = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
        val dnsBody: TextView = layoutView.requireViewById(R.id.dns_body)
        val dnsLearnMore: TextView = layoutView.requireViewById(R.id.dns_learn_more_textview)
        dnsBody.setText(legalRequirements.getResolvedString(R.string.dns_message))
        dnsLearnMore.setText(legalRequirements.getResolvedString(R.string.dns_learn_more_tv_message))

        //DNS switches
        val clientConfig = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
        textON = clientConfig.getResolvedString(R.string.dns_on)
        textOFF = clientConfig.getResolvedString(R.string.dns_off)

        localDnsSwitch = layoutView.requireViewById(R.id.dns_local_switch)
        globalDnsSwitch = layoutView.requireViewById(R.id.dns_global_switch)

        // Both switches start as OFF until the current state has been loaded
        dnsController.isLocalDNSEnabled
        localDnsSwitch.text = textOFF
        dnsController.isGlobalDNSEnabled
        globalDnsSwitch.text = textOFF

        // Each switch turns over the state it shows; the global one implies the local one, so
        // turning the local one off turns the global one off too. The local switch writes no value.
        localDnsSwitch.setOnClickListener {
            // If the label shows textON the comparison is false and the new state is OFF; any
            // other text, including textOFF, turns it ON.
            val isLocalDNSEnabled = localDnsSwitch.text.toString() != textON
            localDnsSwitch.text = if (isLocalDNSEnabled) textON else textOFF
            if (!isLocalDNSEnabled) globalDnsSwitch.text = textOFF
        }
        globalDnsSwitch.setOnClickListener {
            val isGlobalDNSEnabled = globalDnsSwitch.text.toString() != textON
            dnsController.onStop()
            // The labels change at once here, before the request below has run or finished.
            globalDnsSwitch.text = if (isGlobalDNSEnabled) textON else textOFF
            if (isGlobalDNSEnabled) localDnsSwitch.text = textON
            dnsController.release()
            // Each click starts a new MainScope, so load runs on the main thread, and any
            // Throwable it throws becomes an alert.
            MainScope().launch(Dispatchers.Main) {
                try
                {
                    dnsController.load()
                }
                catch (e: Throwable)
                {
                    // The set message here differs from the get message used by DnsErrorHandler,
                    // so the user can tell a failed save from a failed load.
                    AlertUtils.showDnsErrorAlert(R.string.set_dns_error_message, e, dnsController)
                }
            }
        }

        return layoutView
    }

    override fun onResume()
    {
        super.onResume()
        // Sends a focus event for the title on every resume so accessibility services announce the
        // screen.
        titleText?.let { it.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED) }
    }

    override fun onStart()
    {
        super.onStart()
        (dnsController.observeState() as io.reactivex.rxjava3.core.Single<com.symerex.client.connect.core.DnsState>)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ConsumerSingleObserver(DnsSwitchUpdater(this), DnsErrorHandler(this)))
    }

    override fun handlePlaybackKeyDown(event: KeyEvent): Boolean
    {
        when (event.keyCode)
        {
            // Left and right are reported as handled without reaching the base class.
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT ->
            {
                return true
            }
        }

        // Other keys go to the base class but are never reported as handled
        super.handlePlaybackKeyDown(event)
        return false
    }

}
