package com.symerex.client.connect.core.login

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 37: the app's LoginController signs in silently from stored tokens; without any it leaves the user signed out. */
@RunWith(RobolectricTestRunner::class)
class LoginJobTest {

    @Test
    fun silentSignInWithoutStoredTokensLeavesTheUserSignedOut() {
        val controller = AppManager.getDependencyProvider().getLoginController()
        var result: LoginStatus? = null
        var answered = false

        controller.tryToLoginButDoNotPromptForCredentials { result = it; answered = true }
        JobTestSupport.waitUntil { answered }

        assertEquals(LoginStatus.LoggedOut, result)
        assertEquals(LoginStatus.LoggedOut, controller.loginStatus)
    }
}
