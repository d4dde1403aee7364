/*
 * Presents one EPG program row per item in a RecyclerView. createViewHolder inflates channel_item
 * and caches its views in ChannelViewHolder. bindViewHolder fills the logo, artwork, title, time
 * range and click handling from a ProgramItem, and it stores the program's earliest recording
 * entry on the holder. onViewAttached later reads that entry to show, blink or hide the recording
 * badge, and onViewDetached stops the blink. Items must be ProgramItem and holders
 * ChannelViewHolder, or the casts throw ClassCastException.
 */
package app.epg.browse

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.layout.FilterStage
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingStatusResolver
import com.symerex.client.connect.core.ui.NetworkLogoBinder
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.core.util.ImageUtils
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import com.symerex.client.util.TimeUtils

class ChannelAdapter : modules.ItemPresenter<Any, RecyclerView.ViewHolder>
{
    override fun getSpanResId(): Int = throw NullPointerException()

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder
    {
        val inflater = LayoutInflater.from(parent.context)
        val listItem = inflater.inflate(R.layout.channel_item, parent, false)
        return ChannelViewHolder(listItem)
    }

    override fun bindViewHolder(item: Any, genericHolder: RecyclerView.ViewHolder, activity: Activity, toolbar: FilterStage?)
    {
        val programItem = item as ProgramItem
        val channelHolder = genericHolder as ChannelViewHolder
        val channelData = programItem.epgChannel
        NetworkLogoBinder.bindChannelLogo(channelData, channelHolder.logo, R.integer.epg_channel_logo_height, R.integer.epg_channel_logo_width)
        val programData = programItem.content
        // TBA programs show the channel logo in the artwork slot, at logo size.
        if (programData.isTbaProgram)
        {
            NetworkLogoBinder.bindChannelLogo(channelData, channelHolder.artwork, R.integer.epg_channel_logo_height, R.integer.epg_channel_logo_width)
        }
        else
        {
            // Otherwise the "thumbnail" image data is loaded into the artwork view at landscape
            // wallpaper dimensions.
            val imagedata = ImageUtils.getImageData(programData, "thumbnail")
            val imageBuilder = FrescoImage.Builder(channelHolder.artwork)
            imageBuilder.setFromImageData(imagedata)
            imageBuilder.setIntegerDimensions(R.integer.landscape_wallpaper_width, R.integer.landscape_wallpaper_height)
            imageBuilder.apply()
        }
        val recordingManager = RecordingManager
        // The earliest recording entry is cached on the holder for onViewAttached to use when it
        // draws the badge.
        channelHolder.recording = RecordingStatusResolver(programData, recordingManager).findEarliestEntry()

        val data = programData.programData
        val programnow_title = if (data != null)
        {
            val isMovie = programData.contentKind == ContentData.ContentType.MOVIE
            val isSportsEvent = "Sports event".equals(data.subcategory, ignoreCase = true)
            // Movies and sports events (subcategory compared ignoring case) show the "title"
            // field; everything else shows "series_name". The language code is appended in both
            // cases.
            val title: String = TokenTranslationMaps.getProgramField(data, if (isMovie || isSportsEvent) "title" else "series_name")
            val fullTitle = StringBuilder(title).append(ClientUtils.getLanguageCode(programData)).toString()

            // Program time
            channelHolder.duration.text = TimeUtils.formatTimeRange(data.start_time * 1000L, 29, data.end_time * 1000L)
            fullTitle
        }
        else
        {
            // Cleared explicitly because a recycled holder would otherwise keep the previous
            // program's time range.
            channelHolder.duration.text = ""
            programData.title
        }
        channelHolder.title.text = programnow_title

        // The listener gets this adapter, the holder, the item and the toolbar, so a click can act
        // on this particular row.
        val listener = ProgramClickListener(this, programData, toolbar, channelHolder, programItem, activity)
        channelHolder.itemView.setOnClickListener(listener)
        channelHolder.itemView.contentDescription = programData.contentId
    }

    override fun shouldSaveState() = false

    override fun onViewDetached(holder: RecyclerView.ViewHolder)
    {
        val channelHolder = holder as ChannelViewHolder
        val recording = channelHolder.badge
        // Stops any blinking started while the view was attached.
        recording.clearAnimation()
    }

    override fun onViewAttached(holder: RecyclerView.ViewHolder)
    {
        val channelHolder = holder as ChannelViewHolder
        val recordingEntry = channelHolder.recording
        val badgeView = channelHolder.badge
        if (recordingEntry != null)
        {
            badgeView.visibility = View.VISIBLE
            // Any earlier blink is cleared first, so re-attaching a view never leaves a stale
            // animation running.
            badgeView.clearAnimation()
            // "ongoing" blinks, "scheduled" and "completed" show a steady icon, and any other
            // status hides the badge.
            when (recordingEntry.status)
            {
                "ongoing" ->
                {
                    badgeView.setBackgroundResource(R.drawable.icon_recorded)
                    // Alpha fades from 0.2 to 1.0 over 800 ms, then reverses, repeating forever,
                    // so one full pulse takes 1600 ms.
                    val animation = AlphaAnimation(0.2f, 1.0f)
                    val mAnimationDuration = 800
                    animation.duration = mAnimationDuration.toLong()
                    animation.repeatMode = Animation.REVERSE
                    animation.repeatCount = Animation.INFINITE
                    badgeView.startAnimation(animation)
                }
                "scheduled", "completed" ->
                {
                    badgeView.setBackgroundResource(R.drawable.icon_recorded)
                }
                else -> { badgeView.visibility = View.GONE }
            }
        }
        else
        {
            // When no entry was found at bind time, the badge is hidden.
            badgeView.visibility = View.GONE
        }
    }

    class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        // Views
        val artwork = itemView.findViewById<ImageView>(R.id.program_artwork)!!
        /**
         * Each lookup uses !!, so a layout missing one of these ids fails when the holder is
         * created rather than later at bind time.
         */
        val logo = itemView.findViewById<ImageView>(R.id.channel_logo)!!
        val title = itemView.findViewById<TextView>(R.id.program_name)!!
        val duration = itemView.findViewById<TextView>(R.id.program_duration)!!
        val badge = itemView.findViewById<ImageView>(R.id.badge_view)!!
        /**
         * Written in bindViewHolder and read in onViewAttached; null means the program has no
         * recording entry.
         */
        internal var recording: RecordingStatusResolver.RecordingEntry? = null
    }
}
