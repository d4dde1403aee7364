/*
 * Shows the loaded profiles and switches to the one the user taps. onCreate attaches two observers
 * to the ProfileViewModel, one for the profile result and one for switch errors, then builds the
 * list from the profile manager's loaded profiles: a two-column grid on mobile, a horizontal list
 * otherwise. A tap arrives through switchProfile, which locks the visible items and shows the
 * spinner before asking the view model to switch.
 */
package com.symerex.client.connect.mobile.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.connect.component.ConnectComponentImpl
import app.dialog.ErrorAlertDialog
import app.screens.dispatch.ScreenResultDispatcher
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.profile.ProfileViewModel
import com.symerex.client.connect.mobile.BaseMobileActivity
import com.symerex.client.connect.mobile.CaseDispatchObserver
import com.symerex.client.rest.data.Profile

/**
 * Lets the user pick the profile to switch to.
 */
class ProfileActivity : BaseMobileActivity(), ProfileSelectionAdapter.ProfileSelectionListener {
  var profileViewModel: ProfileViewModel? = null
  var profilesRecycler: RecyclerView? = null
  var progressView: View? = null

  override fun getOnErrorListener(): ErrorAlertDialog.ErrorCallback? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    profileViewModel = ViewModelProvider(this).get(
            ProfileViewModel::class.java)

    // Observers are attached before setContentView; LiveData delivers values only once the
    // activity is at least started, and by then the views below have been found.
    val observer = ScreenResultDispatcher(this, 0)
    profileViewModel!!.profileResult.observe(this, observer)

    val switchObserver = CaseDispatchObserver(this, 2)
    profileViewModel!!.switchError.observe(this, switchObserver)

    setContentView(R.layout.activity_profile_selection)

    progressView = findViewById<View>(R.id.progress_spinner_view)

    // Set up recycler view
    profilesRecycler = findViewById<RecyclerView>(R.id.profile_selection_recycler_view)
    val layoutManager = if (AppManager.isMobile()) GridLayoutManager(this, 2) else LinearLayoutManager(
      this,
       LinearLayoutManager.HORIZONTAL,
       false
      )
    profilesRecycler!!.layoutManager = layoutManager
    val profileList: List<Profile> =
      (AppManager.appDependencies as ConnectComponentImpl).profileManager.loadedProfiles
    // The adapter gets this activity as its selection listener, so taps on a profile arrive in
    // switchProfile.
    val profileAdapter = ProfileSelectionAdapter(profileList, this)
    profilesRecycler!!.adapter = profileAdapter
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    // setIntent makes later getIntent calls return the newest intent instead of the one that
    // started the activity.
    setIntent(intent)
  }

  override fun onBackPressed() {
    // back is ignored on this screen
  }

  override fun onDestroy() {
    // The adapter is detached first so the recycler drops its adapter, and with it the adapter's
    // reference to this activity, before the view fields are cleared.
    profilesRecycler!!.adapter = null
    profilesRecycler = null
    progressView = null
    super.onDestroy()
  }

  fun setItemsClickable(enable: Boolean?) {
    // Only child views currently attached to the recycler change; rows bound later by scrolling
    // keep their default clickability, and a null enable throws.
    for (i in 0 until profilesRecycler!!.childCount) {
      profilesRecycler!!.getChildAt(i).isClickable = enable!!
    }
  }

  override fun switchProfile(profileId: String?) {
    // Items are locked and the spinner shown before the request starts, so further taps on visible
    // rows cannot start a second switch.
    setItemsClickable(false)
    progressView!!.visibility = View.VISIBLE
    profileViewModel!!.switchProfile(profileId!!)
  }

  override fun getScreenName(): String = "Select Profile"

  override fun refreshUI(payload: String) {
  }

  companion object {
    const val DEFAULT_VALUE = 0
  }
}
