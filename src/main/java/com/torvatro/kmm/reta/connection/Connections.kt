package com.torvatro.kmm.reta.connection

import com.torvatro.kmm.reta.api.RetaResponse
import messages.OutgoingMessage

/** Sends a batch of RETA events to the server. */
interface EventConnection {
    suspend fun publishEvents(events: List<OutgoingMessage>): RetaResponse
}

/** The connection a RETA event manager publishes through. */
interface RetaConnection : EventConnection

/** A connection that sends the events to Google Pub/Sub. */
interface PubSubConnection : RetaConnection {
    suspend fun sendEvents(eventList: List<OutgoingMessage>): RetaResponse

    override suspend fun publishEvents(events: List<OutgoingMessage>): RetaResponse = sendEvents(events)
}

/** Connection hooks for an observer that needs neither: both do nothing unless overridden. */
interface ConnectionObserver : ConnectionHooks {
    override fun prepareRequest() {}

    override fun onRetryDelay() {}
}
