package com.symerex.client.connect.tv.hpt.model

/** IMA loader timeouts read by Gson from the "hpt_ima_sdk_config" client config; null or -1 keeps the SDK default. */
class ImaSdkConfig(
    val vastLoadTimeoutMs: Int? = null,
    val mediaLoadTimeoutMs: Int? = null
)
