package com.symerex.client.rest.data

/** Answer of the version check end point. */
class VersionCheck : UpgradeCheck()
