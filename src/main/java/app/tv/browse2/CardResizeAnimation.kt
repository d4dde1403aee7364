/*
 * Animates a playback card's main image from the size it had when the animation was built to a
 * target width and height over 75 ms. On every frame it interpolates each side linearly and passes
 * the result to setImageSize.
 */
package app.tv.browse2

import android.view.animation.Animation
import android.view.animation.Transformation
import com.symerex.client.connect.tv.presenters.DraweeCardView

/**
 * Playback card resizing animation.
 */
class CardResizeAnimation
// Pass in desired height & width values
(private val cardView: DraweeCardView,
 private val targetWidth: Int,
 private val targetHeight: Int) : Animation()
{

// Original size
private val startHeight: Int = cardView.getMainImageView().getHeight()

// Both start sizes are read once, at construction, so an image view that has not been laid out yet
// gives a start size of zero.
private val startWidth: Int = cardView.getMainImageView().getWidth()

	init
	{
		duration = 75
	}

	override fun applyTransformation(interpolatedTime: Float, t: Transformation)
	{

		// Example: a start of 100, a target of 200 and interpolatedTime 0.5 give 150, which is
		// truncated to Int only when passed on.
		val newHeight = (startHeight + (targetHeight - startHeight) * interpolatedTime)
		val newWidth = (startWidth + (targetWidth - startWidth) * interpolatedTime).toInt()

		cardView.setImageSize(newWidth, newHeight.toInt())
	}

	override fun willChangeBounds(): Boolean
	{
		return true
	}
}
