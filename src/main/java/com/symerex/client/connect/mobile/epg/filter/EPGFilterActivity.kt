/*
 * Shows the programs for the filter currently selected in LiveFilterManager. onCreate locks
 * orientation and sets the soft-input mode before super.onCreate, inflates the toolbar layout,
 * titles it with the filter's display name, and hosts a single EPGFilterListFragment that does all
 * the loading. The error listener is null, and refreshUI and logScreenView do nothing, so this
 * screen reacts only to up navigation.
 */
package com.symerex.client.connect.mobile.epg.filter

import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CoreBaseActivity
import com.symerex.client.connect.core.epg.LiveFilterManager
import com.symerex.client.connect.mobile.util.TabsHelper
import app.dialog.ErrorAlertDialog

class EPGFilterActivity : CoreBaseActivity() {
    private lateinit var filterListFragment: EPGFilterListFragment

    override fun getOnErrorListener(): ErrorAlertDialog.ErrorCallback? {
        return null
    }

    override fun refreshUI(url: String) {
    }

    override fun logScreenView(pageName: String) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        TabsHelper.applyOrientationLock(this)
        // The window mode is set before super.onCreate and setContentView, so it applies from the
        // first layout.
        if (AppManager.isMobile()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.container_layout_with_toolbar)
        val toolbar = findViewById<Toolbar>(R.id.epgToolbar)!!
        val titleTxt = findViewById<TextView>(R.id.toolbar_title)!!
        val selectedFilter = LiveFilterManager.getInstance().selectedFilter
        // With no selected filter, the toolbar is not installed as the action bar, and the title
        // and up arrow stay unset.
        if (selectedFilter != null) {
            titleTxt.text = selectedFilter.display_name
            setSupportActionBar(toolbar)
            val actionBar = supportActionBar
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.elevation = 0f
                actionBar.setDisplayUseLogoEnabled(false)
            }
        }

        // After recreation the fragment manager has already restored the list fragment, and it is
        // reused here instead of a second one being stacked.
        val restoredFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as? EPGFilterListFragment
        filterListFragment = restoredFragment ?: EPGFilterListFragment()
        val fragmentManager = supportFragmentManager
        if (restoredFragment == null) {
            val transaction = fragmentManager.beginTransaction()
            // add runs only when no fragment was restored, so recreation after a configuration
            // change reuses the existing one.
            transaction.add(R.id.fragment_container, filterListFragment)
            transaction.commit()
        }
        subscribeToDictionaryLanguageChangedObservable()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            android.R.id.home -> finish()
        }
        // Returns true for every item, so unknown items are consumed here and never reach
        // fragments; only home finishes the activity.
        return true
    }
}
