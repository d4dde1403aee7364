package com.symerex.client.connect.tv.live

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** One row (a TextView) of the live filter list in FilterOverlayView. */
class LiveFilterViewHolder(view: View) : RecyclerView.ViewHolder(view)
