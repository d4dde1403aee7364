package com.symerex.client.connect.tv.launcher.apps.ui

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.ListRow
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ott.OTTDeeplinkHandler
import com.symerex.client.rest.data.MediaData
import com.symerex.client.rest.data.OTTIntent
import com.symerex.client.connect.tv.launcher.apps.LaunchItemsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers

@RunWith(RobolectricTestRunner::class)
class AppsJobTest {

    @After
    fun resetHooks() = RxJavaHooks.reset()

    @Test
    fun appsScreenListsTheInstalledLeanbackAppsFromTheLaunchService() {
        val app = RuntimeEnvironment.getApplication()
        val tvApp = ComponentName("com.example.tvapp", "com.example.tvapp.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(tvApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(tvApp,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER) })
        val service = Robolectric.buildService(LaunchItemsManager::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, LaunchItemsManager::class.java), service.onBind(Intent()))

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        RxJavaHooks.setOnIOScheduler { Schedulers.immediate() }
        val fragment = AppsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val rows = fragment.rowsAdapter!!
        val apps = (0 until rows.size()).flatMap { r -> val a = (rows.get(r) as ListRow).adapter; (0 until a.size()).map { a.get(it) } }
        assertEquals(1, apps.size)
    }

    @Test
    fun ottLaunchOpensTheProviderAppWithTheMediaIdInItsDeepLink() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val handler = OTTDeeplinkHandler((AppManager.appDependencies as ConnectComponentImpl).ottAppProvider)
        handler.intents["default"] = OTTIntent(action = Intent.ACTION_VIEW, data = "ott://play/{{media_id}}", packageName = "com.example.ott")
        handler.launchOtt(activity, null, MediaData().apply { providerId = "example"; media_id = "42" })
        val launched = shadowOf(activity).nextStartedActivity
        assertEquals("ott://play/42", launched.dataString)
        assertEquals("com.example.ott", launched.`package`)
        assertEquals(Intent.ACTION_VIEW, launched.action)
    }
}
