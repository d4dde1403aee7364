/*
 * Drives the device registration task against a mock HTTP server and checks what the task sends
 * and keeps. The register helper queues one answer, starts the server, points the client at it,
 * initialises the device manager and runs DeviceRegistration for the launch sequence and
 * registration flow. It returns what JobTestSupport.run gives back, which the tests expect to be
 * null both on success and on a 500. The TV tests instead script device answers in a signed-in
 * TV's request handler and wait on the request paths it records. DeviceManager is a shared object,
 * so its registerResponse carries each registration's parsed answer between steps.
 */
package com.symerex.client.connect.core.device

import com.symerex.client.connect.core.util.OperatorConfig
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.AppManagerTasks
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.sequencer.tasks.DeviceRegistration
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.tv.SignedInTv
import app.connect.component.ConnectComponentImpl
import app.resources.VidManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.atomic.AtomicInteger

/** Job 38: DeviceRegistration posts the device to MOBI devices.json through the DeviceManager the start sets up. */
@RunWith(RobolectricTestRunner::class)
class DeviceJobTest {

    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    private fun register(response: MockResponse): Throwable? {
        server.enqueue(response)
        // The answer is queued first, and the client is pointed at the server only after start,
        // once its address is fixed.
        server.start()
        JobTestSupport.pointMobiAt(server)
        AppManagerTasks.InitDeviceManager().perform()
        val component = AppManager.getDependencyProvider()
        val app = RuntimeEnvironment.getApplication()
        val helper = DeviceManagerHelper(DeviceManager, component.getLoginController(), component.getClientConfig(),
            AppPreferences.getInstance(), app, AppManager.lifecycle)
        // The string req-1 given here is what the outgoing request must carry in its x-app-options
        // header.
        return JobTestSupport.run(DeviceRegistration(helper, DeviceManager, component.getLoginController(),
            DeviceManagerHelper.SequenceType.LAUNCH, DeviceManagerHelper.FlowType.REGISTRATION, null, "req-1", app))
    }

    @Test
    fun registrationPostsTheDeviceAndKeepsTheAnswer() {
        // A 201 with a native_device_id ends the task with no error.
        assertNull(register(MockResponse().setResponseCode(201).setBody("""{"native_device_id": "dev-42"}""")))

        val request = server.takeRequest()
        assertEquals("POST", request.method)
        // Allows one optional path segment after the accounts base: both
        // /core/v5/accounts/<baseUrl>/devices.json and /core/v5/accounts/<baseUrl>/x/devices.json
        // match.
        assertTrue(request.path!!, request.path!!.matches(Regex("/core/v5/accounts/${OperatorConfig.baseUrl}/([^/]+/)?devices.json")))
        assertEquals("req-1", request.getHeader("x-app-options"))
        // The parsed answer stays on the DeviceManager object, so dev-42 is read back from there.
        assertEquals("dev-42", DeviceManager.registerResponse!!.native_device_id)
    }

    @Test
    fun aServerFaultOtherThanTheDeviceLimitFailsOpen() {
        // A 500 still ends the task with no error, and JobTestSupport counts exactly one
        // completion.
        assertNull(register(MockResponse().setResponseCode(500)))
        assertEquals(1, JobTestSupport.completions)
    }

    @Test
    @Config(qualifiers = "television")
    fun withARegistrationPollIntervalAFailedRegistrationIsRetriedUntilItSucceedsThenTheStatusIsPolled() {
        // The operator polls registration and status each second; the first registration is refused, the next succeeds.
        val posts = AtomicInteger()
        // The config members turn the device-limit check on and set both the register and status
        // poll intervals to 1.
        val app = SignedInTv(""","enable_device_limit_check":true,"device_register_poll_interval":1,"device_checkstatus_poll_interval":1""") { request ->
            when {
                // posts counts POSTs to devices.json: the first gets 503, each later one gets 201
                // with dev-42, and any other request gets null from this handler.
                request.path!!.endsWith("/devices.json") && request.method == "POST" -> if (posts.incrementAndGet() == 1)
                    MockResponse().setResponseCode(503) else MockResponse().setResponseCode(201).setBody("""{"native_device_id": "dev-42"}""")
                // The account has removed the device: its status says so.
                request.path!!.contains("/status.json") -> MockResponse().setBody("""{"status": "removed"}""")
                else -> null
            }
        }
        try {
            // The refused registration holds up no sign-in: the TV reaches the main menu.
            app.signIn(JobTestSupport.SIGN_IN_FLAGS)
            // The next poll registers the device, whose status is then checked each second; no registration follows.
            app.await("two status checks") { app.paths.count { it.endsWith("/devices/dev-42/status.json") } >= 2 }
            // Exactly two POSTs, the refused one and the accepted one; once dev-42 is registered,
            // the register poll sends no third.
            assertEquals(2, posts.get())
        } finally {
            (AppManager.component as ConnectComponentImpl).appDependencies.deviceManagerHelperProvider.get().poller.statusCheckSubscription?.unsubscribe()
            app.stop()
        }
    }

    /** With the device-limit check on, signing out deletes the device the sign-in registered. */
    @Test
    @Config(qualifiers = "television")
    fun signingOutDeregistersTheDeviceTheSignInRegistered() {
        // Only the registration POST is scripted and it answers dev-7; every other request gets
        // null from this handler.
        val app = SignedInTv(""","enable_device_limit_check":true""") { request ->
            if (request.path!!.endsWith("/devices.json") && request.method == "POST")
                MockResponse().setResponseCode(201).setBody("""{"native_device_id": "dev-7"}""") else null
        }
        try {
            app.signIn(JobTestSupport.SIGN_IN_FLAGS)
            // Waits on the shared DeviceManager until the sign-in's registration holds dev-7.
            app.await("device registered") { DeviceManager.registerResponse?.native_device_id == "dev-7" }
            AppManager.getDependencyProvider().loginController.logUserOut()
            // Deregistration shows up as a request to devices.json whose native_device_id query
            // names the id that was registered.
            app.await("device deregistered") { app.paths.any { it.endsWith("/devices.json?native_device_id=dev-7") } }
        } finally {
            app.stop()
            // The chosen provider outlives the test in the app's preferences.
            VidManager.getInstance().reset()
        }
    }
}
