package com.symerex.client.connect.core.epg

import app.zaldafen.PlaybackRequest
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.tv.presenters.DraweeCardView
import com.symerex.client.rest.data.ProgramData
import performance.PerformanceTask

/**
 * One consumer for three jobs picked by kind: 0 closes the channel request timing of a region, 3
 * handles a failed login check before playback, 4 shows the current program on a recently
 * watched channel card.
 */
class EpgTaskConsumer(
    val kind: Int,
    private val target: Any?,
    private val first: Any?,
    private val second: Any?
) : io.reactivex.rxjava3.functions.Consumer<Any> {
    override fun accept(value: Any) {
        when (kind) {
            0 -> {
                val task = first as PerformanceTask
                val regionId = second as String
                EventHub.getInstance().debug("f0", "Channels loaded for region {}: {}", regionId, (value as? List<*>)?.size)
                // The region becomes a tag, so each region's channel load is reported by itself.
                task.addTag(regionId)
                task.finish()
            }
            3 -> {
                val request = target as PlaybackRequest
                val loginController = first as LoginController
                EventHub.getInstance().error("f0", "Login check failed before playback of {}: {}", request.content?.title, value)
                // Playback stays blocked; the user is asked to log in again.
                loginController.tryToLogin()
            }
            else -> {
                val cardView = first as DraweeCardView
                val program = value as ProgramData
                cardView.setContentText(program.name)
            }
        }
    }
}
