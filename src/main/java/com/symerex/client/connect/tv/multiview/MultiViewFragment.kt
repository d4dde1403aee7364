/*
 * Shows up to four live channels at once, each in its own tile run by a
 * MultiviewChannelViewController. On start it loads recently watched content, keeps only channel
 * entries, turns them into ids and passes them to PlayableChannelSelector. The resulting list
 * reaches the view model's channels LiveData, and onChannelsLoaded then binds every tile, starts
 * its player and restores focus. Selecting a tile launches full playback. Players are released on
 * stop, on view destruction and before each rebind. When the fragment is destroyed it resumes the
 * main player unless a channel was launched from here.
 */
package com.symerex.client.connect.tv.multiview

import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import com.fortcollins.tv.platform.databinding.FragmentMultiViewBinding
import app.series.info.ContentClickListener
import focus.ControllerFocusListener
import app.mainmenu.TvBaseFragment
import analytics.AnalyticsTracker
import ui.binding.MultiviewBinding
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import app.captions.MediaSessionHolder
import app.zaldafen.PlaybackLauncher
import app.zaldafen.PlaybackRequest
import app.recents.RecentsQuery

import com.fortcollins.tv.platform.R
import com.google.gson.Gson
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.ResponseMapper
import com.symerex.client.connect.core.device.DeviceManager
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.screen.ExitViewedScreenEvent
import com.symerex.client.connect.core.media.PlaybackEligibility
import com.symerex.client.connect.core.profile.LocalProfileDataManager
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.multiview.player.MultiViewPlaybackController
import com.symerex.client.connect.tv.multiview.viewmodel.ChannelIdMapper
import com.symerex.client.connect.tv.multiview.viewmodel.ChannelsErrorConsumer
import com.symerex.client.connect.tv.multiview.viewmodel.ChannelsLoadConsumer
import com.symerex.client.connect.tv.multiview.viewmodel.MultiViewChannel
import com.symerex.client.connect.tv.multiview.viewmodel.MultiViewViewModel
import com.symerex.client.connect.tv.multiview.viewmodel.PlayableChannelSelector
import com.symerex.client.connect.tv.playback.StandbyFragment
import com.symerex.client.rest.data.ImageData
import com.symerex.client.util.TimeUtils

import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.internal.operators.observable.ObservableFilter
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap
import io.reactivex.rxjava3.internal.operators.single.SingleMap
import androidx.appcompat.widget.j_2
import com.symerex.client.connect.core.datasources.ContentData

class MultiViewFragment : TvBaseFragment(), MultiviewChannelViewController.ChannelListener {

    companion object {
        /**
         * Starting value for the local focus index in onChannelsLoaded, which the focus check
         * there overwrites straight away.
         */
        const val initialIndex = 0
    }

    object TutorialState {
        @JvmField
        var overlayShown: Boolean = false
    }

    /**
     * Set from the current time in onCreate so each visit has its own id for events; it is cleared
     * from the event context and sent with the exit event in onDestroy.
     */
    var screenInstanceId = ""
    /**
     * Because this flag is cleared on the first onCreateView, the current channel id is captured
     * once per fragment instance even if the view is recreated.
     */
    var needsChannelLoad = true
    /**
     * Set to true when a channel is launched from a tile, so onDestroy does not resume the main
     * player; it is reset at the end of onDestroy.
     */
    var playbackStopped = false

    lateinit var binding: FragmentMultiViewBinding
    /**
     * Holds one controller per tile, in the same order as multiViewItems, so channel i always
     * binds to tile i. The list stays empty until onViewCreated.
     */
    var controllers: List<MultiviewChannelViewController> = emptyList()
    var multiViewItems: List<MultiviewBinding> = emptyList()

    var viewModel: MultiViewViewModel? = null


