package com.symerex.client.connect.core.login.tasks

import android.content.Context
import androidx.media3.exoplayer.hls.n_2
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.clientconfig.ClientConfig

/**
 * Out-of-home check: a user away from home without out-of-home rights gets the blocking alert,
 * and the task completes only when the profile manager runs the callback.
 */
class OOHModeCheckTask(
    context: Context,
    private val profileManager: ProfileManager,
    authController: AuthController,
    config: ClientConfig
) : SequencerTask(context) {

    override fun execute() {
        profileManager.checkUserOutOfHome(n_2(this, 6))
    }

    override fun isCompleted(): Boolean = false
}
