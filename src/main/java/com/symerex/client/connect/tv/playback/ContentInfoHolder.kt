/*
 * Looks up the content-info header views under a given root once, at construction, and keeps them
 * as fields so callers can fill in channel, program, quality and rating details without repeated
 * lookups.
 */
package com.symerex.client.connect.tv.playback

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.fortcollins.tv.platform.R

class ContentInfoHolder(rootView: View) {

    @JvmField
    val headerLayout: View

    val airtimeText: TextView
    val channelLogo: SimpleDraweeView
    val channelNumberText: TextView
    val favoriteIcon: ImageView?
    val mediaQualityText: TextView
    val networkIdentifierIcon: ImageView?
    val parentalRatingText: TextView
    val programInfoText: TextView
    val seriesTitleText: TextView

    init {
        // Each required view is force-unwrapped, so a layout missing any of these ids makes the
        // constructor throw NullPointerException.
        headerLayout = rootView.findViewById<View>(R.id.content_info_header_layout)!!
        channelNumberText = rootView.findViewById<TextView>(R.id.txt_channel_num)!!
        seriesTitleText = rootView.findViewById<TextView>(R.id.txt_series_title)!!
        programInfoText = rootView.findViewById<TextView>(R.id.txt_program_info)!!
        airtimeText = rootView.findViewById<TextView>(R.id.txt_airtime_info)!!
        mediaQualityText = rootView.findViewById<TextView>(R.id.media_quality)!!
        parentalRatingText = rootView.findViewById<TextView>(R.id.parental_rating)!!
        channelLogo = rootView.findViewById<SimpleDraweeView>(R.id.img_channel_logo)!!
        // The favorite and network-identifier icons are looked up without a check and stay null
        // when the layout lacks them, so callers must test them before use.
        favoriteIcon = rootView.findViewById(R.id.favorite_icon)
        networkIdentifierIcon = rootView.findViewById(R.id.media_player_network_identifier)
    }

}
