package androidx.media3.ui

import android.view.View
import app.tv.privacy.PrivacyMenuFragment
import com.symerex.client.connect.tv.FragmentNavigator
import ui.settings.PersonalizedAdsFragment

/**
 * Click listener shared by many screens; [selector] picks which use of the captured [target] a
 * click is routed to.
 */
class e_2(val target: Any?, val selector: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (selector) {
            // The series record options' confirm button sends the working rule: success confirms and closes the options
            // (ActionRunnable 5), an error reports and closes them (ErrorActionHandler); BACK meanwhile reports no cancel.
            3 -> {
                val presenter = target as com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptionsPresenter
                val model = presenter.recordingPresenter
                presenter.subscription = presenter.recordingManager.createSeriesRecording(model.optionsModel.workingOptions, model.seriesName)
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(com.symerex.client.auth.ActionRunnable(presenter, 5),
                        com.symerex.client.connect.core.recording.seriesoptions.ErrorActionHandler(presenter))
                    as io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver
            }
            // The EULA overlay's terms link opens the terms of service, as the legal menu's option does.
            5 -> androidx.appcompat.widget.j_2.openDeepLink(target as android.app.Activity, app.deeplink.DeepLinkUrls.termsOfServicePath())
            // The local channels button of the live overlay.
            15 -> g_2.launchLocalChannelsApp(view!!.context)
            // The privacy menu's personalized ads option opens the agreement over the menu's settings.
            17 -> {
                val fragment = target as PrivacyMenuFragment
                val adsFragment = PersonalizedAdsFragment()
                adsFragment.model = fragment.adsSettings!!
                (fragment.uiFragmentInterface as FragmentNavigator).pushUIFragment(adsFragment, true)
            }
            // The DVR manager's settings icon: the row's settings click handler opens the settings menu over the recordings.
            18 -> (target as com.symerex.client.connect.tv.settings.recording.RecordingSettingsFragment.RecordingActionCallbackImpl).openSettings()
            else -> throw IllegalStateException("e_2 click $selector")
        }
    }
}
