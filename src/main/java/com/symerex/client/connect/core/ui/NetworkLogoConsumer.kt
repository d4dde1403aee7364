/*
 * Handles a successful network lookup: it reports the data as not empty, gives focus to the image
 * view and binds the first network image into it.
 */
package com.symerex.client.connect.core.ui

import android.widget.ImageView
import com.symerex.client.rest.data.NetworkData
import io.reactivex.rxjava3.functions.Consumer

class NetworkLogoConsumer<T : Any>(
    private val onNetworkDataEmpty: (Boolean) -> Unit,
    private val imageView: ImageView,
    private val heightResId: Int,
    private val widthResId: Int,
    private val hideWhenEmpty: Boolean
) : Consumer<T> {
    override fun accept(networkData: T) {
        onNetworkDataEmpty(false)
        imageView.requestFocus()
        // The cast throws ClassCastException if T is not NetworkData.
        NetworkLogoBinder.bindImages((networkData as NetworkData).images, imageView,
            heightResId, widthResId, hideWhenEmpty)
    }
}
