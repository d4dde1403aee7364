/*
 * Do-not-sell settings tab. onCreateView fills the message and the underlined learn-more text from
 * networkConfig, and attaches listeners to the local and global switches. From onStart to onStop
 * the fragment subscribes to the session presenter's state on the main thread. Results go to
 * DnsStatusConsumer and errors to DnsErrorConsumer. onStop disposes the subscription, so no state
 * updates reach the fragment while it is stopped.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import app.connect.component.ConnectComponentImpl
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CorePresenter
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsClickListener
import com.symerex.client.connect.mobile.BaseTabFragment

class DnsFragment : BaseTabFragment() {

    lateinit var localDnsSwitch: Switch
    lateinit var globalDnsSwitch: Switch

    private var stateDisposable: Disposable? = null

    /**
     * The presenter is fetched when the fragment object is constructed, so the dependency provider
     * must be ready by then. applyDnsSetting uses this same presenter.
     */
    val presenter: CorePresenter = AppManager.getDependencyProvider().appDependencies.sessionProvider.get()

    override fun getPageName() = "Do Not Sell"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view: View = inflater.inflate(R.layout.fragment_dns, container, false)
        val dictionary = AppManager.getDependencyProvider().networkConfig

        view.findViewById<TextView>(R.id.dns_message)!!.text =
            dictionary.getResolvedString(R.string.dns_message)

        view.findViewById<TextView>(R.id.dns_learn_more_text)!!.let { textView ->
            val learnMoreText = dictionary.getResolvedString(R.string.dns_learn_more_text)
            val learMoreSpan = SpannableString(learnMoreText)
            // The span runs from 0 to the full length with no flags, so the whole learn-more text
            // is underlined.
            learMoreSpan.setSpan(UnderlineSpan(), 0, learMoreSpan.length, 0)
            textView.text = learMoreSpan
            textView.setOnClickListener(SeriesOptionsClickListener(this, 9))
        }

        localDnsSwitch = view.findViewById(R.id.dns_local_switch)!!
        globalDnsSwitch = view.findViewById(R.id.dns_global_switch)!!
        localDnsSwitch.setOnCheckedChangeListener(LocalDnsSwitchListener(this))
        globalDnsSwitch.setOnCheckedChangeListener(DnsSwitchListener(this))

        return view
    }

    override fun onStart() {
        super.onStart()
        val single = presenter.observeState().observeOn(AndroidSchedulers.mainThread())
        // Disposing any earlier subscription first keeps at most one live subscription if onStart
        // runs twice without an onStop in between.
        stateDisposable?.dispose()
        stateDisposable = single.subscribe(DnsStatusConsumer(this), DnsErrorConsumer(this))
    }

    override fun onStop() {
        stateDisposable?.dispose()
        // The field is cleared so it never keeps a disposed subscription between onStop and the
        // next onStart.
        stateDisposable = null
        super.onStop()
    }

    override fun onNavigateTo(tag: String?) {}

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
