package com.torvatro.kmm.reta.api.operations

/**
 * Operation against Pub/Sub that a RetaResponse reports on; operationName is its code.
 */
enum class PubSubOperation(val operationName: Int) {
    RENEW_TOKEN(1),
    PUSH_EVENT(2);

    fun code(): Int = operationName

    fun toInt(): Int = operationName
}
