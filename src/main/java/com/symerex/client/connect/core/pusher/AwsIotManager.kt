/*
 * Connects to an AWS IoT MQTT endpoint with a certificate from a bundled keystore and relays
 * messages from a topic ending in /command-voice to one handler. A subscribe call while
 * disconnected only builds the manager, loads the keystore and starts connecting, handing the
 * topic and handler to a callback adapter. A subscribe call while connected swaps the active
 * topic. Unsubscribing polls the connection status once a second and, once connected, drops the
 * topic and tears the manager down. Both entry points are synchronized on this instance, and the
 * poll body locks the same monitor.
 */
package com.symerex.client.connect.core.pusher

import android.util.Log
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobileconnectors.iot.AWSIotKeystoreHelper
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus
import com.amazonaws.mobileconnectors.iot.AWSIotMqttLastWillAndTestament
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.iot.AWSIotClient
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.recording.RecordingCallbackAdapter
import com.symerex.client.util.StringUtils
import java.security.KeyStore
import java.util.UUID
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.schedulers.Schedulers
import rx.Subscription
import app.callback.CallbackDispatcher

class AwsIotManager(private val context: AppManager): IotTopicSubscriber {

    private var mqttManager: AWSIotMqttManager? = null
    private var keyStore: KeyStore? = null
    /**
     * Volatile so that reads on other threads see the latest status, and it starts as
     * ConnectionLost, so the first subscribe always takes the connect path.
     */
    @Volatile
    var connectionStatus: AWSIotMqttClientStatus = AWSIotMqttClientStatus.ConnectionLost
    /**
     * Generated once per instance, so reconnects reuse the same MQTT client id.
     */
    private val clientId: String by lazy { UUID.randomUUID().toString() }
    private var subscription: Subscription? = null
    /**
     * Topic currently subscribed, where empty means none.
     */
    private var topic: String = ""
    private val region = Regions.US_EAST_1
    private var messageHandler: PusherEventHandler? = null

    @Synchronized
    override fun subscribe(topic: String, eventHandler: PusherEventHandler) {
        this.messageHandler = eventHandler
        // Cancels any running unsubscribe poll so it cannot disconnect the connection this call is
        // setting up.
        subscription?.unsubscribe()
        if (connectionStatus != AWSIotMqttClientStatus.Connected) {
            if (mqttManager == null) {
                mqttManager = AWSIotMqttManager(clientId, context.getString(R.string.aws_iot_endpoint))
                mqttManager?.apply {
                    setKeepAlive(10)
                    setMqttLastWillAndTestament(AWSIotMqttLastWillAndTestament())
                    AWSIotClient(AWSMobileClient.getInstance()).let {
                        it.setRegion(Region.getRegion(this@AwsIotManager.region))
                    }
                }
            }
            // Loaded once, and if reading fails keyStore stays null and the next subscribe tries
            // again.
            if (keyStore == null) {
                context.resources.openRawResource(R.raw.awsiot_identity).use { stream ->
                    try {
                        keyStore = AWSIotKeystoreHelper.a(stream)
                    } catch (e: Exception) {
                        Log.e("AwsIotManager", "An error occurred retrieving cert/key from keystore.", e)
                    }
                }
            }
            try {
                EventHub.instance.debug("AwsIotManager", "connect")
                mqttManager?.connect(keyStore, RecordingCallbackAdapter(2, this, topic, eventHandler))
            } catch (e: Exception) {
                Log.e("AwsIotManager", "Connection error.", e)
            }
        } else if (topic.isNotEmpty() && connectionStatus == AWSIotMqttClientStatus.Connected) {
            // Unsubscribes the old topic only when switching to a different one, so resubscribing
            // the same topic skips this.
            if (this.topic.isNotEmpty() && this.topic != topic) {
                mqttManager?.unsubscribeTopic("${this.topic}/command-voice")
            }
            try {
                this.topic = topic
                Log.d("AwsIotManager", "subscribed topic: $topic")
                mqttManager?.subscribeToTopic("${this.topic}/command-voice", AWSIotMqttQos.QOS0) { messageTopic, data ->
                    onMessageReceived(messageTopic, String(data, Charsets.UTF_8))
                }
            } catch (e: Exception) {
                // Cleared on failure so a later switch does not unsubscribe a topic that was never
                // subscribed.
                this.topic = ""
                Log.e("AwsIotManager", "Subscription error.", e)
            }
        }
    }

    @Synchronized
    override fun unsubscribe(id: String, eventHandler: PusherEventHandler) {
        subscription?.unsubscribe()
        // checks every second; gives up after ten ticks without a connection
        subscription = Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.newThread())
            .subscribe({ t: Long? -> synchronized(this@AwsIotManager) {
                // The interval emits 0, 1, 2 and so on starting immediately, and once connected
                // the topic is dropped and the manager is disconnected and nulled, so the next
                // subscribe builds a new one.
                when (connectionStatus) {
                    AWSIotMqttClientStatus.Connected -> {
                        if (id.isNotEmpty()) {
                            EventHub.instance.debug("AwsIotManager", "Topic $id is unsubscribed..")
                            mqttManager?.unsubscribeTopic("$id/command-voice")
                        } else {
                            EventHub.instance.debug("AwsIotManager", "Failed to unsubscribe for topic $id")
                        }
                        if (mqttManager != null) {
                            EventHub.instance.debug("AwsIotManager", "disconnect")
                            mqttManager?.disconnect()
                            mqttManager = null
                        }
                        messageHandler = null
                        subscription?.unsubscribe()
                    }
                    else -> {
                        // Ticks 0 through 10 span about ten seconds, and if still not connected at
                        // tick 10 the poll stops without disconnecting anything.
                        t?.let { if (it == 10L) subscription?.unsubscribe() }
                    }
                }
            } }, { CallbackDispatcher(id, 2).call(it) })
    }

    fun onMessageReceived(topic: String, message: String) {
        EventHub.instance.verbose("AwsIotManager", "Message from $topic - received : $message")
        // Empty payloads are dropped, and once unsubscribe has cleared the handler, incoming
        // messages are ignored.
        if (StringUtils.isNotEmpty(message)) {
            messageHandler?.onMessage(message)
        }
    }
}
