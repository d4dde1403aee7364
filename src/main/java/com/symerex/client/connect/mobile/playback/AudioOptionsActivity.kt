/*
 * Builds a full-screen dialog with two lists, one of audio tracks and one of caption options,
 * where each row is a title button with a checkmark. Each adapter binds rows from its model and
 * marks the current choice. A tapped row changes the choice, runs the adapter's onSelected
 * runnable to unmark every attached row through clearSelection, then marks itself. Track changes
 * reported by the selector rebuild the audio list through AudioTrackChangeListener, which onCreate
 * wires up along with both adapters.
 */
package com.symerex.client.connect.mobile.playback

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.captions.CaptionState
import app.connect.component.ConnectComponentImpl
import app.localization.LocalizedStrings
import app.ui.FullScreenDialog
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.media.audio.AudioTrackPresenter
import com.symerex.client.connect.core.util.ImmutableMap
import playback2.AudioTrackSelector

class AudioOptionsActivity(
    context: Context,
    private val audioTrackModel: AudioTrackSelector,
    private val audioTrackPresenter: AudioTrackPresenter,
    private val controller: MobilePlaybackController
    ) : FullScreenDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.audio_options)

        val audioView = findViewById<RecyclerView>(R.id.audio_track_list)
        val ccView = findViewById<RecyclerView>(R.id.cc_list)

        // Closing only dismisses the dialog, because an audio track is already applied when its
        // row is tapped.
        findViewById<ImageButton>(R.id.close_audio_options)!!.setOnClickListener { dismiss() }

        val dictionary = (AppManager.component as ConnectComponentImpl).networkConfig
        // Unmarks every attached audio row. The click listener runs this before marking the tapped
        // row, so the new choice is not cleared.
        val onSelected = Runnable { clearSelection(audioView!!, 0 until audioView.childCount) }
        val audioAdapter = AudioTrackAdapter(audioTrackModel, audioTrackPresenter, onSelected, dictionary)

        audioView!!.layoutManager = LinearLayoutManager(context)
        audioView!!.adapter = audioAdapter

        // Assigning replaces any listener the selector held, so track changes refresh this
        // dialog's list.
        audioTrackModel.listener = AudioTrackChangeListener(audioView!!, audioAdapter)

        ccView!!.layoutManager = LinearLayoutManager(context)
        ccView!!.adapter = CcOptionsAdapter(
            CaptionState,
            controller,
            Runnable { clearSelection(ccView!!, 0 until ccView.childCount) }
        )
    }

    class AudioTrackAdapter(
        val model: AudioTrackSelector,
        private val presenter: AudioTrackPresenter,
        val onSelected: Runnable?,
        private val dictionary: LocalizedStrings
    ) : RecyclerView.Adapter<TrackViewHolder>() {

        override fun getItemCount() = model.audioTracks.size

        override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
            val track = model.audioTracks[position]
            val label = presenter.getTrackLabel(track)
            holder.title.text = label

            // The label replaces the {OPTION} placeholder in the accessibility string, so a track
            // labelled English is announced with English in that place.
            val options = ImmutableMap.ofOne("{OPTION}", label)
            holder.title.contentDescription = dictionary.getStringWithReplacements(
                R.string.accessibility_audio_setting, options as Map<String, String>
            )

            // Selection is recomputed on every bind, which gives the right mark to rows that
            // clearSelection did not reach.
            val isSelected = track == model.selectedTrack
            holder.title.isSelected = isSelected
            holder.checkmark.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE

            // A new listener is set on each bind with this row's position and track, so a recycled
            // holder does not keep an earlier row's listener.
            holder.title.setOnClickListener(AudioTrackClickListener(this, position, track, holder))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.audio_track_view, parent, false)
            return TrackViewHolder(view)
        }

    }

    class CcOptionsAdapter(
        val ccManager: CaptionState,
        val controller: MobilePlaybackController,
        val onSelected: Runnable?
    ) : RecyclerView.Adapter<TrackViewHolder>() {

        override fun getItemCount(): Int = ccManager.options.size

        override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
            val options = ccManager.options
            // The first caption option is handed to the click listener as the off option.
            val off = options[0]
            val option = options[position]
            holder.title.text = option
            // Options are matched to currentOption by equality, so two options with the same text
            // would both show as selected.
            val isSelected = option == ccManager.currentOption
            holder.title.isSelected = isSelected
            holder.checkmark.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE

            holder.title.setOnClickListener(SubtitleTrackClickListener(this, option, off, holder))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.audio_track_view, parent, false)
            return TrackViewHolder(view)
        }

    }

    class TrackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val title: Button = itemView.findViewById<Button>(R.id.title)!!
        val checkmark: ImageView = itemView.findViewById<ImageView>(R.id.checkmark)!!

    }

    companion object {

        const val DEFAULT_INDEX = 0

        /**
         * Works by child index, so it reaches only views currently attached. Rows off screen get
         * the right state when next bound. Indexes with no child, and null holders, are skipped.
         */
        fun clearSelection(view: RecyclerView, range: IntRange) {
            for (i in range) {
                val child = view.getChildAt(i) ?: continue
                val holder = view.getChildViewHolder(child) as TrackViewHolder? ?: continue

                holder.title.isSelected = false
                holder.checkmark.visibility = View.INVISIBLE
            }
        }

    }

}
