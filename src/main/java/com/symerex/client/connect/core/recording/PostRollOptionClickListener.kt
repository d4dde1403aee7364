/*
 * Click handler for one post-roll duration option. On click it reads the duration at its index
 * from the owning PostRollDurationView and stores it as an Int in that view's model when it
 * differs. It then notifies the view's listener.
 */
package com.symerex.client.connect.core.recording

import android.view.View

class PostRollOptionClickListener : View.OnClickListener {
    private val index: Int
    private val owner: Any

    constructor(owner: Any, index: Int) {
        this.owner = owner
        this.index = index
    }

    override fun onClick(v: View) {
        // The owner must be a PostRollDurationView, and index must lie within its durations, or
        // this click throws.
        val owner = owner as PostRollDurationView
        val intDuration = owner.durations[index].toInt()
        val model = owner.model
        val currentPostRoll = model.selectedPostRoll
        val listener = owner.listener
        // Only a changed duration triggers onContinue; close runs whether or not the value
        // changed.
        if (intDuration != currentPostRoll) {
            model.selectedPostRoll = intDuration
            listener.onContinue()
        }
        listener.close()
    }
}