    override fun getScreenName(): String {
        return resources.getString(R.string.multiview_screen_title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screenInstanceId = TimeUtils.now().toString()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        initialized = true
        val inflate = inflater.inflate(R.layout.fragment_multi_view, container, false)
        binding = FragmentMultiViewBinding.bind(inflate)

        // Scoping the view model to the fragment lets it, and its channel list, outlive view
        // recreation.
        viewModel = ViewModelProvider(this).get(MultiViewViewModel::class.java)

        if (needsChannelLoad) {
            needsChannelLoad = false
            val contentData = PlaybackEligibility.getLiveContentTitle()
            viewModel?.currentChannelId = contentData
        }

        // Stops whatever the shared media session is playing, so that only the tile players run on
        // this screen.
        if (MediaSessionHolder.getInstance().session != null) {
            MediaSessionHolder.getInstance().updateExperience()
        }
        val mc = MediaSessionHolder.getInstance().mediaController
        mc?.transportControls?.stop()

        return binding.getRoot()
    }

    override fun onDestroy() {
        super.onDestroy()

        EventHub.getInstance().eventContext.setScreenInstanceId("")
        // Uses the same screenInstanceId that onCreate set, which pairs this exit event with the
        // visit.
        EventHub.getInstance().publish(ExitViewedScreenEvent(getScreenName(), screenInstanceId))

        // The main player resumes only if no tile launched a channel and the navigator is not
        // showing StandbyFragment; a paused media session is then told to play.
        if (!playbackStopped) {
            val controller = tvController as TvControllerFragment
            if (controller.fragmentNavigator.currentFragment !is StandbyFragment) {
                controller.isPlayingDeepLink = false
                controller.resumePlayback()
                val controller2 = MediaSessionHolder.getInstance().mediaController
                if (controller2 != null && controller2.playbackState.state == PlaybackStateCompat.STATE_PAUSED) {
                    controller2.transportControls.play()
                }
            }
        }
        playbackStopped = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releasePlayers()
        // Reset once all tile players are released, so the count starts again from zero for the
        // next view.
        MultiViewPlaybackController.playerCount = 0L
    }

    override fun onStart() {
        super.onStart()
        val viewModel = viewModel ?: return
        viewModel.log("Load multiview channel list")

        // Disposes the previous load before a new one starts, so a restart never leaves two loads
        // delivering into the same view model.
        val disposable = viewModel.channelsObserver
        if (disposable != null) {
            DisposableHelper.dispose(disposable)
        }
        viewModel.channelsObserver = null

        viewModel.log("Load Channel Ids From Recents...")
        // ids is a set, so duplicates collapse; here it holds a single entry, which becomes the
        // query's refIds.
        val ids = HashSet<String>()
        val recentsQuery = RecentsQuery()
        ids.addAll(listOf("channel"))
        recentsQuery.type = false.toString()
        recentsQuery.refIds = ArrayList(ids)

        // On success the final list goes to ChannelsLoadConsumer; ChannelsErrorConsumer receives
        // only the errors that get past onErrorReturn.
        val singleObserver = ConsumerSingleObserver(
            ChannelsLoadConsumer(viewModel),
            ChannelsErrorConsumer(viewModel)
        )

        // subscribeOn moves the load and the operators after it onto the io scheduler.
        val load = ContentDataSourceFactory.createSource2(ContentDataSource.Type.RECENTLY_WATCHED).load(recentsQuery)
        val resp = load
                .subscribeOn(Schedulers.io())

        // Entries that are not channels are dropped, and toList emits one list when the stream
        // completes; an empty stream gives an empty list.
        val listSingle = ObservableFilter(resp) { it.dataType == ContentData.Type.CHANNEL }.toList()

        // Any error from the load, the filter or the id mapping is replaced with the result of
        // ResponseMapper(12), so those errors never reach the error consumer.
        val idsSingle = SingleMap(listSingle, ChannelIdMapper.instance)
                .onErrorReturn(ResponseMapper(12) as io.reactivex.rxjava3.functions.Function<Throwable, List<String>>)

        val selector = PlayableChannelSelector(viewModel)
        // The ids are flat-mapped through the selector, and the result is switched to the main
        // thread before it reaches the consumers.
        SingleFlatMap(idsSingle, selector)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(singleObserver)

        // Stored on the view model so the next onStart can dispose it.
        viewModel.channelsObserver = singleObserver
    }

    override fun onStop() {
        super.onStop()
        // Tiles stop playing while hidden; the next onStart reloads the list, and a fresh emission
        // rebinds every tile.
        releasePlayers()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        EventHub.getInstance().eventContext.setScreenInstanceId(screenInstanceId)
        // The order here fixes the index mapping used by controllers and the focus restore.
        multiViewItems = listOf(
                binding.firstMultiView,
                binding.secondMultiView,
                binding.thirdMultiView,
                binding.forthMultiView
        )

        val activeProfileId = DeviceManager.profileManager.activeProfileId

        val prefs = AppPreferences.getInstance()
        val localProfiles = prefs.getProfiles()
        val countries = localProfiles.local_profiles
        // If no local profile matches the active id, or its flag is unset, the overlay is shown;
        // the copies do not change the flag's value.
        val localProfileData = countries.firstOrNull { it.profile_id == activeProfileId }
        val p0 = localProfileData?.copy()
        val p1 = p0?.copy()
        val tmp = p1?.seen_multiview_tutorial_overlay ?: false
        if (!tmp) {
            binding.mvTutorialOverlay.visibility = View.VISIBLE
            TutorialState.overlayShown = true
        }

        // This fragment is passed to each controller as its ChannelListener.
        controllers = multiViewItems.map { item ->
            MultiviewChannelViewController(viewLifecycleOwner, item, this)
        }

        // The observer is bound to the view lifecycle, so it is removed with the view, and every
        // emission rebinds all tiles.
        viewModel?.channels?.observe(viewLifecycleOwner, ::onChannelsLoaded)
    }

    override fun handleKeyUp(event: KeyEvent?): Boolean {
        // Only Back is consumed, and only while the overlay is visible; every other key goes to
        // super.
        if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first dismisses the tutorial overlay and remembers it as seen for the active profile.
            if (binding.mvTutorialOverlay.visibility == View.VISIBLE) {
                binding.mvTutorialOverlay.visibility = View.GONE

                val appPrefs = AppPreferences.getInstance()
                val localProfileManager = LocalProfileDataManager(appPrefs)
                val profileMgr = DeviceManager.profileManager
                val od = profileMgr.activeProfileId

                // getOrCreateProfile lets the flag persist even when the profile had no local
                // entry. The update must come before saveProfiles so the change gets written, and
                // the next onViewCreated then keeps the overlay hidden.
                val localProfile = localProfileManager.getOrCreateProfile(od)
                localProfile.seen_multiview_tutorial_overlay = true

                localProfileManager.updateProfile(localProfile)
                localProfileManager.saveProfiles()

                TutorialState.overlayShown = false

                controllers?.forEach {
                    it.scheduleMetadataFadeOut()
                }

                return true
            }
        }
        return super.handleKeyUp(event)
    }

