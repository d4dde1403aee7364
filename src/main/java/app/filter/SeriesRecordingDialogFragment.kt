/*
 * Hosts the series recording option screens inside a full-screen dialog by swapping child
 * fragments in a single container. Callers must set seriesRecordingModel, optionsModel and
 * actionPresenter before the view is created, because onViewCreated and the navigator read these
 * lateinit fields. onViewCreated attaches the shared presenter and loads options off the main
 * thread. Navigator callbacks then replace the visible child. The dialog's back press checks which
 * child is showing, and its dismiss checks the presenter's result.
 */
package app.filter

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.ui.ScreenFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.auth.ActionRunnable
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.profile.DispatchRunnable
import com.symerex.client.connect.core.recording.PostRollSettingsModel
import com.symerex.client.connect.core.recording.RecordingActionHandler
import com.symerex.client.connect.core.recording.RecordingErrorHandler
import com.symerex.client.connect.core.recording.RecordingListener
import com.symerex.client.connect.core.recording.SeriesRecordingState
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsNavigator
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptionsPresenter
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptions
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import recordingoptions.PostRollFragment
import recordingoptions.RecordingOptionsFragment
import recordingoptions.SeriesRecordingFragment

/**
 * Full-screen dialog hosting the series recording option screens:
 *
 *  - [recordingoptions.SeriesRecordingFragment],
 *  - [recordingoptions.RecordingOptionsFragment],
 *  - [recordingoptions.PostRollFragment].
 */
public class SeriesRecordingDialogFragment : ScreenFragment() {

    lateinit var seriesRecordingModel: SeriesRecordingState
    lateinit var optionsModel: SeriesRecordingOptions
    lateinit var actionPresenter: RecordingActionHandler
    @JvmField
    var recordingModel: RecordingListener? = null
    /**
     * An inner class, so its callbacks can reach this fragment's fields and childFragmentManager.
     */
    val actions: SeriesOptionsNavigator = SeriesRecordingActions()
    /**
     * A single presenter is handed to every child screen, so the dismiss check sees a result set
     * from any of them.
     */
    private val presenter = SeriesRecordingOptionsPresenter()
    /**
     * Kept so onDestroyView can stop a load that has not finished.
     */
    private var optionsDisposable: Disposable? = null

    /**
     * Initializes the dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Combined with STYLE_NORMAL, the platform fullscreen theme hides the title bar and status
        // bar for the dialog.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    /**
     * Creates the [android.app.Dialog] widget that the fragment adds to the view hierarchy.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // theme returns the style set in onCreate. An unattached fragment has no activity, so the
        // call throws instead of building a dialog.
        return SeriesRecordingDialog(
                activity ?: throw IllegalStateException("No activity available!"),
                this,
                theme)
    }

    /**
     * Creates the view hierarchy for this screen.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_container, container, false)
    }

    /**
     * Attaches the presenter and loads the series recording options.
     *
     * @see androidx.fragment.app.Fragment.onViewCreated
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter.attach(actionPresenter, seriesRecordingModel, actions, recordingModel)
        // The load runs on the IO scheduler and results arrive on the main thread, so both
        // handlers may touch views. A failure is logged and then passed to RecordingErrorHandler
        // with the action presenter's strings.
        optionsDisposable = seriesRecordingModel.loadOptions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DispatchRunnable(this, 5), { throwable ->
                    EventHub.getInstance()
                            .error("SeriesRecordingOptions", "Failed to Load Series Recording Options Model: $throwable")
                    RecordingErrorHandler(
                            throwable,
                            null,
                            ActionRunnable(this, 6),
                            actionPresenter.strings)
                            .handleError()
                })
    }

    override fun onDestroyView() {
        // Disposing stops a result from being delivered after the view is gone; the field is
        // cleared so the next view starts with a fresh subscription.
        optionsDisposable?.dispose()
        optionsDisposable = null
        super.onDestroyView()
    }

    private inner class SeriesRecordingActions : SeriesOptionsNavigator {
        override fun showLoading() {
            // The options screen gets the working options model and the shared presenter.
            RecordingOptionsFragment().apply {
                options = optionsModel
                this.presenter = this@SeriesRecordingDialogFragment.presenter
                showFragment(this)
            }
        }

        override fun showError() {
            // This screen is the one back press returns to from any other screen; back on it
            // closes the dialog.
            SeriesRecordingFragment().apply {
                seriesRecordingModel = this@SeriesRecordingDialogFragment.seriesRecordingModel
                this.presenter = this@SeriesRecordingDialogFragment.presenter
                showFragment(this)
            }
        }

        override fun showContent() {
            // Closes this screen.
            dismiss()
        }

        override fun hideLoading() {
            // Post-roll settings pair the working value with the original, or 0 when there are no
            // original options. For example, a working post-roll of 5 with originalOptions null
            // gives PostRollSettingsModel(5, 0).
            PostRollFragment().apply {
                postRollSettings =
                        optionsModel.run {
                            PostRollSettingsModel(workingOptions.postRoll, originalOptions?.postRoll ?: 0)
                        }
                this.options = this@SeriesRecordingDialogFragment.optionsModel
                // The post-roll screen gets this navigator so it can switch screens itself.
                this.navigator = this@SeriesRecordingActions
                showFragment(this)
            }
        }

        /**
         * Replaces the [R.id.fragment_container] with the new [fragment].
         */
        fun showFragment(fragment: Fragment) {
            // replace keeps at most one child in the container, which back-press handling relies
            // on. commit is asynchronous, so the new child appears on a later main-thread pass.
            childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit()
        }
    }

    /**
     * [Dialog] that encapsulates this fragment and handles the back press.
     */
    private class SeriesRecordingDialog(
        context: FragmentActivity,
        private val owner: SeriesRecordingDialogFragment,
        theme: Int
    ) : Dialog(context, theme) {

        override fun onBackPressed() {
            // With an empty container, current is null and the dialog cancels. Any other child
            // leads back to the series recording screen.
            when (val current = owner.childFragmentManager.findFragmentById(R.id.fragment_container)) {
                // Close the dialog when back is pressed on the series recording screen.
                is SeriesRecordingFragment -> cancel()
                // Return to the series recording screen from any other screen.
                else -> current?.let { owner.actions.showError() } ?: cancel()
            }
        }

        override fun dismiss() {
            super.dismiss()
            val presenter = owner.presenter
            // Runs after the dialog has closed. When the presenter has no result, the listener
            // wrapper, if any, is called with 0 and false.
            if (presenter.result == null) {
                presenter.listenerWrapper?.onRecordingStateChanged(0, false)
            }
        }
    }
}
