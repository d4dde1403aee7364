/*
 * Hosts the mobile main screen: a tab pager with a side drawer, exit on a second Back press, and
 * the wiring for login, session and EPG lifecycle. onCreate registers the login listener and menu
 * observer before the base class builds the screen. initViews and initAdapter then bind the views
 * and the drawer. onPageSelected keeps the EPG state, analytics referrer and Live list in step
 * with the current tab. onPause stamps the pause fields, which onStart reads to refresh tabs after
 * a long absence before restarting the RecordingSession. onDestroy removes the listeners and
 * clears shared filter state.
 */
package com.symerex.client.connect.mobile

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.connect.component.ConnectComponentImpl
import app.dialog.ErrorAlertDialog
import app.filter.TabConfig
import app.filter.TabViewBinder
import app.screens.dispatch.RecordingSession
import callbacks.ErrorDialogCallback
import com.fortcollins.tv.platform.R
import com.google.android.material.tabs.TabLayout
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CallbackDispatcher
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginListener
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.ui.CustomSwipeViewPager
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.mobile.epg.LiveContainerFragment
import com.symerex.client.connect.mobile.epg.LiveFragment
import com.symerex.client.connect.mobile.menu.MenuLayout
import com.symerex.client.connect.mobile.movies.MoviesFragment
import com.symerex.client.connect.mobile.shows.ShowsFragment
import com.symerex.client.util.NetworkUtil
import menu.MenuViewModel

/**
 * Main screen for mobile
 */
open class MainActivity : BaseMainActivity(), ViewPager.OnPageChangeListener {

    private var currentPosition: Int = 0

    private var exitToast: Toast? = null
    /**
     * Created on the first onStart, reused on later starts, and stopped in onDestroy.
     */
    private var sessionStarter: RecordingSession? = null

    private val loginController: LoginController = (AppManager.appDependencies as ConnectComponentImpl).getLoginController()
    @JvmField val epgManager: EpgDmaManager = (AppManager.appDependencies as ConnectComponentImpl).getEpgDmaManager()
    /**
     * Registered in onCreate and removed in onDestroy. On logout it opens MainShellActivity and
     * finishes this activity.
     */
    private val loginListener = object : LoginListener {
        override public fun onLoggedIn() {
        }

        override fun onLoggedOut() {
            val newIntent = Intent(applicationContext, MainShellActivity::class.java)
            startActivity(newIntent)
            finish()
        }
    }

    // status used to calculate the time when main screen was exited, to decide whether data refresh needed when it's
    // resumed
    @JvmField var pausedAt: Long = 0
    /**
     * onPause sets this to PAUSE_MARKER, and onStart applies the timeout refresh only when it
     * matches, so a start with no recorded pause skips the refresh.
     */
    @JvmField var pauseMarker: Int = 0

    // status used to collect if user is exiting from the app
    private var exitPending: Boolean = false
    /**
     * Registered with the Application in initAdapter and unregistered in onDestroy.
     */
    private var lifecycleCallbacks: EpgDmaLifecycleCallbacks? = null

    override fun getPageChangeListener(): ViewPager.OnPageChangeListener {
        return this
    }

    fun initViews2() {
        // Overridden to provide empty implementation
    }

    override fun getDeepLinkPath(): String? {
        return getString(R.string.path_home)
    }

    override fun initViews() {
        contentPager = findViewById<CustomSwipeViewPager>(R.id.landing_pager)
        tabLayout = findViewById<TabLayout>(R.id.tabs)
    }

    /**
     * Both flags are set true just before they are read, so the drawer branch always runs here.
     */
    override fun initAdapter() {
        searchEnabled = true
        drawerEnabled = true

        // init action bar and drawer for side menu
        setupToolbar()

        if (drawerEnabled) {
            // get referenced drawer & menu instances
            drawerLayout = findViewById<DrawerLayout>(R.id.menu_drawer)
            drawerLayout!!.setScrimColor(resources.getColor(R.color.side_menu_scrim_color))
            menuLayout = findViewById<MenuLayout>(R.id.menu)
            menuLayout!!.setDrawerLayout(drawerLayout!!)

            // enable drawer activation
            drawerToggle = SettingsDrawerToggle(
                this,
                this,
                drawerLayout!!)
            val drawer = drawerLayout!!
            drawer.addDrawerListener(drawerToggle!!)
        }

        lifecycleCallbacks = EpgDmaLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Override ViewPager.OnPageChangeListener interface method
        // No implementation required
    }


