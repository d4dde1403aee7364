/*
 * Listens for voice commands on an IoT topic named by the active profile's account id, hands any
 * deeplink in them to the stored screen, and turns on the Alexa skill on Fire TV. start always
 * calls stop first. It then subscribes commandListener, stores the screen and registers
 * loginListener. stop unsubscribes, turns Alexa off and unregisters the listener. A login restarts
 * with the stored screen, and a logout stops and registers again so that a later login restarts.
 */
package com.symerex.client.connect.tv

import a0.DeepLinkRunnable
import android.content.Context
import androidx.fragment.app.Fragment
import com.amazon.alexa.vsk.clientlib.AlexaClientManager
import com.fortcollins.tv.platform.R
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginListener
import com.symerex.client.connect.core.pusher.AwsIotManager
import com.symerex.client.connect.core.pusher.IotTopicSubscriber
import com.symerex.client.connect.core.pusher.PusherEventHandler
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.rest.data.Profile
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl

class VoiceCommandManager(private val context: Context, private val loginController: LoginController) {

    /**
     * Account id currently subscribed to; null means no subscription, and stop checks this before
     * turning anything off.
     */
    private var eventListeningChannel: String? = null
    private val pusher: IotTopicSubscriber = AwsIotManager(AppManager.instance)
    private val alexaEventName: String = context.getString(R.string.alexa_event)
    /**
     * Screen given to the last start that subscribed; stop keeps it, so a later login can restart
     * with it.
     */
    private var fragment: ScreenLifecycleCallbacks? = null

    private val commandListener = PusherEventHandler { data ->
        EventHub.getInstance().verbose(LOG_TAG, "handleEvent - eventName: command-voice - data: $data")
        // Compares the literal with the string resource, so commands are handled only when that
        // resource equals "command-voice".
        if ("command-voice".equals(alexaEventName, ignoreCase = true)) {
            try {
                val element = JsonParser().parse(data)
                // A non-object payload throws IllegalStateException and a missing "deeplinkv1" key
                // yields an empty link; only parse and state errors are caught below.
                val deeplink = element.asJsonObject["deeplinkv1"]?.asString ?: ""
                EventHub.getInstance().debug(LOG_TAG, "handleEvent deeplink : $deeplink")
                if (StringUtils.isNotEmpty(deeplink)) {
                    // Nothing happens until a start has stored a screen, and the stored screen
                    // must be a TvControllerFragment; a screen without a view drops the link.
                    fragment?.let {
                        // The deeplink is handed to the screen on its view's thread
                        val screen: Fragment = it as TvControllerFragment
                        screen.view?.post(DeepLinkRunnable(12, screen, deeplink))
                    }
                }
            } catch (e: JsonParseException) {
                EventHub.getInstance().error(LOG_TAG, "handleEvent - error while parsing deeplink : ${e.message}")
            } catch (e: IllegalStateException) {
                EventHub.getInstance().error(LOG_TAG, "handleEvent - error while parsing deeplink : ${e.message}")
            }
        }
    }

    private val loginListener =
        object : LoginListener {
            override fun onLoggedIn() {
                EventHub.getInstance().info(LOG_TAG, "setupLoginStateSubscription- autenticated")
                this@VoiceCommandManager.fragment?.let {
                    start(it)
                }
            }

            override fun onLoggedOut() {
                EventHub.getInstance().info(LOG_TAG, "setupLoginStateSubscription- loggedOut")
                stop()
                // stop has just unregistered this listener, so registering it again keeps logins
                // heard while logged out.
                loginController.registerListener(this)
            }
        }

    fun start(fragment: ScreenLifecycleCallbacks) {
        // Because stop clears the channel, the check below passes for any non-null account id, so
        // each start subscribes again.
        stop()

        val activeProfile: Profile? = (AppManager.appDependencies as ConnectComponentImpl).profileManager.activeProfile
        EventHub.getInstance().info(LOG_TAG, "start - eventListeningChannel: $eventListeningChannel - accountId: ${activeProfile?.account_id}")
        if (activeProfile != null) {
            if (eventListeningChannel != activeProfile.account_id) {
                eventListeningChannel = activeProfile.account_id
                pusher.subscribe(eventListeningChannel!!, commandListener)
                this.fragment = fragment
                val isFireTV = AppManager.getDeviceType() == DeviceType.FIRE_TV
                val alexaSkillId = context.getString(R.string.alexa_skill_id)
                // Alexa is set up only on Fire TV and only when the skill id resource is
                // non-empty.
                if (isFireTV && alexaSkillId.isNotEmpty()) {
                    try {
                        EventHub.getInstance().info(LOG_TAG,
                            "enableAlexaSkill - ALEXA_SKILL_ID: $alexaSkillId- registrationId: $eventListeningChannel")
                        val supportedInterface = listOf(
                            "Alexa.ChannelController",
                            "Alexa.RemoteVideoPlayer",
                            "Alexa.PlaybackController",
                            "Alexa.SeekController")
                        AlexaClientManager.getSharedInstance().apply {
                            initialize(context, alexaSkillId, supportedInterface)
                            // The account id is given to Alexa as the down channel registration
                            // id.
                            setDownChannelReady(true, eventListeningChannel)
                            setAlexaEnabled(true)
                        }
                    } catch (e: IllegalArgumentException) {
                        EventHub.getInstance().info(LOG_TAG, "enableAlexaSkill - IllegalArgumentException: $e")
                    }
                }
            }
            // Without an active profile, nothing is subscribed, the screen is not stored and no
            // login listener is registered.
            loginController.registerListener(loginListener)
        }
    }

    fun stop() {
        EventHub.getInstance().info(LOG_TAG, "stop")
        // Alexa is turned off whenever a channel was set, even on devices where start never
        // enabled it.
        if (eventListeningChannel != null) {
            pusher.unsubscribe(eventListeningChannel!!, commandListener)
            EventHub.getInstance().info(LOG_TAG, "Proceeding with disabling Alexa Skill")
            AlexaClientManager.getSharedInstance().apply {
                setDownChannelReady(false, null)
                setAlexaEnabled(false)
            }
        }
        eventListeningChannel = null
        // Unregistering here means stop alone ends listening for logins; a logout registers the
        // listener again.
        loginController.unregisterListener(loginListener)
    }

    private companion object {
        const val LOG_TAG = "VoiceCommandManager"
    }
}