    /**
     * Builds an auto-play request for the chosen channel. If this throws after the tiles were
     * released, the last channel list is bound again so the tiles play again.
     */
    override fun onChannelSelected(channel: EpgChannel) {
        try {
            val contentData = ContentDataFactory.fromChannel(channel)
            val playbackRequest = PlaybackRequest(contentData)
            playbackRequest.autoPlay = true
            playbackRequest.airingNow = contentData.isAiringNow()

            // Tiles are released only when the user is at home or the channel allows out-of-home
            // playback. For example, out of home with that flag false, the tiles keep playing
            // while the launcher handles the request.
            if (!ClientUtils.isUserOutOfHome || channel.outOfHomePlaybackEnabled) {
                releasePlayers()
                playbackStopped = true
            }
            PlaybackLauncher.checkLoginAndPlay(tvController, uiFragmentInterface, playbackRequest)
        } catch (e: Exception) {
            e.printStackTrace()
            EventHub.getInstance().debug("MultiViewFragment", "Exception Playing channel : $e")
            if (playbackStopped) {
                playbackStopped = false
                // If the LiveData holds no list yet, nothing is rebound.
                viewModel?.channels?.value?.let { onChannelsLoaded(it) }
            }
        }
    }

    private fun onChannelsLoaded(channels: List<MultiViewChannel>) {
        var initialIndex = MultiViewFragment.initialIndex
        // Releasing first keeps old players from running alongside the new ones.
        releasePlayers()

        // Remember which tile had focus so it can be focused again after rebinding.
        initialIndex = when {
            binding.firstMultiView.borderLayout.isFocused -> 0
            binding.secondMultiView.borderLayout.isFocused -> 1
            binding.thirdMultiView.borderLayout.isFocused -> 2
            binding.forthMultiView.borderLayout.isFocused -> 3
            else -> {
                -1
            }
        }

        // Channel i binds to controllers[i], so the list must not hold more entries than there are
        // tiles. When there is no activity, every tile is skipped.
        channels.forEachIndexed { index, channel ->
            activity?.let { activity ->
                val controller = controllers[index]

                EventHub.getInstance().debug("MultiviewChannelViewController", "bind channel view model: $channel")
                controller.viewModel = channel
                // Each bind creates a new playback controller that is tied to this channel.
                controller.playbackController = MultiViewPlaybackController(controller, channel)

                val ContentClickListener2 = controller.binding
                // The focus and click listeners are replaced on every bind, so they refer to the
                // channel just bound.
                ContentClickListener2.borderLayout.onFocusChangeListener = ControllerFocusListener(controller, 2)

                val shaka0 = channel.channel
                val shaka = ContentClickListener(4, controller, shaka0)
                val card = ContentClickListener2.borderLayout
                card.setOnClickListener(shaka)

                ContentClickListener2.footerBinding.apply {
                    FrescoImage.Builder(ivChannelLogo).apply {
                        // The logo comes from the channel's thumbnail id and formats.
                        setFromImageData(ImageData().apply { id = shaka0.thumbnailId; formats = shaka0.thumbnailFormats; name = "thumbnail" })
                        setIntegerDimensions(R.integer.epg_channel_logo_width, R.integer.epg_channel_logo_height)
                        aspect = FrescoImage.ImageAspect.LOGO
                        apply()
                    }
                    tvChannelNumber.text = AnalyticsTracker.formatChannelNumber(shaka0)
                }

                controller.lifecycleOwner?.let { owner ->
                    val contentData = channel.contentData
                    val f = MultiviewChannelViewController.BindUiCallback(controller)
                    contentData.observe(owner, f)
                }

                val ContentClickListener4 = ContentClickListener2.footerBinding.root
                // The footer is forced visible and fully opaque, then faded out on a schedule, so
                // each bind shows the channel metadata briefly.
                ContentClickListener4.visibility = View.VISIBLE
                ContentClickListener4.alpha = 1.0f
                controller.scheduleMetadataFadeOut()

                val playbackController = controller.playbackController
                playbackController?.startPlayback(activity, ContentClickListener2, shaka0)

                val ed = card.isFocused
                // The focus listener fires only on changes, so the tile is told its current focus
                // state directly.
                controller.onFocusChanged(ed)
            }
        }

        // For example, if the second tile had focus before the rebind, initialIndex is 1 and it
        // gets focus back; 0 or -1 focuses the first tile.
        when (initialIndex) {
            1 -> binding.secondMultiView.borderLayout.requestFocus()
            2 -> binding.thirdMultiView.borderLayout.requestFocus()
            3 -> binding.forthMultiView.borderLayout.requestFocus()
            else -> binding.firstMultiView.borderLayout.requestFocus()
        }

        // Stops the shared session again now that the tile players have started.
        val mc = MediaSessionHolder.getInstance().mediaController
        mc?.transportControls?.stop()

        if (channels.isNotEmpty()) {
            try {
                // Names are stored as a JSON array and ids joined by "|", so ids a and b give
                // "a|b". A null channelId throws here, and the catch logs it; the screen is still
                // reported.
                EventHub.getInstance().currentContent.LiveChannelName = Gson().toJson(channels.map { ch -> ch.channel.name })
                EventHub.getInstance().currentContent.AssetID = channels.joinToString("|") { ch ->
                    ch.channel.channelId!!
                }
            } catch (e: Exception) {
                e.printStackTrace()
                EventHub.getInstance().debug("", "exception in setting bi events: $e")
            }

            (tvController as TvControllerFragment).reportCurrentScreen()
        }
    }

    /**
     * Each controller releases its players, and its pending fade-out is removed from the root view
     * so it cannot run afterwards; with no controllers yet this does nothing.
     */
    fun releasePlayers() {
        controllers?.forEach { controller ->
            controller.releasePlayers()
            controller.fadeOutTask?.let {
                controller.binding.rootView.removeCallbacks(it)
            }
        }
    }
}
