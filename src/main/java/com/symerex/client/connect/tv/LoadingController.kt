package com.symerex.client.connect.tv

/** Host of a screen's loading indicator. */
interface LoadingController {
    fun hideLoading()
}
