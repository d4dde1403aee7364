package com.symerex.client.connect.core.pusher

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos
import com.symerex.client.connect.core.AppManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AWS IoT has no broker here: the test publishes on the manager's MQTT client as the broker would. */
@RunWith(RobolectricTestRunner::class)
class VoiceCommandsJobTest {

    @Test
    fun voiceCommandsOnTheAccountTopicReachTheHandler() {
        val received = mutableListOf<String>()
        val iot = AwsIotManager(AppManager.instance)
        iot.subscribe("acc1", PusherEventHandler { received.add(it) })
        assertEquals(AWSIotMqttClientStatus.Connected, iot.connectionStatus)

        val mqtt = AwsIotManager::class.java.getDeclaredField("mqttManager").apply { isAccessible = true }.get(iot) as AWSIotMqttManager
        mqtt.publishString("{\"deeplinkv1\":\"app://live\"}", "acc1/command-voice", AWSIotMqttQos.QOS0)
        mqtt.publishString("{\"deeplinkv1\":\"app://other\"}", "acc2/command-voice", AWSIotMqttQos.QOS0)
        assertEquals(listOf("{\"deeplinkv1\":\"app://live\"}"), received)
    }
}
