package com.symerex.client.connect.tv.launcher.apps.ui

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.ListRow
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
        RxJavaHooks.setOnIOScheduler { Schedulers.immediate() }
        val app = RuntimeEnvironment.getApplication()
        val tvApp = ComponentName("com.example.tvapp", "com.example.tvapp.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(tvApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(tvApp,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER) })
        val service = Robolectric.buildService(LaunchItemsManager::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, LaunchItemsManager::class.java), service.onBind(Intent()))

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = AppsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val rows = fragment.rowsAdapter!!
        val apps = (0 until rows.size()).flatMap { r -> val a = (rows.get(r) as ListRow).adapter; (0 until a.size()).map { a.get(it) } }
        assertEquals(1, apps.size)
    }
}