    override fun isSwipeEnabled(): Boolean {
        return false
    }

    @SuppressLint("NewApi")
    override fun onPageScrollStateChanged(state: Int) {
        // Override ViewPager.OnPageChangeListener interface method
        // No implementation required
    }

    /**
     * simpleTagName is read before and after currentPage changes, so the debug log can name both
     * the old and new tabs.
     */
    override fun onPageSelected(rawIndex: Int) {
        val oldFragment: String
        val newFragment: String
        oldFragment = simpleTagName
        // rawIndex can exceed the tab count, so it is wrapped; with 5 tabs, raw index 7 maps to
        // tab 2.
        val index = rawIndex % tabAdapter!!.count
        screenTitle = tabAdapter!!.fragmentClassNames[index] as String
        currentPage = rawIndex
        val liveFragment = supportFragmentManager.findFragmentByTag("LANDSCAPE_GRID_VIEW_TAG") as LiveFragment?
        newFragment = simpleTagName
        EventHub.getInstance().debug("MainActivity", "Tab selected: {} Previous tab: {}", newFragment, oldFragment)

        // Only the Live tab sets the EPG manager Active, and every other tab sets it Inactive.
        if ("com.symerex.client.connect.mobile.epg.LiveContainerFragment" == screenTitle) {
            // Going to the Live tab
            promptAutoDateTimeIfNeeded()
            epgManager.setEpgState(EpgDmaManager.EpgState.Active)
        } else {
            // Going to any other tab
            epgManager.setEpgState(EpgDmaManager.EpgState.Inactive)
        }

        // Rebinding every row refreshes a visible, non-empty Live list without changing its items.
        if (liveFragment != null && liveFragment.getUserVisibleHint()) {
            val adapter = liveFragment.adapter
            if (adapter != null && adapter.itemCount > 0) {
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
            }
        }

        currentPosition = contentPager!!.currentItem

        // Try to clear current tracking content when switching tabs
        EventHub.getInstance().currentContent.updateContentData(null)

        // Update tab selection item tracking details
        EventHub.getInstance().referrerInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.IN_APP.getValue()
        // The selected tab spec's titleKey becomes the analytics referrer source title.
        EventHub.getInstance().referrerInfo.ReferrerSourceTitle = (tabAdapter!!.tabs[index] as TabConfig.TabSpec).titleKey

        // Log the screen view for the selected tab
        logScreenView(screenName)

        if (!isInitialized && !NetworkUtil.isConnected(applicationContext)) {
            ErrorAlertDialog.ErrorAlertBuilder(ErrorType.NETWORK_ERROR).showWithoutActivity()
        }

        isInitialized = false
    }

    override fun getOnErrorListener(): ErrorAlertDialog.ErrorCallback {
        return ErrorDialogCallback(this, 13)
    }

    /**
     * Returns "" until the adapter has cached fragments. If screenTitle is not in
     * fragmentClassNames, indexOf gives -1 and no cached fragment matches, so the activity's
     * simple class name is used instead.
     */
    override fun getScreenName(): String {
        var screenName = ""
        if (tabAdapter != null && !tabAdapter!!.fragmentCache.values.isEmpty()) {
            var fragmentPosition: Int
            fragmentPosition = tabAdapter!!.fragmentClassNames.indexOf(screenTitle)
            val descendant = tabAdapter!!.fragmentCache.getOrDefault(fragmentPosition, null) as BaseTabFragment?
            if (descendant != null) {
                screenName = descendant.getPageName()
            } else {
                screenName = javaClass.simpleName
            }
        }
        return screenName
    }

