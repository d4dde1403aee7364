package com.symerex.client.connect.core.operator.data

/** The operator's OAuth host and client, read from auth_config.json beside the host config. */
data class OperatorAuthConfig(
    var oauth_host: String = "",
    var oauth_port: String = "",
    var oauth_client_id: String = "",
    var oauth_client_secret: String = ""
)
