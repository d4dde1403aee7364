/*
 * Holds one pubsub topic id, valid only when StringUtils.hasText accepts it.
 */
package com.symerex.client.connect.core.operator.data

import com.symerex.client.util.StringUtils

data class OperatorRetaConfig(
    val pubsub_topic_id: String
) {
    val isValid: Boolean get() = StringUtils.hasText(pubsub_topic_id)
}