    /**
     * An open drawer is closed first. Otherwise the first press sets exitPending and shows a
     * toast. A second press within 3000 ms cancels that toast and lets the base class exit. After
     * 3000 ms the flag resets, and the next press starts over.
     */
    public override fun onBackPressed() {
        // If the left drawer is open, intercept the Back button.
        if (drawerLayout != null && drawerLayout!!.isDrawerOpen(androidx.core.view.GravityCompat.START)) {
            drawerLayout!!.closeDrawer(androidx.core.view.GravityCompat.START)
        } else if (!exitPending) {
            // Otherwise, show approval to exit upon 1st back click
            exitPending = true
            ToastHelper.showToast(applicationContext,
                (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig().getResolvedString(R.string.exit_with_back_key))
            exitToast = ToastHelper.currentToast
            Handler().postDelayed(Runnable { exitPending = false }, 3000L)
        } else {
            // or proceed to exit on 2nd click
            ToastHelper.currentToast?.cancel()
            ToastHelper.currentToast = null

            super.onBackPressed()
        }
    }

    /**
     * The two EPG preferences are removed with a synchronous commit, and the login listener is
     * registered, before super.onCreate builds the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppPreferences.getInstance().prefsEditor
            .remove("pref_epg_mode_enabled").commit()
        AppPreferences.getInstance().prefsEditor
            .remove("pref_first_visible_channel_id").commit()

        val menuModel = ViewModelProvider(this).get(MenuViewModel::class.java)
        menuModel.menuItems.observe(this, CaseDispatchObserver(this, 0))

        // Sign up the incoming callbacks from login controller
        loginController.registerListener(loginListener)

        super.onCreate(savedInstanceState)
    }

    /**
     * Releases what onCreate, initAdapter and onStart set up. The filterConfig fields of
     * MoviesFragment and ShowsFragment are static, so they are cleared explicitly because they
     * outlive this activity.
     */
    override fun onDestroy() {
        EventHub.getInstance().debug("MainActivity", "onDestroy")

        sessionStarter?.run { stop() }

        tabAdapter?.run {
            fragmentCache.clear()
        }

        contentPager = null
        tabLayout = null
        MoviesFragment.filterConfig = null
        ShowsFragment.filterConfig = null

        // stop listening on activity's life-cycle
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)

        // stop listening on incoming login callbacks
        loginController.unregisterListener(loginListener)

        super.onDestroy()
    }

    /**
     * A goto_featured extra, whatever its value, jumps to the first tab; otherwise the intent is
     * handled as a deep link. setIntent runs last, so later getIntent calls, such as the session
     * check in onStart, see the new intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        var gotoFeatured = false
        if (intent != null) {
            // See if the original intent wanted to launch the Featured tab.
            val extras = intent.extras

            if (extras != null) {
                gotoFeatured = extras.containsKey("goto_featured")
            }
        }

        if (gotoFeatured) {
            contentPager!!.setCurrentItem(0)
            currentPage = 0
        } else {
            handleDeepLink2(intent)
        }

        setIntent(intent) // Update content intent with deep link parameters
    }

    override fun onPause() {
        super.onPause()

        pausedAt = System.currentTimeMillis()
        pauseMarker = PAUSE_MARKER
    }

    /**
     * Tracked content is cleared before super.onResume, and only for the five main tab screens.
     * exitPending is reset so a Back press made before the pause cannot complete an exit.
     */
    override fun onResume() {
        // clear current tracking content for the main tabs
        if ("com.symerex.client.connect.mobile.epg.LiveContainerFragment" == screenTitle ||
                "com.symerex.client.connect.mobile.tablet.FeaturedFragment" == screenTitle ||
                "com.symerex.client.connect.mobile.shows.ShowsFragment" == screenTitle ||
                "com.symerex.client.connect.mobile.movies.MoviesFragment" == screenTitle ||
                "com.symerex.client.connect.mobile.recordings.screens.ManageRecordingsContainerFragment" == screenTitle) {
            EventHub.getInstance().currentContent.updateContentData(null)
        }

        super.onResume()
        EventHub.getInstance().debug("MainActivity", "MainActivity: onResume(). {}", this.toString())

        exitPending = false
        // The Live container is refreshed only when the Live tab is current and
        // promptAutoDateTimeIfNeeded returns true. The fragment is found by the tab position of
        // path_live and may be missing from the cache.
        if ("com.symerex.client.connect.mobile.epg.LiveContainerFragment" == screenTitle && promptAutoDateTimeIfNeeded()) {
            // The Live tab is the container of the guide and the thumbnail list; it refreshes both.
            val liveFragment = tabAdapter!!.fragmentCache.getOrDefault(tabAdapter!!.getTabPosition(getString(R.string.path_live)), null) as LiveContainerFragment?
            liveFragment?.refreshContent()
        }
    }

