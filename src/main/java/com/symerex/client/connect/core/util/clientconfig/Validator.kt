package com.symerex.client.connect.core.util.clientconfig

/** Checks of the bundled client config against [ClientConfigKeys]; release builds skip them. */
object Validator {
    const val TAG = "ClientConfig/Validator"
}
