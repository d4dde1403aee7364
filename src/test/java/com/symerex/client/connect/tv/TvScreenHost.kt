package com.symerex.client.connect.tv

import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import app.connect.component.ConnectComponentImpl
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.tv.playback.LoadingFragment

/** The TV host a screen runs in: a navigator over the activity's fragments and a controller that is not shown. */
object TvScreenHost {
    fun navigator(activity: FragmentActivity): FragmentNavigator {
        activity.addContentView(FrameLayout(activity).apply { id = R.id.loading_fragment }, FrameLayout.LayoutParams(0, 0))
        activity.supportFragmentManager.beginTransaction().add(R.id.loading_fragment, LoadingFragment()).commitNow()
        val controller = TvControllerFragment().apply { loadingSpinner = ProgressBar(activity) }
        return FragmentNavigator(activity, activity.supportFragmentManager, controller,
            (AppManager.appDependencies as ConnectComponentImpl).epgDmaManager)
    }
}
