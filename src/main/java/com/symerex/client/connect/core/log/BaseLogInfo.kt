package com.symerex.client.connect.core.log

/**
 * Base of the info blocks that event payloads carry.
 */
abstract class BaseLogInfo
