package com.symerex.client.connect.tv.hpt.playback

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.View
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.fortcollins.tv.platform.R

/**
 * PlayerView with the shutter view enabled to hide the video screen until the ad playback begins.
 *
 * @see [PlayerView]
 */
class TivoAdPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PlayerView(context, attrs, defStyleAttr)
{
    val shutterView: View

    init {
        val contentFrame = findViewById<AspectRatioFrameLayout>(R.id.exo_content_frame)
        val surfaceView = contentFrame!!.getChildAt(0)

        // Ensure ad surfaces will be drawn over app content
        if (surfaceView is SurfaceView) {
            // Media overlay z-order puts the ad surface above other surfaces in the window while
            // staying below the window itself.
            surfaceView.setZOrderMediaOverlay(true)
        }
        // The shutter stays visible until PlayerEventListener hides it once playback starts.
        shutterView = findViewById<View>(R.id.exo_shutter)!!
    }
}
