package com.symerex.client.connect.core.media.playback.ui

import com.symerex.client.connect.core.datasources.ContentData

/**
 * Seek values are in milliseconds, except that seekBarStartRange and setSeekBarPosition use Int
 * positions.
 */
interface PlaybackControlsView {
    /**
     * @return the current progress of the seekbar
     */
    val seekBarProgress: Long
    /**
     * @return the start range of the seekbar
     */
    val seekBarStartRange: Int
    /**
     * The controller reads these flags to decide the seek offset and whether a live seek range
     * applies.
     */
    val isSeekEnabled: Boolean
    val isLiveEdgeAvailable: Boolean

    /**
     * Called after the seek range and progress have been refreshed
     */
    fun onPlaybackRefreshed()

    /**
     * update UI to set new progress value for seekBar
     *
     * @param position for setting seek bar
     */
    fun setSeekBarProgress(position: Long)

    /**
     * update UI to update seekbar progress
     *
     * @param seek new progress value for seek bar.
     */
    fun setSeekBarPosition(seek: Int)

    /**
     * @param duration for setting timeline of seekbar
     */
    fun setSeekBarDuration(duration: Int)

    /**
     * @param show whether the live playback button is shown
     */
    fun setLivePlaybackBtnVisibility(show: Boolean)

    /**
     * Changing visibility of NextEpisode-Button
     *
     * @param show true if Button shall be visible, false otherwise
     */
    fun setNextEpisodeBtnVisibility(show: Boolean)

    /**
     * Sets the state of the play/pause button
     * @param isPause true while playback is paused
     */
    fun setPlayBtnState(isPause: Boolean)

    /**
     * Whether show or hide Play- and PausePlayback-Button
     *
     * @param playBtn true to visible, false to invisible
     */
    fun setPlayBtnVisibility(playBtn: Boolean)

    /**
     * Whether show or hide the restart button
     *
     * @param back boolean show button or not
     */
    fun setRestartBtnVisibility(back: Boolean)

    /**
     * Set visibility of seek thumb
     *
     * @param isVisible true to visible, false to invisible
     */
    fun setSeekThumbVisibility(isVisible: Boolean)

    /**
     * Sets up the record button for the given content
     *
     * @param content variable that contains all program data
     */
    fun setupRecordBtn(content: ContentData?)

    /**
     * Called each time the playback state changes.
     */
    fun updateLoadingState()

    /**
     * Set values for start and end of the seekbar
     */
    fun setSeekRange(start: Long, end: Long)
}
