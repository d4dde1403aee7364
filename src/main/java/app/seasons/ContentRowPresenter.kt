package app.seasons

import actions.ActionClickListener
import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.FocusRequestRunnable
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.RowPresenter
import app.callback.PlaybackSource
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.media.PlaybackEligibility
import com.symerex.client.connect.core.ott.OTTDeeplinkHandler
import com.symerex.client.connect.core.ott.OttAppProvider
import com.symerex.client.connect.core.ott.findLinearMedia
import com.symerex.client.connect.core.ott.isSuperAggregationSupported
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.ui.AnimatedSimpleDraweeView
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.tv.playback.PlaybackStateMachine
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint
import com.symerex.client.rest.data.ImageData
import com.symerex.client.rest.data.MediaData
import app.connect.component.ConnectComponentImpl
import app.ui.content.ClickActionListener
import app.images.ContentViewHolder
import info.WrappedClickListener
import app.listeners2.PlaybackAttachListener
import listeners.PlaybackHelper
import presenters.FocusChangeWrapper
import app.parental3.ParentalControls

/**
 * Base row presenter for playable content.
 *
 * [P] Playback source model
 * [V] View holder type
 *
 * @param activity	Activity for this Presenter
 * @param recordButtonPresenter a [RecordButtonPresenter]
 * @param layoutId Layout id of the presenter
 * @param rowItemListener Listener for row item events
 * @param playbackEnabled Playback enabled flag from parent.
 */
