/*
 * Contract for subscribing a message handler to an IoT topic and unsubscribing it.
 */
package com.symerex.client.connect.core.pusher


interface IotTopicSubscriber {
    fun subscribe(topic: String, eventHandler: PusherEventHandler)
    fun unsubscribe(id: String, eventHandler: PusherEventHandler)
}
