/*
 * Presents the series post-roll (extra time) choice as a dialog. show() creates the fragment and
 * injects the post-roll model, content data, selection listener and nav host. It then displays the
 * dialog with a back-stack-based tag and, except on Fire TV, announces a message through
 * voice-over. onViewCreated binds a PostRollDurationView whose listener dismisses the dialog on
 * close and reports the model's selectedPostRoll on continue. onResume selects and focuses the
 * button tagged with that value.
 */
package com.symerex.client.connect.tv.settings.recording

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.connect.component.ConnectComponentImpl
import app.mainmenu.ActivityHost
import app.mainmenu.MainNavDialogFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.recording.IndexSelectionListener
import com.symerex.client.connect.core.recording.PostRollDurationView
import com.symerex.client.connect.core.recording.PostRollSettingsModel
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.PlaybackCallbacks

open class SeriesExtraTimeFragment : MainNavDialogFragment() {

    /**
     * selectedPostRoll is both the tag of the button focused on resume and the value reported on
     * continue.
     */
    lateinit var recordingActionPresenter: PostRollSettingsModel
    internal lateinit var overlayPresenter: PostRollDurationView
    lateinit var contentData: ContentData
    /**
     * Receives the chosen post-roll value; SeriesRecordOptionsFragment writes it into its working
     * options.
     */
    lateinit var recordingCallback:IndexSelectionListener

    override fun getTitle():String{
        return String.format("Series Recording Actions/Extra Time", contentData.subtitle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.post_roll_duration_overlay, container, false)
    }

    override
    fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        EventHub.getInstance().currentContent.updateSeriesData(contentData)
        super.onResume()
        // Runs only while the view is attached and shown. findViewWithTag matches by equality, so
        // selectedPostRoll must equal one button's tag for that button to be selected and focused.
        if(view!=null && view!!.isShown){
            val tag = recordingActionPresenter.selectedPostRoll
            val btn = overlayPresenter.holder.container!!.findViewWithTag<View>(tag) as AnimatedButton
            btn.setSelected(true)
            btn.requestFocus()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        overlayPresenter = PostRollDurationView(view as ViewGroup, object: PostRollDurationView.PostRollListener{
            override fun close() {
                dismiss()
            }

            override fun onContinue(){
                // Continue does not dismiss the dialog here; the listener gets the current
                // selection and decides what follows.
                recordingCallback.onIndexSelected(recordingActionPresenter.selectedPostRoll)
            }

        })

        overlayPresenter.bind(recordingActionPresenter)
    }

    companion object{
        @JvmStatic
        fun show(contentData: ContentData, recordingActionPresenter: PostRollSettingsModel, uiFragmentInterface: ActivityHost, playbackCallbacks: PlaybackCallbacks, recordingCallback: IndexSelectionListener) {
            val dialog  = SeriesExtraTimeFragment()
            dialog.recordingActionPresenter = recordingActionPresenter
            dialog.recordingCallback = recordingCallback
            dialog.contentData = contentData
            // The playback callbacks act as the dialog's navigation host.
            dialog.navHost = playbackCallbacks

            val fm = (uiFragmentInterface as FragmentNavigator).fragmentManager
            // The tag is one more than the value fm.getBackStackEntryCount() returns at the time of showing.
            dialog.show(fm, (fm.getBackStackEntryCount() +1).toString())

            // The voice-over announcement is skipped on Fire TV devices.
            if(AppManager.getDeviceType() != DeviceType.FIRE_TV){
                AppManager.mainController.getVoiceOver().announce((AppManager.appDependencies as ConnectComponentImpl).networkConfig.getResolvedString(R.string.extend_postroll_message))
            }
        }
    }

}
