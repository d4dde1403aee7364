/*
 * Base for the mobile activities, tying the toolbar, options menu, settings drawer, deep-link
 * parsing, analytics screen logging, network-loss retries and queued dialogs to the activity
 * lifecycle. onCreate may finish at once when the app is started but not in the foreground;
 * otherwise it parses the launching intent and subscribes to dictionary changes. Each onResume
 * registers for network changes, may queue a EULA dialog and start the dialog state machine, and
 * subscribes to recording changes; onPause undoes all three. Subclasses must call setupToolbar for
 * getSupportActionBar to return a bar, and must set drawerToggle before enabling drawerEnabled.
 */
package com.symerex.client.connect.mobile

import com.adobe.mobile.Analytics
import android.app.ActionBar
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import com.symerex.client.connect.mobile.settings.LegalOptionActivity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CoreBaseActivity
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.DispatchAdapter
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.epg.ProgramKey
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.connect.core.util.TriggerListener
import com.symerex.client.connect.mobile.login.LoginActivity
import com.symerex.client.connect.mobile.menu.MenuLayout
import com.symerex.client.connect.mobile.util.TabsHelper
import com.symerex.client.connect.mobile.webview.WebViewActivity
import com.symerex.client.rest.data.SeriesData
import com.symerex.client.rest.data.VideoOnDemandData
import com.symerex.client.util.NetworkUtil
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import app.deeplink.DeepLinkUrls
import app.dialog.SimpleAlertDialog
import app.flags.FeatureOverrides
import misc.Dispatcher

/**
 * Parent activity class for the mobile application, handling shared behavior across all mobile
 * activities.
 */
abstract class BaseMobileActivity() : CoreBaseActivity(), NetworkManager.NetworkChangeListener {
    /**
     * Returns null here. logScreenView passes an override's result to the analytics current
     * content when it is one of the handled content types, ignores other types, and logs a debug
     * message when it is null.
     */
    open fun getContentInfo2(): Any? {
        return null
    }

    /**
     * Used for menu-key toggling only while drawerEnabled is true, and cleared in onDestroy.
     */
    var drawerLayout: DrawerLayout? = null
    @JvmField
    var menuLayout: MenuLayout? = null
    /**
     * Must be non-null whenever drawerEnabled is true, because onPostCreate and the home-button
     * path dereference it with !!.
     */
    var drawerToggle: SettingsDrawerToggle? = null
    /**
     * Filled from the preferredNetwork query parameter of a deep link; an intent without that
     * parameter leaves the earlier value in place.
     */
    @JvmField
    var preferredNetwork: String? = null
    @JvmField
    var pendingTarget: String? = null
    @JvmField
    var toolbar: Toolbar? = null
    /**
     * Recording-change subscription that exists only between onResume and onPause.
     */
    var subscription: rx.Subscription? = null
    /**
     * Reset from every intent that carries a data URI; it is true when the URI lacks the
     * isDeepLink parameter.
     */
    @JvmField
    var isDeepLink: Boolean = false
    /**
     * When false, the search item is hidden in onCreateOptionsMenu instead of being tinted.
     */
    @JvmField
    var searchEnabled: Boolean = false
    var drawerEnabled: Boolean = false
    var screenTitle: String = ""
    /**
     * Posted on mHandler after retryDelay when the device is offline, and removed again by
     * onNetworkConnected.
     */
    val retryRunnable = CacheClearTask()
    open fun getSearchIconColor(): Int {
        return R.color.search_icon_color
    }

    /**
     * Milliseconds before retryRunnable runs; with 0 it runs on the handler's next pass.
     */
    open val retryDelay: Int
        get() = 0

    /*
       The framework action bar is not used; see getSupportActionBar()
    */
    @Deprecated("Use getSupportActionBar()")
    final override fun getActionBar(): ActionBar? {
        // Always null, so callers must use the support action bar that setupToolbar installs.
        return null
    }

    /**
     * A class name in the activity_parent_class_extra extra overrides the manifest parent; if that
     * class cannot be loaded, the exception is swallowed and the manifest parent is used.
     */
    final override fun getParentActivityIntent(): Intent? {
        val intent = getIntent()
        if (intent != null && intent.getExtras() != null) {
            val extras = intent.getExtras()
            if (extras!!.containsKey("activity_parent_class_extra")) {
                try {
                    val klass = Class.forName(getIntent().getExtras()!!.getString("activity_parent_class_extra")!!)
                    return Intent(this, klass)
                } catch (ex: ClassNotFoundException) {
                    // no-op
                }
            }
        }
        return super.getParentActivityIntent()
    }


