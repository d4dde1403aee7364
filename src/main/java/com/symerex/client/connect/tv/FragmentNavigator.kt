/*
 * Keeps the TV screen's stack of UI fragments in the ui_frame container and tracks the top one in
 * currentFragment. Push, replace and pop methods build FragmentTransactions and send them through
 * commitTransaction, which holds them in pendingTransactions while canCommit is false. Each pushed
 * fragment is tagged with what the back stack size will be once its push commits, so pops find the
 * fragment beneath by looking up the tag one lower. createFragment turns a ContentData tile into a
 * details screen with its arguments, and pushContent pushes it. Showing the UI cancels any
 * pendingRequest and, unless notifyEnabled is false, feeds the debouncer.
 */
package com.symerex.client.connect.tv

import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.FragmentActivity

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.flow.FlowAction
import com.symerex.client.connect.core.lifecycle.AppStartupSequence
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.rx.Debouncer
import com.symerex.client.connect.tv.playback.LoadingFragment
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.mainmenu.ActivityHost
import app.mainmenu.MainMenuFragment
import app.mainmenu.TvBaseFragment
import app.connect.component.ConnectComponentImpl
import app.deeplink.DeepLinkUrls
import app.ui.dispatch.ActionRunnable
import movies2.MovieDetailsFragment
import movies2.RecordingDetailsFragment
import app.recording.series.BaseRecordingFragment
import app.recording.series.RecordedEpisodesFragment
import app.recording.series.ScheduledEpisodesFragment
import tv.details.series.SeriesEpisodeDetailsFragment
import search.SearchFragment
import search.VoicelessSearchFragment
import search.VoiceSearchFragment
import app.loaders.ProviderFactory

import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver

/**
 * pushUIFragment is its ActivityHost override; every fragment it shows gets this navigator as its
 * UI interface and the playback controller.
 */
