/*
 * Shows the details of a single recording by hosting a RecordingDetailsFragment that receives
 * contentId under the "mRefId" argument. onCreate must run first because it creates
 * detailFragment, which getScreenName and refreshUI both read. A REFRESH_UI action makes the
 * fragment reload its content data.
 */
package com.symerex.client.connect.mobile.recordings

import android.os.Bundle
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.fortcollins.tv.platform.R
import app.details.DetailsBaseActivity

class MovieRecordingDetailActivity : DetailsBaseActivity() {
  /**
   * Lateinit, so reading it before onCreate runs throws UninitializedPropertyAccessException.
   */
  lateinit var detailFragment: RecordingDetailsFragment
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_movie_recording_detail)
    val args = Bundle()
    args.putString("mRefId", contentId)
    detailFragment = RecordingDetailsFragment(this).apply {
      arguments = args
    }
    supportFragmentManager.beginTransaction().apply {
      replace(R.id.container, detailFragment, null)
      commit()
    }
    configureActionBar("")
    // Binds the recycler view and spinner from this activity's own layout after the fragment
    // transaction is queued, then starts with the spinner hidden.
    recyclerView = findViewById<RecyclerView>(R.id.details_recycler_view)
    spinner = findViewById<ProgressBar>(R.id.details_spinner)
    setSpinnerVisible(false)
  }

  override fun getScreenName(): String =
    if (detailFragment.isRecorded) {
      "Movie Recording Actions/Scheduled"
    } else {
      "Movie Recording Actions/Recorded"
    }

  override fun refreshUI(action: String?) {
    if ("com.symerex.mobiconnect.REFRESH_UI" == action) {
      detailFragment.loadContentData()
    }
  }

  // Intentionally empty.
  override fun onStartupReady() {}

}
