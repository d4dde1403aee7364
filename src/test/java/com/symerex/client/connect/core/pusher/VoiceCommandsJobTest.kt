package com.symerex.client.connect.core.pusher

import android.content.DialogInterface
import app.dialog.PendingAlertState
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.tv.SignedInTv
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

    private fun tile(id: String, name: String) = """{"ref_id":"$id","ref_type":"vod","name":"$name","description":"","thumbnail_id":"t$id",
        "thumbnail_format_list":["jpg"],"images":[],"genre_list":[],"sku_ids":[],"provider_networks":[],"series_id":"","extended_metadata_attributes":[],"actors_list":[]}"""

    /** Two movies for every search, and a home row (an empty home would raise a "no data" alert, which holds voice commands back). */
    private val backEnd = TvSignIn { request ->
        val path = request.path!!
        when {
            path.contains("/search") -> MockResponse().setBody(hits(vod("m1", "Alpha Movie"), vod("m2", "Beta Movie")))
            path.contains("tile-list") -> MockResponse().setBody(
                """{"tiles":[{"id":"row1","tile_name":"Featured","tile_items":[${tile("m1", "Alpha Movie")},${tile("m2", "Beta Movie")}]}]}""")
            else -> null
        }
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

        // The viewer closes any alert still on screen: voice commands wait while one shows.
        PendingAlertState.currentDialog?.takeIf { PendingAlertState.dialogShowing }?.let { SignedInTv.pressOn(it.window!!, it.getButton(DialogInterface.BUTTON_POSITIVE)) }
        JobTestSupport.waitUntil { !PendingAlertState.dialogShowing }

        mqtt.publishString("not a command", "acct-7/command-voice", AWSIotMqttQos.QOS0)
        // A command of another kind carries no deep link; the app goes on to the next one.
        mqtt.publishString("""{"command":"volume_up"}""", "acct-7/command-voice", AWSIotMqttQos.QOS0)
        mqtt.publishString("""{"deeplinkv1":"https://localhost/action/@/navigate/movies"}""", "acct-7/command-voice", AWSIotMqttQos.QOS0)

        waitForTexts(tv, "Alpha Movie", "Beta Movie")
    }
}
