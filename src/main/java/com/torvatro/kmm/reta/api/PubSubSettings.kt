package com.torvatro.kmm.reta.api

/** The Pub/Sub project, topic and token provider: the RetaClient handle. */
typealias PubSubSettings = RetaClient
