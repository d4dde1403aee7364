package com.symerex.client.vending.error

import com.symerex.client.rest.MobiRestUtility
import retrofit2.Response

/**
 * Offers or purchases could not be loaded. From a failed response it carries the server error
 * code; networkError is set when the cause was the network.
 */
class VendingException @JvmOverloads constructor(response: Response<*>? = null) : Exception("vending failed") {
    val errorCode: String? = response?.let { MobiRestUtility.extractMobiError(it).errorCode }
    var networkError: Boolean? = null
}
