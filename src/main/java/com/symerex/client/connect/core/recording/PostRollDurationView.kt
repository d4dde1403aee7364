/*
 * Builds a row of post-roll duration buttons from the post_roll_duration_array resource. bind()
 * must run before model is read, since model is lateinit. It loads the durations and lays the
 * container out vertically on mobile. It then adds one AnimatedButton per duration, styled by
 * whether that value is the selected or the default one. Each button carries the raw value as its
 * tag and a click listener that holds this view and the button's index.
 */
package com.symerex.client.connect.core.recording

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.AnimatedButton

internal class PostRollDurationView(view: ViewGroup, val listener: PostRollListener) {
    val holder: PostRollHolder
    private val context: Context
    /**
     * Filled by bind() in resource order, so button i corresponds to durations[i].
     */
    val durations: ArrayList<Int >
    lateinit var model: PostRollSettingsModel

    init {
        holder = PostRollHolder(view)
        context = view.context
        durations = ArrayList()
    }

    internal fun bind(model: PostRollSettingsModel) {
        this.model = model

        // Entries without an integer read as 0 through getInt's default; the TypedArray is
        // recycled once its values are copied.
        val storedDurations = context.resources.obtainTypedArray(R.array.post_roll_duration_array)
        val onlineDuration = storedDurations.length()
        for (i in 0 until onlineDuration) {
            durations.add(storedDurations.getInt(i, 0))
        }
        storedDurations.recycle()

        val isMobile = AppManager.isMobile()
        if (isMobile) {
            // The container is non-null asserted, so the inflated layout must contain
            // post_roll_duration_button_view.
            holder.container!!.orientation = LinearLayout.VERTICAL
        }

        // The iterator advances in step with the index loop, so next() on pass i yields
        // durations[i].
        val iterator: Iterator<Int> = durations.iterator()
        for (i in durations.indices) {
            val button = AnimatedButton(context)
            button.id = R.id.post_roll_duration_button
            button.layoutParams = LinearLayout.LayoutParams(
                context.resources.getDimension(R.dimen.post_roll_duration_button_dimension).toInt(),
                context.resources.getDimension(R.dimen.post_roll_duration_button_dimension).toInt()
            )
            (button.layoutParams as LinearLayout.LayoutParams).setMargins(
                context.resources.getDimension(R.dimen.post_roll_roll_duration_button_margin)
                    .toInt(),
                context.resources.getDimension(R.dimen.post_roll_roll_duration_button_margin)
                    .toInt(),
                context.resources.getDimension(R.dimen.post_roll_roll_duration_button_margin)
                    .toInt(),
                context.resources.getDimension(R.dimen.post_roll_roll_duration_button_margin)
                    .toInt()
            )

            if (AppManager.isTv()) {
                button.setBackgroundResource(R.drawable.post_roll_duration_button_bg)
            } else {
                button.background = null
            }

            val duration = iterator.next()

            // Selected styling applies only off TV. On TV, a selected value falls through to the
            // default style if it equals defaultPostRoll and to the plain style otherwise.
            if (duration == model.selectedPostRoll && !AppManager.isTv()) {
                button.setTextAppearance(context, R.style.PostRollButtonTextSelected)
            } else if (duration == model.defaultPostRoll) {
                button.setTextAppearance(context, R.style.PostRollButtonTextDefault)
            } else {
                button.setTextAppearance(context, R.style.PostRollButtonText)
            }

            // The label is the value divided by 60 with truncation, e.g. 90 shows "1", while the
            // tag keeps the full value.
            button.text = (duration / 60).toString()
            button.tag = duration


            holder.container!!.addView(button)
            button.setOnClickListener(PostRollOptionClickListener(this, i))
        }
    }

    class PostRollHolder(view: ViewGroup) {

        val container = view.findViewById<LinearLayout>(R.id.post_roll_duration_button_view)
    }

    interface PostRollListener {
        fun onContinue()
        fun close()
    }
}
