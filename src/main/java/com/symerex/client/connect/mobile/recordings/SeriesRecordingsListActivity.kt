/*
 * Opens the series recordings list from a deeplink. onCreate takes refId and refType from the
 * cleaned path segments and reads an optional isScheduledRecording query flag. It passes all three
 * to a SeriesRecordingsListFragment through arguments and registers a local broadcast receiver
 * that closes the screen. The screen name comes from the fragment, and screen views are not logged
 * while the fragment is loading.
 */
package com.symerex.client.connect.mobile.recordings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.dialog.ErrorAlertDialog
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.CoreBaseActivity
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.mobile.BaseMobileActivity
import com.symerex.client.util.StringUtils

class SeriesRecordingsListActivity : BaseMobileActivity() {
  /**
   * Set in onCreate; getScreenName, logScreenView and refreshUI all read it, so they throw if
   * called earlier.
   */
  lateinit var seriesRecordingsListFragment: SeriesRecordingsListFragment

  /**
   * Stays null when the intent has no data or the path has fewer than two cleaned segments; it is
   * passed to the fragment as null in that case.
   */
  var refId: String? = null
  var refType: String? = null

  private val closeSeriesListReceiver = CloseSeriesListReceiver()

  override fun getOnErrorListener(): ErrorAlertDialog.ErrorCallback? =
    null

  override fun getScreenName(): String =
    seriesRecordingsListFragment.pageName

  override fun logScreenView(screenName: String?) {
    // A screen view requested while the fragment is loading is dropped here, not retried later.
    if (seriesRecordingsListFragment.isLoading) {
      return
    }
    super.logScreenView(screenName)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_with_fragment_container)

    intent.data?.let {
      val segments = StringUtils.cleanSegments(it.pathSegments)
      if (segments.isNotEmpty()) {
        // The deeplink needs at least two cleaned segments: the last is the id and the one
        // before it the type. For example, /series_recording_details/42 gives refId "42". A
        // path with one segment is only logged, and both stay null.
        if (segments.size > 1) {
          refId = segments[segments.size - 1]
          refType = segments[segments.size - 2]
        } else {
          EventHub.instance.error(CoreBaseActivity.TAG, "Expected refType in path, but deeplink has only ${segments.size}" + "arguments.")
        }
      }
    }

    setupToolbar()
    seriesRecordingsListFragment = SeriesRecordingsListFragment().also {
      val args = Bundle()
      args.putString("ref_id", refId)
      args.putString("ref_type", refType)
      // The flag is true only when the URI has the parameter and Android parses it as true; for
      // example, "?isScheduledRecording=1" gives true. It is false when there is no intent data or
      // no parameter.
      args.putBoolean("is_scheduled_recording", intent?.data?.run {
        if (queryParameterNames.contains("isScheduledRecording")) getBooleanQueryParameter("isScheduledRecording", false)
        else false
      } ?: false)
      it.arguments = args
    }
    supportFragmentManager.beginTransaction()
        .apply {
          add(R.id.fragment_container, seriesRecordingsListFragment, null)
          commit()
        }
    // Receiving CLOSE_SERIES_RECORDING_LIST finishes this activity. The receiver is registered
    // here and unregistered in onDestroy.
    LocalBroadcastManager.getInstance(this).registerReceiver(
        closeSeriesListReceiver,
        IntentFilter("com.symerex.mobiconnect.CLOSE_SERIES_RECORDING_LIST")
    )

  }

  override fun onDestroy() {
    // Unregisters the receiver registered in onCreate before the activity is torn down, so a later
    // broadcast cannot reach a destroyed activity.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(closeSeriesListReceiver)
    super.onDestroy()
  }

  override fun refreshUI(action: String) {
    if ("com.symerex.mobiconnect.REFRESH_UI" == action) {
      seriesRecordingsListFragment.onNavigateTo(action)
    }
  }

  /**
   * Declared inner so it can call finish on the enclosing activity; any broadcast matching the
   * filter closes the screen, whatever the intent carries.
   */
  inner class CloseSeriesListReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      finish()
    }
  }
}