    /**
     * Hides the bar and returns null while no toolbar has been found, so callers before
     * setupToolbar, or in layouts without R.id.toolbar, get null.
     */
    final override fun getSupportActionBar(): androidx.appcompat.app.ActionBar? {
        val actionBar = super.getSupportActionBar()
        if (toolbar == null) {
            actionBar?.hide()
            return null
        }
        return actionBar
    }

    /**
     * An empty or null custom name falls back to getScreenName(); the state is sent to Analytics
     * only when a name exists, and content is attached first.
     */
    override fun logScreenView(customScreenName: String?) {
        var screenName = customScreenName
        if (StringUtils.isNullOrEmpty(screenName)) {
            screenName = getScreenName()
        }
        if (screenName != null) {
            val content = getContentInfo2()
            if (content != null) {
                if (content is VideoOnDemandData) {
                    EventHub.getInstance().currentContent.update(content, null)
                } else if (content is SeriesData) {
                    EventHub.getInstance().currentContent.update(null, content)
                } else if (content is EpgChannel) {
                    // A channel goes in the first argument slot, like on-demand video.
                    EventHub.getInstance().currentContent.update(content, null)
                } else if (content is ProgramKey) {
                    // For a program key only its program is passed, in the second slot used for
                    // series.
                    EventHub.getInstance().currentContent.update(null, content.program)
                } else if (content is ContentData) {
                    EventHub.getInstance().currentContent.updateContentData(content)
                }
            } else {
                EventHub.getInstance().debug(
                    TAG, "getContentInfo() was not implemented for class {}",
                    javaClass.simpleName
                )
            }
            Analytics.trackState(screenName, null)
        } else {
            EventHub.getInstance().debug(TAG, "getScreenName() was not implemented for class {}", javaClass.simpleName)
        }
    }

