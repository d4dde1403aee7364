package com.symerex.client.connect.core

import com.symerex.client.rest.data.MediaData

/** Puts the media of one OTT provider first; the order among the rest is kept (the sort is stable). */
class OttMediaComparator(private val providerId: String?) : Comparator<MediaData> {
    override fun compare(first: MediaData, second: MediaData): Int = rank(first) - rank(second)

    private fun rank(media: MediaData): Int = if (media.providerId == providerId) 0 else 1
}
