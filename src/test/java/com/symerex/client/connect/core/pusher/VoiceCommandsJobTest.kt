package com.symerex.client.connect.core.pusher

import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.tv.TvBackEnd.Companion.hits
import com.symerex.client.connect.tv.TvBackEnd.Companion.vod
import com.symerex.client.connect.tv.TvBackEnd.Companion.waitForTexts
import com.symerex.client.connect.tv.TvSignIn
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 16: signed in on a TV with voice commands on, a command on the account's topic opens its deep link's screen.
 * AWS IoT has no broker here: the test publishes on the app's MQTT client as the broker would.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class VoiceCommandsJobTest {

    private val backEnd = TvSignIn { request ->
        if (request.path!!.contains("/search")) MockResponse().setBody(hits(vod("m1", "Alpha Movie"), vod("m2", "Beta Movie"))) else null
    }

    @After
    fun stop() = backEnd.stop()

    private fun field(owner: Any, name: String): Any? =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    @Test
    fun aVoiceCommandOnTheAccountsTopicOpensItsScreen() {
        val tv = backEnd.start(", \"enable_alexa\": true")
        val pusher = field(tv.voiceCommandManager!!, "pusher") as AwsIotManager
        // The signed-in account (acct-7) is listened to once the client has connected.
        JobTestSupport.waitUntil { field(pusher, "topic") == "acct-7" }
        val mqtt = field(pusher, "mqttManager") as AWSIotMqttManager

        mqtt.publishString("not a command", "acct-7/command-voice", AWSIotMqttQos.QOS0)
        mqtt.publishString("""{"deeplinkv1":"https://localhost/action/@/navigate/movies"}""", "acct-7/command-voice", AWSIotMqttQos.QOS0)

        waitForTexts(tv, "Alpha Movie", "Beta Movie")
    }
}