    override fun onStart() {
        super.onStart()
        // From the docs:
        // > Called when the activity is becoming visible to the user.
        val currentTime = System.currentTimeMillis()
        // After at least PAUSE_TIMEOUT, every added cached tab gets onTabSelected. For example, a
        // six-minute pause gives 360000 ms, which is past the 300000 ms limit and triggers the
        // refresh, while a four-minute pause does not.
        if (pauseMarker == PAUSE_MARKER && currentTime - pausedAt >= PAUSE_TIMEOUT) {
            // notify added tab fragments about the resume action
            tabAdapter?.run {
                for (item in fragmentCache.values) {
                    if (item.isAdded) {
                        (item as BaseTabFragment).onTabSelected()
                    }
                }
            }
        }

        // The session object is created once and reused, and an existing session is stopped before
        // it is restarted.
        if (sessionStarter == null) {
            sessionStarter = RecordingSession(this,
                    (AppManager.appDependencies as ConnectComponentImpl).getProfileManager(),
                    (AppManager.appDependencies as ConnectComponentImpl).getLoginController())
        } else {
            sessionStarter!!.stop()
        }

        // start the session: listen for login changes and check the profile selection
        val session = sessionStarter!!
        session.stop()
        val sessionLoginController = session.loginController
        val sessionLoginListener = session.loginListener
        sessionLoginController.registerListener(sessionLoginListener)
        val sessionActivity = session.activity
        val startIntent = sessionActivity.intent
        // starting_for_new_session is read from the session activity's intent and removed below,
        // so the new-session path runs at most once per intent.
        val startingNewSession = startIntent != null && startIntent.extras != null &&
                startIntent.extras!!.getBoolean("starting_for_new_session", false)
        val profileManager = session.profileManager
        // On a normal start, any earlier disposable is disposed, and the session listens to the
        // network config's loadedSubject on the main thread through CallbackDispatcher. Otherwise
        // the profile selection is reset and the login listener is called directly with the
        // current login status.
        if (!startingNewSession && !profileManager.isProfileSelectionNeeded) {
            val disposable = session.disposable
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose()
            }
            session.disposable = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig().loadedSubject
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(CallbackDispatcher(session, 5))
        } else {
            profileManager.setProfileSelected(false)
            sessionActivity.intent?.removeExtra("starting_for_new_session")
            if (sessionLoginController.loginStatus == LoginStatus.LoggedIn) {
                sessionLoginListener.onLoggedIn()
            } else {
                sessionLoginListener.onLoggedOut()
            }
        }

        pausedAt = 0
    }

    /**
     * Forwards the navigation path to every cached tab fragment. It then rebinds only tabs whose
     * custom view has the dvr_tab id, and does nothing while the adapter, pager or tab layout is
     * null.
     */
    override fun refreshUI(path: String) {
        tabAdapter?.run {
            for (item in fragmentCache.values) {
                (item as BaseTabFragment).onNavigateTo(path)
            }

            val tabViewBinder = TabViewBinder(
                (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig(),
                (AppManager.appDependencies as ConnectComponentImpl).getProfileManager())
            tabAdapter?.let { adapter ->
                contentPager?.let { pager ->
                    tabLayout?.let { layout ->
                        for (i in 0 until layout.tabCount) {
                            val tab: TabLayout.Tab? = layout.getTabAt(i)
                            val customView: View? = tab?.customView
                            if (customView != null && R.id.dvr_tab == customView.id) {
                                val tabSpec = adapter.tabs[i] as TabConfig.TabSpec
                                tabViewBinder.bindTab(tabSpec, customView, layout)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Used by the onResume debug log to show the current page and fragment tag.
     */
    override fun toString(): String {
        return "Values=" + "[" +
                "mCurrentItem=" + currentPage +
                ", mCurrentFragmentTag=" + simpleTagName +
                "]"
    }

    override fun setupToolbar() {
        super.setupToolbar()
        (supportActionBar)?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }
    }

    companion object {

        val startIndex = 0

        /**
         * Written to pauseMarker in onPause and compared in onStart to confirm that a pause was
         * recorded.
         */
        private val PAUSE_MARKER = 39325
        private val PAUSE_TIMEOUT = 5 * 60 * 1000 // time since pause after which the tabs get refreshed, 5 mins
    }
}
