package com.symerex.client.connect.tv

import android.view.View
import androidx.appcompat.widget.v0_2
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.functions.Consumer

/**
 * Receives the replay availability of the live program: when start-over is offered and no replay
 * is pending, the snack bar offer shows for 3 s with its button focused.
 */
class StartOverResultConsumer(
    private val controller: StartOverController,
    private val model: StartOverPlaybackOptionModel
) : Consumer<StartOverPlaybackOptionModel.ReplayType> {
    override fun accept(replayType: StartOverPlaybackOptionModel.ReplayType) {
        val snackBar = controller.snackBar ?: return
        if (StringUtils.hasText(model.id) && !controller.replayPending &&
            replayType == StartOverPlaybackOptionModel.ReplayType.START_OVER) {
            snackBar.visibility = View.VISIBLE
            snackBar.findViewById<View>(R.id.snack_bar_button)?.requestFocus()
            snackBar.postDelayed(v0_2(snackBar, 24), 3000)
        }
    }
}
