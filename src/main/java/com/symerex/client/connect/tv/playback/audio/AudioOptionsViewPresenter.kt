/*
 * Binds an audio options panel holding two lists: audio tracks from an AudioTrackSelector and
 * caption options from CaptionState. `bind` first releases any earlier binding, then builds the
 * views and adapters. It registers a TrackChangeListener on the model so track changes refresh the
 * track list, and subscribes on the main thread to caption enable changes so caption rows are
 * rebound. Both adapters share OptionViewHolder and the same row layout. They mark the selected
 * row by setting `isSelected` on both its button and checkmark.
 */
package com.symerex.client.connect.tv.playback.audio

import android.support.v4.media.session.MediaControllerCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.captions.CaptionState
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.device.DispatchAction
import com.symerex.client.connect.core.media.audio.AudioTrackPresenter
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.util.ImmutableMap
import app.listeners2.MultiFocusListener
import app.localization.LocalizedStrings
import playback2.AudioTrackSelector

class AudioOptionsViewPresenter(
    private val audioModel: AudioTrackSelector,
    private val audioTrackPresenter: AudioTrackPresenter,
    private val dictionary: LocalizedStrings
) {
    /**
     * A non-null value means a binding is active. `bind` checks it to decide whether to release
     * the old listener and subscription.
     */
    private var views: AudioOptionsViews? = null
    /**
     * Caption-change subscription, replaced on every `bind`. Leaving it subscribed would keep
     * refreshing an adapter from an earlier view.
     */
    private var subscription: rx.Subscription? = null

    fun bind(v: View, mediaController: MediaControllerCompat) {
        // Release the previous binding before binding the new view
        views?.let {
            // Clearing the model listener stops the old TrackChangeListener from posting refreshes
            // to a detached list.
            audioModel.listener = null
            views = null
            subscription?.unsubscribe()
        }

        val audioOptionsViews = AudioOptionsViews(v, audioModel)
        views = audioOptionsViews
        val adapter = TrackOptionsAdapter(audioModel, audioTrackPresenter, dictionary)
        audioOptionsViews.trackList.adapter = adapter
        audioModel.listener = TrackChangeListener(audioOptionsViews, adapter)

        val ccAdapter = CcOptionsAdapter(CaptionState, mediaController)
        audioOptionsViews.ccList.adapter = ccAdapter
        subscription?.unsubscribe()
        // Rebind every caption option whenever the caption state changes
        subscription = CaptionState.enabledChanges
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(DispatchAction({ _ ->
                ccAdapter.notifyItemRangeChanged(0, ccAdapter.itemCount)
            }, 4))
    }

    class OptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The `!!` makes a layout without these ids fail here with NullPointerException instead of
         * on first use.
         */
        val titleButton: AnimatedButton = view.findViewById<AnimatedButton>(R.id.track_title)!!
        val checkmark: ImageView = view.findViewById<ImageView>(R.id.checkmark_track)!!
    }

    class TrackOptionsAdapter(
        val trackModel: AudioTrackSelector,
        val trackPresenter: AudioTrackPresenter,
        val dictionary: LocalizedStrings
    ) : RecyclerView.Adapter<OptionViewHolder>() {
        override fun getItemCount(): Int {
            // Read live from the model on each call, so the count follows the selector's current
            // track list.
            return trackModel.audioTracks.size
        }

        /**
         * The click listener captures `position` and `track` as they are at bind time. A later
         * change to the track list needs a rebind to keep them current.
         */
        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            val track = trackModel.audioTracks[position]
            val trackLabel = trackPresenter.getTrackLabel(track)
            holder.titleButton.text = trackLabel
            // The label replaces "{OPTION}" in the accessibility string; for a track labelled
            // "English", "English" is substituted there.
            val replacements = ImmutableMap.ofOne("{OPTION}", trackLabel)
            holder.titleButton.contentDescription =
                dictionary.getStringWithReplacements(R.string.accessibility_audio_setting, replacements as Map<String, String>)
            // A row counts as selected only when its track equals the model's `selectedTrack`.
            val isSelectedTrack = track == trackModel.selectedTrack
            holder.titleButton.isSelected = isSelectedTrack
            holder.checkmark.isSelected = isSelectedTrack
            holder.titleButton.setOnClickListener(TrackClickListener(this, position, track, holder))
            holder.titleButton.onFocusChangeListener = MultiFocusListener(holder, 2)
        }

        /**
         * The view type is ignored because every row uses the same layout. Passing false leaves
         * attaching the row to RecyclerView.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): OptionViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(
                R.layout.audio_track_view,
                viewGroup,
                false
            )
            return OptionViewHolder(view)
        }
    }

    class CcOptionsAdapter(
        val ccManager: CaptionState,
        val mediaController: MediaControllerCompat
    ) : RecyclerView.Adapter<OptionViewHolder>() {
        override fun getItemCount(): Int {
            return ccManager.options.size
        }

        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            // The click listener receives the whole option list and its first entry alongside the
            // clicked option.
            val goSetting = ccManager.options
            val targetSetting = goSetting[position]
            val setting = goSetting[0]
            val currentSetting = ccManager.currentOption
            val onClickListener = app.tv.rows.SubtitleOptionClickListener(this@CcOptionsAdapter, targetSetting, setting, holder, goSetting)
            holder.titleButton.text = targetSetting
            // Selection is a plain equality check between the option and `currentOption`.
            val isSelected = targetSetting == currentSetting
            holder.titleButton.isSelected = isSelected
            holder.checkmark.isSelected = isSelected
            holder.titleButton.setOnClickListener(onClickListener)
            holder.titleButton.onFocusChangeListener = MultiFocusListener(holder, 3)
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): OptionViewHolder {
            val inflate = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.audio_track_view, viewGroup, false)
            return OptionViewHolder(inflate)
        }
    }

    /**
     * Configures both lists once, at construction.
     */
    class AudioOptionsViews(v: View, model: AudioTrackSelector) {
        val trackList: RecyclerView = v.findViewById<RecyclerView>(R.id.track_list)!!
        val ccList: RecyclerView = v.findViewById<RecyclerView>(R.id.cc_list)!!

        init {
            trackList.layoutManager = LinearLayoutManager(v.context)
            trackList.setPreserveFocusAfterLayout(true)

            // Cap the track list height once there are more than four tracks
            val layoutParams = trackList.layoutParams
            // Computed once, so the height does not follow later changes in the track count. For
            // example, 4 tracks give WRAP_CONTENT and 5 give a fixed 300 pixels.
            val itemCount = model.audioTracks.size
            layoutParams.height =
                if (itemCount <= 4)
                    ViewGroup.LayoutParams.WRAP_CONTENT
                else
                    300

            trackList.layoutParams = layoutParams

            ccList.layoutManager = LinearLayoutManager(v.context)
            // Keeps focus on a caption row when rebinding redraws the list.
            ccList.setPreserveFocusAfterLayout(true)
        }
    }
}
