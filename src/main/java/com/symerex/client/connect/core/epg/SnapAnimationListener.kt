/*
 * Moves the EPG timeline during a snap animation by seeking the presenter to each animated time.
 * On the frame whose value equals targetTime, it runs the idle work: clearing userScrolling,
 * reporting visible channels, re-highlighting rows, an optional 15 ms vibration, and clearing the
 * shared animator.
 */
package com.symerex.client.connect.core.epg

import android.animation.ValueAnimator
import com.symerex.client.connect.core.AppManager

class SnapAnimationListener(
    private val owner: EpgScrollHelper,
    private val targetTime: Long,
    private val animatorHolder: EpgScrollHelper.AnimatorHolder
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Int
        val currentTime = value.toLong()
        val target = owner.scrollTarget
        val epgView = (target as EpgViewRef).view
        (epgView.presenter as EpgFragment).seekToTime(currentTime)
        // targetTime is the end value the ofInt animator was created with, so the last frame
        // matches it; a snap cancelled earlier never reaches this block.
        if (currentTime == targetTime) {
            // Reached the target time, animation done
            owner.userScrolling = false

            // Animation ended up scrolling to a halfhour line
            val view = target.view
            view.reportVisibleChannels()
            val window = view.epgWindow!!
            if (window.adjustTitleOnIdle) {
                val showProgress = !AppManager.isTv()
                for (i in 0 until view.childCount) {
                    val holder = view.getChildViewHolder(view.getChildAt(i)) as EpgRowAdapter.RowViewHolder?
                    if (holder != null) {
                        holder.programRow.setProgramsHighlighted(showProgress)
                    }
                }
            }
            if (owner.vibrateOnChange) {
                owner.vibrator?.vibrate(15)
            }
            animatorHolder.animator?.cancel()
            animatorHolder.animator = null
        }
    }
}