public abstract class ContentRowPresenter<P : PlaybackSource, V : ContentViewHolder>(
	activity: FragmentActivity,
	public val recordButtonPresenter: TVRecordingEntryPoint,
	public val layoutId: Int,
	public val rowItemListener: ItemActionListener,
	public val playbackEnabled: Boolean
)
	: RowPresenter() {

	/**
	 * Identity key of the item bound most recently, used to match pendingFocusId to the same item
	 * after a rebind.
	 */
	public var lastItemId: Int = 0

	/**
	 * View id to focus once the item with lastItemId is bound again; it is cleared after one bind
	 * whether or not it matched.
	 */
	public var pendingFocusId: Int? = null

	public val activity: Activity = activity

	public val playbackHelper: PlaybackHelper = PlaybackHelper()

	public val ottAppProvider: OttAppProvider =
		(AppManager.appDependencies as ConnectComponentImpl).ottAppProvider

	public val deeplinkHandler: OTTDeeplinkHandler =
		(AppManager.appDependencies as ConnectComponentImpl).ottDeeplinkHandler

	/**
	 * Clears the RowPresenter fields b and c before any binding.
	 */
	init {
		headerPresenter = null
		selectEffectEnabled = false
	}

	final override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
		val view: View = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
		return createViewHolder(view)
	}

	/**
	 * Poster and details are bound before focus is restored, so the view found by pendingFocusId
	 * already holds its content.
	 */
	final override fun onBindRowViewHolder(viewHolder: RowPresenter.ViewHolder, item: Any) {
		super.onBindRowViewHolder(viewHolder, item)
		this.bindPoster(viewHolder as V, item as P)
		this.bindDetails(viewHolder, item)
		with(viewHolder.view) {
			// Focus is only restored when the item being bound is the one bound last, since view
			// ids repeat across rows.
			pendingFocusId?.let { viewId ->
				if (item.hashCode() == lastItemId) {
					val view: View? = findViewById<View>(viewId)
					// On Fire TV or with remote config disabled, focus is requested right away;
					// otherwise it is posted with a 100 ms delay.
					if (AppManager.getDeviceType() == DeviceType.FIRE_TV || !AppManager.mainController.getVoiceOver().isAnnounceEnabled) {
						if (view != null) {
							view.requestFocus()
							view.post(FocusRequestRunnable(view, 1))
						}
					} else {
						if (view != null) {
							view.postDelayed(FocusRequestRunnable(view, 1), 100L)
						}
					}

				}
				pendingFocusId = null
			}
		}

		// The !! relies on isPlaying() meaning getCurrent() is not null.
		if (playbackEnabled && viewHolder is PlaybackStateMachine && item.isPlaying()) {
			item.getCurrent()!!.let { data: ContentData ->
				val playbackController = viewHolder.playbackHolder
				val currentActivity: Activity? = activity
				val viewGroup: ViewGroup = viewHolder.imageContainer
				if (currentActivity == null) {
					return@let
				}

				// In-app playback needs all three: a program airing now, a logged-in user, and no
				// parental lock.
				var canPlayInApp =
					data.dataType === ContentData.Type.PROGRAM && data.isAiringNow()
				canPlayInApp = canPlayInApp && (AppManager.appDependencies as ConnectComponentImpl).loginController.loginStatus === LoginStatus.LoggedIn
				canPlayInApp = canPlayInApp && !ParentalControls.isParentalLocked(data)
				if (canPlayInApp) {
					val channel = AppManager.mainController
						.getEpgRepository().getChannelById(data.programData.channel_id)

					if (channel != null && PlaybackEligibility.isChannelPlayable(channel)) {
						// Playback starts through an attach listener, so it runs when the view
						// group is attached rather than during binding.
						viewGroup.addOnAttachStateChangeListener(
							PlaybackAttachListener(
								currentActivity,
								viewGroup,
								channel,
								playbackController
							)
						)
					}
				}
			}
		}
		// Recorded after binding so the next bind can compare against this item.
		lastItemId = item.hashCode()
	}

	public abstract fun createViewHolder(view: View): RowPresenter.ViewHolder

	/**
	 * Binds an [item] to a [ContentViewHolder]
	 *
	 * @param holder Holds visual UI of the item to display
	 * @param item Item to bind
	 */
	public abstract fun bindPoster(holder: V, item: P)

	/**
	 * Binds an [item] to a [ContentViewHolder]
	 *
	 * @param holder Holds visual UI of the item to display
	 * @param item Item which needs text details
	 */
	public abstract fun bindDetails(holder: V, item: P)

	/**
	 * Binds "Watch Live" and "Watch" buttons
	 *
	 * @param playButton	AnimatedButton for playing content inside the app
	 * @param ottPlayButton	AnimatedSimpleDraweeView for playing content outside the app
	 * @param model			[P]
	 */
	public fun bindPlayButtons(
		playButton: AnimatedButton,
		ottPlayButton: AnimatedSimpleDraweeView,
		model: P
	) {
		// With super aggregation and a next item, only the OTT button is shown, even if no linear
		// media is found.
		if (isSuperAggregationSupported() && model.getNext() != null) {
			// Playback goes through the OTT provider's app
			playButton.visibility = View.GONE
			ottPlayButton.visibility = View.VISIBLE

			val data = findLinearMedia(model.getCurrent())

			if (data != null) {
				val provider = (AppManager.appDependencies as ConnectComponentImpl).ottAppProvider
				// Uses the provider's first image named LOGO; with none, the button keeps its
				// existing image.
				val logoImage: ImageData? = provider.appsById[data.providerId]?.images
					?.firstOrNull { it.name == OttAppProvider.ImageName.LOGO.value }
				if (logoImage != null) {
					val imageBuilder: FrescoImage.Builder = FrescoImage.Builder(ottPlayButton)
					imageBuilder.setFromImageData(logoImage)
					imageBuilder.setIntegerDimensions(R.integer.linear_ott_play_icon_width, R.integer.linear_ott_play_icon_height)
					imageBuilder.apply()
				}
			}
			// data may be null here, which makes the click listener a no-op.
			ottPlayButton.setOnClickListener(MediaPlayClickListener(data, this, model))
		} else {
			ottPlayButton.visibility = View.GONE
			val hasNext = model.getNext() != null
			val data = model.getCurrent()
			// The in-app button is shown only for current content with no next item that
			// PlaybackEligibility allows.
			val canPlay = if (data != null && !hasNext) {
				PlaybackEligibility.canPlay(data)
			} else {
				false
			}
			playButton.visibility = if (canPlay) View.VISIBLE else View.GONE
			playButton.setOnClickListener(ActionClickListener(5, model, this))
		}
	}

	/**
	 * Binds "More Info" button and OTT provider buttons
	 *
	 * @param model Source of playback
	 * @param aggregatedPlaybackData OTT playback sources
	 * @param moreInfoButton "More Info" button
	 * @param ottProviderIconContainer LinearLayout which will hold OTT provider buttons
	 * @param context Context
	 */
	public fun bindOttProviderIcons(
		model: P,
		aggregatedPlaybackData: List<MediaData>,
		moreInfoButton: AnimatedButton,
		ottProviderIconContainer: LinearLayout,
		context: Context
	) {
		// The list must not be empty: imageViews.last() throws on an empty list.
		val imageViews: MutableList<AnimatedSimpleDraweeView> = mutableListOf()
		aggregatedPlaybackData.forEachIndexed { index, mediaData ->
			val defaultImageView = AnimatedSimpleDraweeView(context, null)
			// Each view id equals its index, so ids repeat between rows but stay unique within one
			// container.
			defaultImageView.setId(index)
			val imageWidth = context.resources.getDimensionPixelSize(R.dimen.ott_identifier_item_width)
			val imageHeight = context.resources.getDimensionPixelSize(R.dimen.ott_identifier_item_height)
			val layoutParam = LinearLayout.LayoutParams(imageWidth, imageHeight).apply {
				gravity = Gravity.CENTER
				setMargins(
					0, 0, context.resources.getDimensionPixelSize(
						R.dimen.epg_program_view_left_padding
					), 0
				)
			}
			defaultImageView.requestLayout()
			defaultImageView.setLayoutParams(layoutParam)
			defaultImageView.setTag(mediaData)
			defaultImageView.setClickable(true)
			defaultImageView.setFocusable(true)
			defaultImageView.setScaleType(ImageView.ScaleType.FIT_XY)
			defaultImageView.setCropToPadding(true)

			defaultImageView.setOnClickListener(ClickActionListener(3, this, mediaData, model))
			defaultImageView.setBackground(ClientUtils.getDrawableCompat(context, R.drawable.ott_identifier_background))

			//initially setting placeholder image.
			defaultImageView.apply { setImageResource(R.drawable.placeholder_bkg) }

			//Load dynamically if data present.
			val queryOttProviderImage: ImageData? =
				(AppManager.appDependencies as ConnectComponentImpl).ottAppProvider.getProviderLogo(mediaData.providerId)
			queryOttProviderImage?.let { it: ImageData ->
				val imageData = ImageData()
				imageData.id = it.id
				val imageBuilder: FrescoImage.Builder = FrescoImage.Builder(defaultImageView)
				imageBuilder.setFromImageData(imageData)
				imageBuilder.setIntegerDimensions(R.integer.ott_logo_dimension, R.integer.ott_logo_dimension)
				imageBuilder.apply()
			}

			imageViews.add(defaultImageView)
		}

		val imageCount = imageViews.count()
		val ottImage = imageViews.last()
		// Builds a left and right focus chain: More Info to image 0 and on to each next image,
		// e.g. 3 images give 0 to 1 to 2.
		imageViews.forEachIndexed { index, imageView ->
			if (index == 0) {
				moreInfoButton.setNextFocusRightId(imageView.id)
				imageView.setNextFocusLeftId(moreInfoButton.id)
			}

			if (index + 1 < imageCount) {
				val nextImageView = imageViews[index + 1]
				imageView.setNextFocusRightId(nextImageView.id)
				nextImageView.setNextFocusLeftId(imageView.id)
			}

			// For avoiding logo disappearance when clicking on the last logo
			if (imageView == ottImage) {
				imageView.setNextFocusRightId(imageView.id)
			}

			ottProviderIconContainer.addView(imageView)
		}
	}

	/**
	 * Wraps the click listener of each view and, with playback enabled, its focus listener
	 * @param views Views to wrap
	 */
	public fun wrapClickListeners(vararg views: View) {
		views.forEach {
			if (playbackEnabled) {
				val onFocusChangeListener = it.onFocusChangeListener
				it.onFocusChangeListener = FocusChangeWrapper(this, onFocusChangeListener, 1)
			}

			// If reflection fails, onClickListener stays null and the wrapper gets null.
			var onClickListener: View.OnClickListener? = null
			// Read the click listener already set on the view through View.mListenerInfo
			try {
				val viewClassName = "android.view.View"
				val viewClass = Class.forName(viewClassName)
				val viewField = viewClass.getDeclaredField("mListenerInfo")
				viewField.isAccessible = true
				val listenerInfo: Any? = viewField.get(it)
				val listenerInfoClassName = "android.view.View\$ListenerInfo"
				val listenerInfoClass = Class.forName(listenerInfoClassName)
				val onClickListenerField = listenerInfoClass.getDeclaredField("mOnClickListener")
				// Throws, and is caught, when the view has no click listener yet or listenerInfo
				// is null.
				onClickListener = onClickListenerField.get(listenerInfo) as View.OnClickListener
			} catch (ex: Exception) {
				Log.e("Reflection", "Exception! $ex")
			}

			// Replaces the original listener; the wrapper keeps it as the delegate.
			it.setOnClickListener(WrappedClickListener(3, this, onClickListener))
		}
	}

	public companion object {
		/**
		 * Returns the "Also Available On" label if [isLive], otherwise the "Available On" label.
		 *
		 * @param isLive Selects the label
		 * @return A formatted string
		 */
		@JvmStatic
		public fun getAvailableOnLabel(isLive: Boolean): String {
			val alsoAvailableOn = R.string.also_available_on
			val availableOn = R.string.available_on
			return if (isLive) {
				(AppManager.appDependencies as ConnectComponentImpl).networkConfig.getResolvedString(alsoAvailableOn)!!
			} else {
				(AppManager.appDependencies as ConnectComponentImpl).networkConfig.getResolvedString(availableOn)!!
			}
		}

		/**
		 * Makes the first and last visible views the left and right ends of horizontal focus.
		 */
		@JvmStatic
		public fun linkFocusNeighbours(vararg views: View) {
			// Only visible views are linked; with none, nothing changes.
			val visibleViews = views.filter { it.visibility == View.VISIBLE }.toMutableList()
			if (visibleViews.isEmpty()) return

			visibleViews.forEach {
				it.nextFocusLeftId = View.NO_ID
				it.nextFocusRightId = View.NO_ID
			}

			// The first view points left to itself and the last points right to itself, so focus
			// stops there; a single view gets both.
			visibleViews[0].let {
				it.nextFocusLeftId = it.id
			}
			visibleViews[visibleViews.lastIndex].let {
				it.nextFocusRightId = it.id
			}
		}
	}
}
