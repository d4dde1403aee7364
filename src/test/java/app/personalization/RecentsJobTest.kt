package app.personalization

import com.symerex.client.connect.core.AppManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Job 42: without an active profile the recents stay on the local model and hold nothing. (The profile's
 * model opens ObjectBox queries, which can't run in tests, so the server side isn't reached here.)
 */
@RunWith(RobolectricTestRunner::class)
class RecentsJobTest {

    @Test
    fun withoutAProfileTheRecentsStayLocalAndEmpty() {
        val proxy = AppManager.getDependencyProvider().prefsModelProxy

        assertFalse(proxy.refreshModel(RuntimeEnvironment.getApplication()))
        assertSame(proxy.localModel, proxy.model)
        assertTrue(proxy.fetchAll().blockingGet().isEmpty())
    }
}
