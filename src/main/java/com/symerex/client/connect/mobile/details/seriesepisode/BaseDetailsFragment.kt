package com.symerex.client.connect.mobile.details.seriesepisode

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.ui.ScreenFragment
import com.symerex.client.connect.core.recording.RecordingView
import com.symerex.client.connect.mobile.BaseTabFragment

/**
 * Base for details fragments that report loading through RecordingView. Subclasses must assign
 * spinner and recyclerView in initViews, which onViewCreated calls, because both are lateinit and
 * the visibility callbacks use the spinner. hide, showLoading and showEmpty show the spinner and
 * refresh hides it; showEmpty also makes the host window unfocusable and showLoading makes it
 * focusable again.
 */
abstract class BaseDetailsFragment : BaseTabFragment(), RecordingView {
    lateinit var recyclerView: RecyclerView
    var title: String? = null
    lateinit var spinner: ProgressBar

    override fun hide() {
        setSpinnerVisible(true)
    }

    override fun refresh() {
        setSpinnerVisible(false)
    }

    override fun showDetails(dialogFragment: ScreenFragment) {
        dialogFragment.show(requireActivity().supportFragmentManager, "dialog_fragment")
    }

    override fun showLoading() {
        // The isAdded check keeps a detached fragment from changing window flags; the activity can
        // still be null, so the calls are null-safe.
        if (isAdded) {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
        setSpinnerVisible(true)
    }

    override fun showEmpty() {
        if (isAdded) {
            activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
        }
        setSpinnerVisible(true)
    }

    abstract fun initViews()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    fun updateTitle(title: String?) {
        // Throws if the host activity is not an AppCompatActivity; with no action bar the title is
        // left unchanged.
        val actionBar = (requireActivity() as AppCompatActivity).supportActionBar
        if (actionBar != null) {
            actionBar.show()
            actionBar.setDisplayHomeAsUpEnabled(false)
            actionBar.setTitle(title)
        }
    }

    fun setSpinnerVisible(isVisible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden spinner takes no layout space.
        spinner.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
