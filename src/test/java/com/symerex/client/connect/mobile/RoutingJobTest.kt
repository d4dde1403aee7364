package com.symerex.client.connect.mobile

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RoutingJobTest {

    @Test
    fun proceedRoutesAPhoneWithoutDeepLinkToTheMainActivityAndFinishesTheShell() {
        val shell = Robolectric.buildActivity(MainShellActivity::class.java).setup().get()
        shell.proceed()
        val next = shadowOf(shell).nextStartedActivity
        assertEquals(MainActivity::class.java.name, shell.packageManager.resolveActivity(next, 0)?.activityInfo?.name)
        assertTrue(next.getBooleanExtra("allow_app_launch", false))
        assertTrue(shell.isFinishing)
    }
}
