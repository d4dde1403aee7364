package com.symerex.client.connect.core.device

import com.symerex.client.connect.core.util.ClientConfig2
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.AppManagerTasks
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.sequencer.tasks.DeviceRegistration
import com.symerex.client.connect.core.util.AppPreferences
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

/** Job 38: DeviceRegistration posts the device to MOBI devices.json through the DeviceManager the start sets up. */
@RunWith(RobolectricTestRunner::class)
class DeviceJobTest {

    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    private fun register(response: MockResponse): Throwable? {
        server.enqueue(response)
        server.start()
        JobTestSupport.pointMobiAt(server)
        AppManagerTasks.InitDeviceManager().perform()
        val component = AppManager.getDependencyProvider()
        val app = RuntimeEnvironment.getApplication()
        val helper = DeviceManagerHelper(DeviceManager, component.getLoginController(), component.getClientConfig(),
            AppPreferences.getInstance(), app, AppManager.lifecycle)
        return JobTestSupport.run(DeviceRegistration(helper, DeviceManager, component.getLoginController(),
            DeviceManagerHelper.SequenceType.LAUNCH, DeviceManagerHelper.FlowType.REGISTRATION, null, "req-1", app))
    }

    @Test
    fun registrationPostsTheDeviceAndKeepsTheAnswer() {
        assertNull(register(MockResponse().setResponseCode(201).setBody("""{"native_device_id": "dev-42"}""")))

        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertTrue(request.path!!, request.path!!.matches(Regex("/core/v5/accounts/${ClientConfig2.baseUrl}/([^/]+/)?devices.json")))
        assertEquals("req-1", request.getHeader("x-app-options"))
        assertEquals("dev-42", DeviceManager.registerResponse!!.native_device_id)
    }

    @Test
    fun aServerFaultOtherThanTheDeviceLimitFailsOpen() {
        assertNull(register(MockResponse().setResponseCode(500)))
        assertEquals(1, JobTestSupport.completions)
    }
}
