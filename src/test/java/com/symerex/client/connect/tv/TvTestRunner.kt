package com.symerex.client.connect.tv

import android.content.res.Configuration
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.Sandbox
import org.robolectric.shadows.ShadowUIModeManager
import java.lang.reflect.Method

/** Boots the app on a television: the UI mode is TV before the Application reads the device type. */
class TvTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val shadow = sandbox.bootstrappedClass<Any>(ShadowUIModeManager::class.java)
        shadow.getMethod("setCurrentModeType", Int::class.java)
            .invoke(shadow.getDeclaredConstructor().newInstance(), Configuration.UI_MODE_TYPE_TELEVISION)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
