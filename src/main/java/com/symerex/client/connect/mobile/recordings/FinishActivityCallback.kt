package com.symerex.client.connect.mobile.recordings

import androidx.fragment.app.Fragment
import com.symerex.client.connect.core.recording.RecordingListener

// Index 0 serves the recording details screen, any other index the series recordings list
class FinishActivityCallback(private val fragment: Fragment, private val index: Int) : RecordingListener {

    /**
     * Index 0 finishes unconditionally and tolerates a detached fragment; other indexes finish
     * only on change and need the fragment still attached.
     */
    override fun onRecordingStateChanged(code: Int, changed: Boolean) {
        when (index) {
            0 -> {
                fragment.activity?.finish()
            }
            else -> {
                if (changed) {
                    fragment.requireActivity().finish()
                }
            }
        }
    }
}
