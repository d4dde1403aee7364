/*
 * Sets out the operations DeeplinkDispatcher's handler must offer; the dispatcher holds one
 * implementation and forwards isFullscreen to it. Navigation methods mostly take the routed
 * FlowAction, player controls mostly take no arguments, and recording methods pair a recording id
 * with the action.
 */
package com.symerex.client.connect.core.deeplink

import android.os.Bundle
import com.symerex.client.connect.core.flow.FlowAction

/**
 * The screen-side actions a deep link can ask for: navigation targets, player controls and
 * recordings. Methods returning Boolean report whether the link was handled.
 */
interface DeeplinkActionHandler {
    /** True while the player has the whole screen, with no screen shown over it. */
    fun isFullscreen(): Boolean
    fun goToPage(s: String, action: FlowAction)
    fun showPlayer()
    fun enableCaptions(): Boolean
    fun goToRecommendations(action: FlowAction)
    fun goToMultiView(action: FlowAction)
    /**
     * Detail screens keyed by a type and program id take no FlowAction, unlike most navigation
     * targets.
     */
    fun goToProgramDetails(type: String, programId: String)
    fun skipAd(): Boolean
    fun unmute()
    fun goToProfiles(): Boolean
    fun previousChannel(): Boolean
    fun cancelRecording(recordingId: String, action: FlowAction): Boolean
    fun goToLiveGuide(action: FlowAction)
    fun openCatchup(action: FlowAction)
    fun goToSearchResults(action: FlowAction)
    fun goToAccount()
    fun disableCaptions(): Boolean
    fun goToSeriesNetworks()
    fun goToRecordings(action: FlowAction): Boolean
    fun goToVodDetails(type: String, programId: String)
    fun record(): Boolean
    /**
     * The only network target that also takes a target string; goToNetworkDetails takes just the
     * network and the action.
     */
    fun goToNewNetworkDetails(network: String, action: FlowAction, target: String)
    fun goToLive(action: FlowAction)
    fun closePlaybackDetails()
    fun goToRecordingDetails(recordingId: String, action: FlowAction): Boolean
    fun goToHelp()
    fun openNotifications()
    fun mute()
    fun play(): Boolean
    /**
     * fastForward and rewind are the only methods that take a Bundle.
     */
    fun fastForward(bundle: Bundle): Boolean
    fun startChannelSurfing()
    fun goBack()
    fun goToCategoryResults(action: FlowAction)
    fun editRecording(recordingId: String, action: FlowAction): Boolean
    fun goToMovieNetworks()
    /**
     * Takes the action alone, while goToMainFragment adds a refresh flag.
     */
    fun openInMainFragment(action: FlowAction): Boolean
    fun goToAbout()
    fun closePlayer()
    fun stopChannelSurfing()
    fun goToHome()
    fun goToDeviceSettings()
    fun goToSourceConfig(action: FlowAction)
    fun goToNetworkDetails(network: String, action: FlowAction)
    fun goToTvShows(action: FlowAction)
    fun nextChannel(): Boolean
    fun editSeriesRecording(recordingId: String, action: FlowAction): Boolean
    fun goToGenreResults(action: FlowAction)
    fun goToLivePoint(): Boolean
    fun showContent(type: String, programId: String)
    fun startover(): Boolean
    /**
     * Together with navigateInMainFragment, the only methods with a refreshIfShown flag beside the
     * action.
     */
    fun goToMainFragment(action: FlowAction, refreshIfShown: Boolean): Boolean
    fun launchNetflix()
    fun watch(action: FlowAction)
    fun goToAllMovies()
    fun goToMovies(action: FlowAction)
    fun pause(): Boolean
    fun goToAllTvShows()
    fun goToFreeChannels()
    fun resume(): Boolean
    /**
     * Series details take only the series id, with no type or action.
     */
    fun goToSeriesDetails(seriesId: String)
    fun rewind(bundle: Bundle): Boolean
    fun goToApps()
    fun goToSupport()
    fun goToParentalControls(action: FlowAction): Boolean
    fun navigateInMainFragment(action: FlowAction, refreshIfShown: Boolean): Boolean
    fun goToSettings(action: FlowAction)
    fun goToFilter(action: FlowAction): Boolean
}
