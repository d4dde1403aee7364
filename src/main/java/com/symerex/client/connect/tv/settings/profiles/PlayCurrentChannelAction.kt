/*
 * Resumes playback after a profile is picked. It takes the previous or first playable channel.
 * When that channel is the one in the current media session, it plays that channel through
 * PlaybackHelper; otherwise it reloads content. Both handlers of the fragment must be set.
 */
package com.symerex.client.connect.tv.settings.profiles

import app.captions.MediaSessionHolder
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.tv.playback.ChannelSelector
import com.symerex.client.connect.tv.playback.PlaybackHelper

class PlayCurrentChannelAction(private val fragment: ManageProfilesFragment) : DefaultProfileMenuFragment.MenuListener {

    override fun onProfileMenuAction() {
        val chan = ChannelSelector.getPreviousOrFirstPlayableChannel()
        chan?.run {
            val mediaContent = MediaSessionHolder.getInstance().getCurrentSessionInfo()?.programData
            // With no session the id compares against "", so the reload branch runs.
            if (channelId.equals(mediaContent?.channel_id?:"", ignoreCase = true)) {
                PlaybackHelper(fragment.uiActionHandler!!, fragment.uiFragmentInterface!!)
                    .playContent(ContentDataFactory.fromChannel(chan))
            } else {
                PlaybackHelper(fragment.uiActionHandler!!, fragment.uiFragmentInterface!!).reloadContent(false)
            }
        }


    }
}