    /**
     * When the framework cannot navigate up, for example because the parent is not in this task,
     * the parent is started with CLEAR_TOP and SINGLE_TOP; the result is always reported as
     * handled.
     */
    override fun navigateUpTo(upIntent: Intent): Boolean {
        if (!super.navigateUpTo(upIntent)) {
            startActivity(upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        TabsHelper.applyOrientationLock(this)
        var instanceState: Bundle? = savedInstanceState
        val appManager = AppManager.lifecycle
        // Skips creation when the app is started but in the background, unless this is a
        // TriggerListener or the class is named LeakActivity.
        val skipCreate = !appManager.isInForeground() && appManager.isStarted() && this !is TriggerListener &&
            "LeakActivity" != javaClass.simpleName

        if (skipCreate) {
            // Dropping the saved state keeps super from restoring fragments and views into an
            // activity that is about to finish.
            instanceState = null
        }

        // super.onCreate must run even on the skip path, because the framework requires it before
        // finish().
        super.onCreate(instanceState)

        if (skipCreate) {
            // The skip path never parses the deep link or subscribes to the dictionary observable.
            finish()
        } else {
            handleDeepLink(getIntent())
            subscribeToDictionaryLanguageChangedObservable()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Clearing first keeps re-inflation from adding duplicate items when the menu is rebuilt.
        menu.clear()
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)

        val searchItem = menu.findItem(R.id.action_search)

        if (searchEnabled) {
            // Tint icon
            val drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(searchItem.icon!!)
            androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, resources.getColor(getSearchIconColor()))
            searchItem.icon = drawable
            // The search content description is set only on API level O and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val appDependencies = AppManager.appDependencies
                val stringProvider = (appDependencies as ConnectComponentImpl).networkConfig
                androidx.core.view.MenuItemCompat.setContentDescription(searchItem, stringProvider.getStringByKey("accessibility_search_menu"))
            }
        } else {
            searchItem.setVisible(false)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventHub.getInstance().debug(CoreBaseActivity.TAG, " onDestroy {} ", javaClass.simpleName)
        menuLayout?.dismissProgress()
        // Removing the drawer listener and nulling these references lets the views be released
        // with the destroyed activity.
        drawerLayout?.setDrawerListener(null)

        drawerLayout = null
        menuLayout = null
        drawerToggle = null
        unsubscribeToDictionaryLanguageChangedObservable()
    }

    /**
     * Catch the menu key press in mobile to open the Settings drawer and hide it accordingly
     */
    final override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The menu key toggles the start drawer, and the event is still passed to super either
        // way.
        if (drawerEnabled && drawerLayout != null) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (drawerLayout!!.isDrawerOpen(androidx.core.view.GravityCompat.START)) {
                    drawerLayout!!.closeDrawer(androidx.core.view.GravityCompat.START)
                } else {
                    drawerLayout!!.openDrawer(androidx.core.view.GravityCompat.START)
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    final override fun onNetworkConnected(state: NetworkUtil.NetworkState) {
        // Regaining a connection cancels any retry still pending.
        mHandler.removeCallbacks(retryRunnable)
    }

    final override fun onNetworkDisconnected() {
        // The connection is checked again so a retry is not scheduled while another network
        // remains connected.
        if (!NetworkUtil.isConnected(this)) {
            mHandler.postDelayed(retryRunnable, this.retryDelay.toLong())
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleDeepLink(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // With the drawer disabled, super handles every item; otherwise an item super consumed
        // returns false, home goes to drawerToggle, and search opens the search deep link with
        // CLEAR_TOP.
        if (!drawerEnabled) {
            return super.onOptionsItemSelected(item)
        }

        if (super.onOptionsItemSelected(item)) {
            return false
        }

        val id = item.itemId
        if (id == android.R.id.home) {
            if (drawerToggle!!.onOptionsItemSelected(item)) {
                return true
            }
        } else if (id == R.id.action_search) {
            val flags: IntArray = intArrayOf(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            androidx.appcompat.widget.j_2.openDeepLink(
                this@BaseMobileActivity, DeepLinkUrls.searchPath(), *flags)
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        val appManager = AppManager.appDependencies
        (appManager as ConnectComponentImpl).networkManager.removeNetworkChangeListener(this)
        // Clearing the pending ids and forcing showToIdle makes each resume rebuild the dialog
        // queue from scratch, so the EULA id is queued at most once per resume.
        val dialogSequencer = MobileAppManager.messageWarden
        dialogSequencer.pendingIds.clear()
        dialogSequencer.stateMachine.transition("showToIdle")
        if (subscription != null) {
            // Unsubscribing stops recording-change events while the activity is not in the
            // foreground.
            subscription!!.unsubscribe()
            subscription = null
        }
    }

    final override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (drawerEnabled) {
            // Syncing after restore makes the toggle icon match the restored drawer state.
            drawerToggle!!.syncState()
        }
    }

    final override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Always true, so the menu built in onCreateOptionsMenu is shown unchanged.
        return true
    }

    final override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        EventHub.getInstance().debug(CoreBaseActivity.TAG, "onRestoreInstanceState")
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        EventHub.getInstance().debug(CoreBaseActivity.TAG, " onResume {} ", javaClass.simpleName)
        val appManager = AppManager.appDependencies
        (appManager as ConnectComponentImpl).networkManager.addNetworkChangeListener(this)

        if (menuLayout != null) {
            // Profiles are reloaded on each resume so the drawer menu reflects changes made on
            // other screens.
            menuLayout!!.loadProfiles()
            menuLayout!!.refreshActiveProfile()
            menuLayout!!.buildMenuItems()
        }
        val dialogSequencer = MobileAppManager.messageWarden
        // Shell, login, upgrade, EULA, web-view and legal screens never show queued dialogs.
        val isStatic =
            (this is MainShellActivity || this is LoginActivity || this is ForceUpgradeActivity
                || this is EulaActivity || this is WebViewActivity || this is LegalOptionActivity)

        if (isStatic == false) {
            val hasEula = FeatureFlags.enableEulaCheck
            val messageQueue = dialogSequencer.pendingIds
            if (hasEula && !AppPreferences.getInstance().preferences.getBoolean("EULA_ACCEPTED", false)) {
                // Id 0 is queued when the EULA check is enabled and EULA_ACCEPTED is not yet true.
                messageQueue.offer(0)
            }
            // A state of show whose owner dialog is missing or no longer showing is reset to idle
            // so idleToShow can run again below.
            val isShowing = dialogSequencer.stateMachine.currentState.name.equals(
                "show",
                ignoreCase = true
            )
            if (isShowing) {
                val owner = dialogSequencer.owner
                if (owner == null || !owner.showing) {
                    dialogSequencer.stateMachine.transition("showToIdle")
                }
            }
            val hasPending = !messageQueue.isEmpty()
            if (hasPending) {
                dialogSequencer.stateMachine.setActivity(this)
                // This activity becomes the dialog host before the transition, and only when at
                // least one id is queued.
                dialogSequencer.stateMachine.transition("idleToShow")
            }
        }


        if (subscription != null) {
            // Any earlier subscription is dropped first so recording events are not delivered
            // twice.
            subscription!!.unsubscribe()
            subscription = null
        }

        // Converts the RxJava 3 recording stream to an RxJava 1 observable with buffered
        // backpressure and delivers it on the main thread to a DispatchAdapter bound to this
        // activity.
        subscription = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(RecordingManager.recordingChanges, io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
            DispatchAdapter(this, 4)
        )
        // A retry is scheduled on resume only when the device is both offline and not connected.
        if ((!NetworkUtil.isOnline(this)) && !NetworkUtil.isConnected(this)) {
            mHandler.postDelayed(retryRunnable, this.retryDelay.toLong())
        }
    }

    fun handleDeepLink(intent: Intent?) {
        val uri = intent?.data
        if (uri != null) {
            // The default of true means a URI such as one ending in ?x=1 counts as a deep link;
            // only an explicit false value such as ?isDeepLink=false clears it.
            val isDeepLinkValue = uri.getBooleanQueryParameter("isDeepLink", true)
            EventHub.getInstance().debug(CoreBaseActivity.TAG, " received deeplink {} ", uri.toString())
            isDeepLink = isDeepLinkValue
            val paramNames = uri.getQueryParameterNames()
            // Checking the parameter names first keeps an earlier preferredNetwork when the new
            // URI lacks one.
            if (paramNames.contains("preferredNetwork")) {
                val network = uri.getQueryParameter("preferredNetwork")
                preferredNetwork = network
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val appManager = AppManager.appDependencies
        val locationProvider = (appManager as ConnectComponentImpl).locationProvider
        // Rechecks the location-detection override every time the activity becomes visible.
        FeatureOverrides.LocationConfig.checkLocationDetectionOverride()
    }

    open fun setupToolbar() {
        toolbar = findViewById<Toolbar?>(R.id.toolbar)
        if (toolbar != null) {
            toolbar!!.setLogoDescription(R.string.logo_description)
            // The toolbar becomes the support action bar, so getSupportActionBar returns it from
            // now on.
            setSupportActionBar(toolbar)
            val ab = supportActionBar ?: return
            ab.setDisplayHomeAsUpEnabled(false)
            ab.setDisplayShowTitleEnabled(true)
            try {
                val activityInfo = getPackageManager()!!.getActivityInfo(getComponentName(), 0)
                if (activityInfo != null) {
                    // A labelRes of 0 means the manifest gives no label resource, so the default
                    // title stays.
                    if (activityInfo.labelRes != 0) {
                        val appManager = AppManager.appDependencies
                        val configurationProvider = (appManager as ConnectComponentImpl).networkConfig
                        // The label resource id is resolved through the network configuration
                        // rather than plain resources.
                        ab.setTitle(configurationProvider.getResolvedString(activityInfo.labelRes))
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                EventHub.getInstance().error(CoreBaseActivity.TAG, " failed to set title, message {}", e.message)
            }
        }
    }

    override fun onStop() {
        super.onStop()
    }

    fun promptAutoDateTimeIfNeeded(): Boolean {
        // Returns true only when the dialog is shown. For example, with the preference true and
        // AUTO_TIME 0, the dialog is built and true is returned; with the preference false, the
        // setting is never read and false is returned.
        val shouldPrompt = AppPreferences.getInstance().preferences
            .getBoolean("show_auto_date_time_dialog", true)
        var isEnabled = false
        if (shouldPrompt) {
            var autoTime = 0
            autoTime = Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0)
            // Only a stored value of 1 counts as automatic time being enabled; 0 or any other
            // value prompts the dialog.
            isEnabled = autoTime == 1
            if (!isEnabled) {
                val builder = SimpleAlertDialog.SimpleAlertBuilder()
                builder.titleId = R.string.device_error_title
                builder.messageId = R.string.auto_date_time_off
                // The dialog cannot be cancelled, so it closes only through its positive button.
                builder.disableCancel()
                builder.positiveButtonTextId = R.string.close
                builder.showListener = Dispatcher(10)
                builder.customView = layoutInflater.inflate(R.layout.dialog_with_checkbox, null)
                builder.showIn(this)
            }
            return !isEnabled
        }
        return false
    }

    companion object {
        @JvmField
        val defaultFlags: Int = 0
    }
}