class FragmentNavigator(
  override val activity: FragmentActivity,
  val fragmentManager: FragmentManager,
  val controller: PlaybackCallbacks,
  val epgDmaManager: EpgDmaManager
) : ActivityHost {
  /**
   * Set before the transaction is committed, so it can run ahead of the FragmentManager's own
   * state while a commit is still pending.
   */
  @JvmField
  var currentFragment: TvBaseFragment? = null
  /**
   * When false, notifyUiShown still cancels the pending request but sends nothing to the
   * debouncer.
   */
  var notifyEnabled = true
  /**
   * While false, commitTransaction queues transactions, and replaceUIFragment and doPop refuse to
   * run; the immediate path in showUIFragment does not check it.
   */
  var canCommit = true
  /**
   * When Build.MODEL equals "AFTT", ignoring case, hideUI and showUIFragment skip their custom
   * animations.
   */
  val isAfttDevice = "AFTT".equals(Build.MODEL, ignoreCase = true)
  /**
   * Transactions deferred by commitTransaction, kept in the order they were requested.
   */
  val pendingTransactions = ArrayList<FragmentTransaction>()
  // Debounces the "UI shown" notifications.
  val debouncer = Debouncer(ActionRunnable(this, 11))
  /**
   * Cancelled whenever the UI is shown or hidden or the host pauses; see cancelPendingRequest for
   * when the field is cleared.
   */
  var pendingRequest: ConsumerSingleObserver<*>? = null

  /** Idle-timer settings: how long the shown UI may stay idle. */
  class IdleTimerSettings(@JvmField val timeoutSeconds: Int)

  /** From the client config; none when unset, and the timer then uses its default. */
  val settings: IdleTimerSettings?
    get() = com.symerex.client.connect.core.ServiceAccessor.getClientConfig().getInt("ui_idle_timeout_sec")
      .takeIf { it > 0 }?.let { IdleTimerSettings(it) }

  /** The idle timer runs while a UI fragment is on screen. */
  val timerEnabled: Boolean
    get() = currentFragment != null

  /**
   * Looked up once while this object is built, so a LoadingFragment must already be attached under
   * R.id.loading_fragment, or the cast throws.
   */
  val loadingFragment: LoadingFragment =
      fragmentManager.findFragmentById(R.id.loading_fragment) as LoadingFragment

  /**
   * Runs after loadingFragment is set, since initializers and init blocks run in declaration
   * order; it wires the loading screen to this navigator and starts the debouncer.
   */
  init {
    loadingFragment.uiFragmentInterface = this
    loadingFragment.tvController = controller
    debouncer.start()
  }

  /**
   * Adds the recording details fragment on top of the current one instead of replacing it, so the
   * screen below stays in ui_frame; tags follow the same size-plus-one rule as pushUIFragment.
   */
  fun pushFragmentWithTag(fragment: RecordingDetailsFragment) {
    if (currentFragment != null ) {
      // Compares exact runtime classes, so a fragment of a subclass of the current fragment's
      // class is still pushed.
      if (currentFragment!!.javaClass == fragment.javaClass) {
        // don't allow same fragment back to back
        return
      }
    }

    val previousFragment = currentFragment
    currentFragment = fragment
    fragment.uiFragmentInterface = this
    fragment.setTvController(controller)
    val fm = fragmentManager
    // Example: with 2 back stack entries the new fragment gets tag "3", which equals the stack
    // size once this transaction commits.
    val nextTag = (fm.getBackStackEntryCount() + 1).toString()
    val transaction = fm.beginTransaction()
    transaction.setCustomAnimations(R.anim.tv_fade_in, R.anim.tv_fade_out)
    transaction.add(R.id.ui_frame, fragment, nextTag)
    transaction.addToBackStack(null)
    commitTransaction(transaction)
    EventHub.getInstance()
        .debug(
            TAG,
            "Push UI fragment {} with tag {} previous fragment {} with tag {} back stack size {}",
            currentFragment,
            nextTag,
            previousFragment,
            previousFragment?.tag ?: "NA",
            fm.getBackStackEntryCount()
        )
  }

  /**
   * No transaction is dropped here: it is either committed with state loss allowed or queued.
   */
  fun commitTransaction(transaction: FragmentTransaction) {
    when {
      canCommit -> transaction.commitAllowingStateLoss()
      else -> pendingTransactions.add(transaction)
    }
  }

  /**
   * @param contentData ContentData object of the selected tile.
   * @param bundle A Bundle that has some extra attributes client uses to present the content data.
   */
  fun createFragment(contentData: ContentData?, bundle: Bundle?): TvBaseFragment? {
    // Null content gives null, and pushContent then pushes nothing.
    contentData ?: return null
    var fragment: TvBaseFragment? = null

    val args: Bundle
    var navigateToRecordingDetails = false
    var tilePaletteId: String? = null

    when (bundle) {
      null -> args = Bundle()
      else -> {
        // Copies the caller's bundle, so the keys added below leave the caller's bundle unchanged.
        args = Bundle(bundle)
        navigateToRecordingDetails = args.getBoolean("NavigateToRecordingDetails")
        tilePaletteId = args.getString("network")
      }
    }

    // Replaced for network tiles below; whatever value it ends with is stored under "network".
    var finalNetworkId = DeepLinkUrls.resolvePreferredNetwork(contentData, tilePaletteId)
    val sharedId = contentData.sharedRefId
    var refId = contentData.contentId
    var contentType = contentData.dataType.ordinal
    var refType = contentData.refType

    // Data types are matched by their ordinal
    when (contentData.dataType.ordinal) {
      // Data type ordinal 0 builds a category screen; its arguments are filled here and again by
      // the shared block at the end, on the same Bundle.
      0 -> {
          fragment = TvBaseFragment.createForCategory("network")
          args.putString("network_title", contentData.title)
          args.putString("source_menu", "network")
          fragment.arguments = args
          // A network item is its own network.
          finalNetworkId = contentData.contentId
      }

      // These ordinals leave fragment null, so the method returns null and nothing is pushed.
      1, 2, 10 -> {}

      6 -> {
          when (contentData.contentKind) {
            ContentData.ContentType.MOVIE -> when {
                navigateToRecordingDetails -> {
                  val rdFragment = RecordingDetailsFragment()
                  fragment = rdFragment
                  rdFragment.content = contentData
                }
                else -> { fragment = MovieDetailsFragment() }
            }

            else ->  {
              when {
                navigateToRecordingDetails -> {
                  // RecordingDetailsType defaults to 1 when absent; 1 gives recorded episodes, any
                  // other value scheduled ones.
                  val bFragment: BaseRecordingFragment =
                      if (args.getInt("RecordingDetailsType", 1) == 1) RecordedEpisodesFragment()
                      else ScheduledEpisodesFragment()
                  fragment = bFragment
                  bFragment.applyContentData(contentData)
                }
                else -> { fragment = SeriesEpisodeDetailsFragment() }
              }
            }
          }

          val seriesData = contentData.seriesData

          // Without series data, the recording's own id and program id are passed; with it, refid
          // and reftype point at the series instead of the item.
          if ( seriesData == null ) {
            args.apply {
              putString("recordingid", contentData.recording.id)
              putString("refprogramid", contentData.recording.program_id)
            }
          } else {
            val groupKey = contentData.groupKey
            // Contenttype becomes 7 only when RecordingUtils reports the group as recorded on a
            // channel; otherwise the ordinal 6 read above is kept.
            if (RecordingUtils.isSeriesRecordedOnChannel(groupKey, null)) {
              contentType = 7
            }

            refId = seriesData.id
            refType = seriesData.type
          }
      }

      // Ordinals 5 and 7 always get an episode-type screen, and metaDataRootId is filled from
      // contentData.rating.
      5, 7 ->
      {
        args.putString("metaDataRootId", contentData.rating)
        when {
          navigateToRecordingDetails -> {
            val bFragment: BaseRecordingFragment =
                if (args.getInt("RecordingDetailsType", 1) == 1) RecordedEpisodesFragment()
                else ScheduledEpisodesFragment()

            fragment = bFragment
            bFragment.applyContentData(contentData)
          }
          else -> { fragment = SeriesEpisodeDetailsFragment() }
        }
      }

      else -> {
        // Any other ordinal: a non-zero content kind ordinal gives the movie screen, zero the
        // episode screen. Example: data type ordinal 3, kind ordinal 1, sharedRefId "abc" yields
        // MovieDetailsFragment with refid "abc", reftype "shared_ref" and contenttype 8.
        if ( contentData.contentKind.ordinal != 0 ) {
          fragment = MovieDetailsFragment()
          if ( StringUtils.isNotEmpty(contentData.sharedRefId) ) {
            refId = contentData.sharedRefId
            refType = "shared_ref"
            contentType = 8
          }
        } else {
          fragment = SeriesEpisodeDetailsFragment()
          if ( StringUtils.isNotEmpty(contentData.sharedRefId) ) {
            refId = contentData.sharedRefId
            refType = "shared_ref"
            contentType = 8
          }
        }
      }
    } // when

    // The common keys go on every created fragment and overwrite any same-named keys copied from
    // the caller's bundle.
    if (fragment != null) {
      args.apply {
        this.putString("refid", refId)
        this.putInt("contenttype", contentType)
        this.putString("reftype", refType)
        this.putString("sharedid", sharedId)
        this.putString("network", finalNetworkId)
      }
      fragment.arguments = args
    }
    return fragment
  }

  /**
   * @param contentData Data used to create the target UI fragment with detailed information.
   * @param bundle Bundle that has a few extra information used to initialize the target UI fragment.
   */
  fun pushContent(contentData: ContentData?, bundle: Bundle?) {
    val fragment = createFragment(contentData, bundle)
    if (fragment != null) {
      pushUIFragment(fragment, true)
    }
  }

  fun cancelPendingRequest() {
    val subscriber = pendingRequest
    // Disposes only a live request; one that is already disposed stays in pendingRequest.
    if (subscriber != null && !subscriber.isDisposed()) {
      DisposableHelper.dispose(subscriber)
      pendingRequest = null
    }
  }

  /** The idle timer failed: it is dropped, and the next "UI shown" starts a new one. */
  fun handleError() {
    // Only drops the reference; nothing is disposed.
    pendingRequest = null
  }

  /**
   * Replaces whatever is in ui_frame and records it on the back stack, so Back returns to the
   * previous screen; a null fragment is logged and ignored.
   */
  override fun pushUIFragment(uiFragment: TvBaseFragment?, animated: Boolean) {
    if (uiFragment == null) {
      EventHub.getInstance().warn(TAG, "UI Fragment is null")
      return
    }

    // Hide an error message, if any.
    (controller as TvControllerFragment).backgroundPlaybackFragment.hideNetworkError()

    val previousFragment = currentFragment
    currentFragment = uiFragment
    uiFragment.setUiFragmentInterface(this)
    uiFragment.setTvController(controller)
    val fm = fragmentManager
    val nextTag = (fm.getBackStackEntryCount() + 1).toString()
    val transaction = fm.beginTransaction()
    if (animated) {
      transaction.setCustomAnimations(R.anim.tv_fade_in, R.anim.tv_fade_out)
    } else {
      // Transition 0 is FragmentTransaction.TRANSIT_NONE, so the swap has no animation.
      transaction.setTransition(0)
    }
    val host: ProviderFactory<Any> = AppStartupSequence.providers
    // While the stored first_screen value is negative, each pushed fragment's lifecycle gets a
    // StartupTimingObserver built on the startup providers.
    if (host.getStoredLong("first_screen") < 0) {
      val callbacks = StartupTimingObserver(host)
      uiFragment.lifecycle.addObserver(callbacks)
    }

    transaction.replace(R.id.ui_frame, uiFragment, nextTag)
    transaction.addToBackStack(null)
    commitTransaction(transaction)
    EventHub.getInstance()
        .debug(
            TAG,
            "Push UI fragment {} with tag {} previous fragment {} with tag {} back stack size {}",
            currentFragment,
            nextTag,
            previousFragment,
            previousFragment?.tag ?: "NA",
            fm.getBackStackEntryCount()
        )
  }

  /**
   * Pushes without animation and runs the FragmentManager queue at once; if canCommit is false the
   * transaction waits in pendingTransactions and does not run here.
   */
  fun pushUIFragmentImmediate(fragment: TvBaseFragment?) {
    log("pushUIFragmentImmediate()$fragment")
    pushUIFragment(fragment, false)
    // Run the pending transactions right away.
    val fm = fragmentManager
    fm.executePendingTransactions()
  }

  /**
   * Swaps the top screen without growing the stack: the top entry is popped and the new fragment
   * takes over the old tag, keeping tags equal to the stack size.
   */
  fun replaceUIFragment(uiFragment: TvBaseFragment?) {
    if (uiFragment == null) {
      EventHub.getInstance().warn(TAG, "UI Fragment is null")
      return
    }
    if (!canCommit) {
      EventHub.getInstance().warn(TAG, "Can't call replaceUIFragment while app is onSaveInstanceState")
      return
    }
    uiFragment.setUiFragmentInterface(this)
    uiFragment.setTvController(controller)
    val fromFragment = currentFragment
    currentFragment = uiFragment
    val nextTag: String?
    val fm = fragmentManager
    val transaction = fm.beginTransaction()
    transaction.setCustomAnimations(R.anim.tv_fade_in, R.anim.tv_fade_out)
    if (fm.getBackStackEntryCount() > 0) {
      // The pop is enqueued before the replace is committed, so it runs first and the replace
      // becomes the new top entry.
      fm.popBackStack()
      if (fromFragment != null) {
        nextTag = fromFragment.tag
        transaction.replace(R.id.ui_frame, uiFragment, nextTag)
        transaction.addToBackStack(null)
      } else {
        // With no current fragment, the root tag "0" is used.
        nextTag = "0"
        transaction.replace(R.id.ui_frame, uiFragment, nextTag)
        transaction.addToBackStack(null)
      }
    } else if (fromFragment != null) {
      // With an empty back stack the replace is not added to the stack, so it becomes the root
      // screen and Back cannot undo it.
      nextTag = fromFragment.tag
      transaction.replace(R.id.ui_frame, uiFragment, nextTag)
    } else {
      nextTag = "0"
      transaction.replace(R.id.ui_frame, uiFragment, nextTag)
    }
    commitTransaction(transaction)
    EventHub.getInstance()
        .debug(
            TAG,
            "Replace UI fragment {} with fragment {} tag {} back stack size {}",
            fromFragment,
            currentFragment,
            nextTag,
            fm.getBackStackEntryCount()
        )
  }

  /**
   * Returns false without popping when the main menu is current, while commits are blocked, or
   * when the stack is empty.
   */
  fun doPop(immediate: Boolean): Boolean {
    log("doPop(immediate = $immediate)")
    // If it is at the top of the back stack, it still has the MenuFragment, pop should do nothing.
    if (currentFragment is MainMenuFragment) {
      return false
    }

    if (!canCommit) {
      EventHub.getInstance().warn(TAG, "Can't call doPop while app is onSaveInstanceState")
      return false
    }

    val fm = fragmentManager
    val fromFragment = currentFragment
    EventHub.getInstance().debug(TAG, "Pop: stack size before pop: {}", fm.getBackStackEntryCount())
    // Example: with 3 entries the top fragment has tag "3"; the lookup below picks tag "2", which
    // becomes current before the pop runs.
    if (fm.getBackStackEntryCount() <= 0) {
      return false
    }

    // Tags follow the back stack size, so the fragment below the top one has the tag size - 1.
    currentFragment = fm.findFragmentByTag(((fm.getBackStackEntryCount() - 1).toString())) as TvBaseFragment?
    val popped = if (immediate) fm.popBackStackImmediate() else {
      fm.popBackStack()
      // The pop is only enqueued here, so it is reported as done.
      true
    }
    if (popped) {
      // Used only for logging: after the pop, the stack size is the tag of the new top fragment.
      val tag = fm.getBackStackEntryCount().toString()
      EventHub.getInstance().debug(TAG, "Pop: look up fragment with tag {}", tag)
      EventHub.getInstance()
          .debug(
              TAG,
              "Pop ({}) to UI fragment {} with tag {} from fragment {} back stack size {}",
              popped,
              currentFragment,
              currentFragment?.tag ?: "",
              fromFragment,
              fm.getBackStackEntryCount()
          )
    }
    // For a non-immediate pop this is always true, even though the pop has not run yet.
    return popped
  }

  fun popAndShowUIFragment() {
    log("popAndShowUIFragment()")
    // The pop must run now so that the show and onPrepareUi act on the fragment already restored.
    val popped = doPop(true)
    if (popped) {
      showUIFragment(true, false)
      // The screen popped back to is shown again, so it reloads its UI.
      currentFragment?.onPrepareUi()
    }
  }

  /**
   * Order matters: the stack is cleared first, so showUI acts on the root fragment.
   */
  fun popToFirstAndShowUI() {
    popToFirstFragment(false)
    showUI()
  }

  /**
   * hideUI then hides the root fragment that the pop made current.
   */
  fun popToFirstAndHideUI() {
    popToFirstFragment(false)
    hideUI()
  }

  fun popToFirstFragment(useAnimation: Boolean) {
    val fm = fragmentManager
    val count = fm.getBackStackEntryCount()
    log("popToFirstFragment() backstackCount = $count")
    try {
      if (count > 0) {
        val entry = fm.getBackStackEntryAt(0)
        val id = entry.id
        if (useAnimation) {
          // Only this path checks the id; the IllegalArgumentException is not caught below and
          // reaches the caller.
          if (id < 0) throw IllegalArgumentException("Bad id: $id")
          // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so entry 0 is popped too and the
          // stack ends empty.
          fm.popBackStack(id, 1)
        } else {
          fm.popBackStackImmediate(id, 1)
        }
      }

      // The root screen is the fragment tagged "0", and the EPG state goes Inactive with it; on
      // IllegalStateException both steps are skipped and currentFragment keeps its old value.
      currentFragment = fm.findFragmentByTag("0") as TvBaseFragment?
      epgDmaManager.setState(EpgDmaManager.EpgState.Inactive)
    } catch (isEx: IllegalStateException) {
      EventHub.getInstance().error(TAG, "popToFirstFragment failed: " + isEx.message)
    }
  }

  /**
   * Pops one entry at a time until the current fragment is an instance of cls or the stack is
   * empty. Example: 4 entries with the wanted screen tagged "2": two pops leave 2 entries and tag
   * "2" is found. If none matches, currentFragment ends as the tag "0" lookup.
   */
  fun popToFragmentOfClass(cls: Class<*>) {
    val fm = fragmentManager
    var stackCount = fm.getBackStackEntryCount()
    if (stackCount == 0) {
      return
    }
    var fragment = currentFragment
    // A null fragment is never an instance, so a tag that finds nothing keeps the loop popping.
    while (!cls.isInstance(fragment) && stackCount > 0) {
      fm.popBackStackImmediate()
      stackCount = fm.getBackStackEntryCount()
      fragment = fm.findFragmentByTag(stackCount.toString()) as TvBaseFragment?
    }
    currentFragment = fragment
  }

  /**
   * Called when the UI asks to open Search. The action is the request that came in to open Search; it can
   * be null.
   */
  fun showSearch(action: FlowAction?) {
    // Search already on top is not pushed again.
    if (currentFragment is SearchFragment) {
      return
    }

    val forceVoiceless = AppManager.component.clientConfig
      .getBoolean("force_voiceless_search")

    // Device type ordinal 3 always gets the voiceless screen; other devices get it only when
    // force_voiceless_search is set.
    val fragment: TvBaseFragment =
        when(AppManager.getDeviceType().ordinal) {
          3 -> VoicelessSearchFragment()
          else -> { if (forceVoiceless) VoicelessSearchFragment() else VoiceSearchFragment() }
        }
    if (action != null) {
        fragment.flowAction = action
    }
    pushUIFragment(fragment, true)
  }

  fun toggleUIFragment() {
    // Does nothing when no fragment is current.
    val fragment = currentFragment ?: return
    if (fragment.isVisible) {
      hideUI()
    } else {
      showUI()
    }
  }

  fun showUI() {
    showUIFragment(false, true)
  }

  fun hideUI() {
    // Hides only an attached, not yet hidden fragment whose canHandleKeys returns true; otherwise
    // no transaction is made, but the request below is still cancelled.
    if (currentFragment != null
        && !currentFragment!!.isHidden
        && currentFragment!!.context != null
        && currentFragment!!.canHandleKeys()
    ) {
      EventHub.getInstance().debug(TAG, "hideUI()")
      val transaction = fragmentManager.beginTransaction()
      val animationDisabled = isAfttDevice
      if (!animationDisabled) {
        transaction.setCustomAnimations(R.anim.tv_fade_in, R.anim.tv_fade_out)
      }
      transaction.hide(currentFragment!!)
      commitTransaction(transaction)
      // Cleared here to match the hide; showUIFragment sets it back.
      currentFragment!!.userVisibleHint = false
    }

    // Cancel a pending request when hiding UI.
    cancelPendingRequest()
  }

  /**
   * Acts only on a hidden current fragment. With immediate true the show is committed at once by
   * commitNowAllowingStateLoss, bypassing the canCommit queue; otherwise it goes through
   * commitTransaction.
   */
  fun showUIFragment(immediate: Boolean, animated: Boolean) {
    val fragmentToShow = currentFragment
    if (fragmentToShow != null && fragmentToShow.isHidden) {
      EventHub.getInstance().debug(TAG, "showUI(immediate = $immediate)")

      // The loading overlay is hidden whenever the main menu is shown again.
      if (currentFragment is MainMenuFragment) {
        EventHub.getInstance().debug(TAG, "MenuFragment showing. Hide Loading Fragment")
        hideLoadingFragment()
      }

      val fm = fragmentManager
      val transaction = fm.beginTransaction()
      val animationDisabled = isAfttDevice
      if (animated && !animationDisabled) {
        transaction.setCustomAnimations(R.anim.tv_fade_in, R.anim.tv_menu_hide)
      }
      if (immediate) {
        transaction.show(fragmentToShow)
        transaction.commitNowAllowingStateLoss()
      } else {
        transaction.show(fragmentToShow)
        commitTransaction(transaction)
      }
      fragmentToShow.userVisibleHint = true
      // Each real show goes through notifyUiShown, which also cancels the pending request.
      notifyUiShown()
    }
  }

  /** Called once the root screen is in place: the first shown UI starts the "UI shown" debounce. */
  fun initialize() {
    // Unlike showUIFragment, this needs no hidden fragment and sends the notification directly.
    notifyUiShown()
  }

  /** Called when the host pauses: a pending content request must not push a screen while paused. */
  fun pause() {
    cancelPendingRequest()
  }

  /** Triggered when UI appears.  */
  fun notifyUiShown() {
    // The pending request is cancelled even when notifyEnabled is false.
    cancelPendingRequest()
    if (!notifyEnabled) {
      return
    }

    debouncer.eventSubject.onNext(true)
  }

  /**
   * @param item Content whose header is shown while it loads.
   */
  fun showLoadingFragment(item: ContentData) {
    EventHub.getInstance().debug(TAG, "showLoadingFragment")

    loadingFragment.uiFragmentInterface = this
    loadingFragment.tvController = controller

    // viewHolder must exist, so this may run only after the loading fragment's view is built;
    // otherwise the !! throws.
    val vh = loadingFragment.viewHolder!!
    // Every header field is hidden before bind runs; airtime uses GONE, so it takes no layout
    // space, while the others keep theirs as INVISIBLE.
    vh.channelLogo.visibility = View.INVISIBLE
    vh.channelNumberText.visibility = View.INVISIBLE
    vh.seriesTitleText.visibility = View.INVISIBLE
    vh.programInfoText.visibility = View.INVISIBLE
    vh.parentalRatingText.visibility = View.INVISIBLE
    vh.mediaQualityText.visibility = View.INVISIBLE
    vh.airtimeText.visibility = View.GONE

    with(loadingFragment) {
      mPlaybackHeaderViewBinder.bind(item, vh)
      mPlaybackHeaderViewBinder.announceHeader(vh)
      // Records on the loading fragment when this load began.
      loadStartTimeMs = TimeUtils.currentTimeMs()
    }

    val fm = fragmentManager
    val transaction = fm.beginTransaction()
    transaction.show(loadingFragment)
    commitTransaction(transaction)
  }

  /** Hide the LoadingFragment when it is shown.  */
  fun hideLoadingFragment() {
    EventHub.getInstance().debug(TAG, "hideLoadingFragment")

    val transaction = fragmentManager.beginTransaction()
    // Goes through commitTransaction, so while canCommit is false the hide is queued as well.
    transaction.hide(loadingFragment)
    commitTransaction(transaction)
  }

  companion object {
    private const val TAG = "o"
    /**
     * As a compile-time false, it turns every log call into a no-op.
     */
    const val DEBUG = false

    @JvmStatic
    fun log(message: String) {
      if (DEBUG) EventHub.getInstance().debug(TAG, message)
    }
  }
}
