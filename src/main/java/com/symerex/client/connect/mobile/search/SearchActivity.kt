/*
 * Runs a search screen. Text typed into the toolbar SearchView passes through a debounced Rx
 * stream that refreshes a suggestion fragment, and a submitted or selected keyword swaps the same
 * container to a results fragment. onCreateOptionsMenu builds searchView and first calls
 * observeSearchViewEvents. Both lateinit fields must be set before onSuggestionSelected runs.
 * pendingQuery is shared with SearchQueryListener so that typed text can be put back when the menu
 * is rebuilt. The two fragments are told apart only by their tags, which getScreenName also relies
 * on.
 */
package com.symerex.client.connect.mobile.search

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.widget.j_2
import app.connect.component.ConnectComponentImpl
import app.deeplink.DeepLinkUrls
import app.dialog.ErrorAlertDialog
import app.ui.ViewFinder
import app.localization.LocalizedStrings
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.mobile.BaseMobileActivity
import com.symerex.client.connect.mobile.search.result.SearchResultFragment
import com.symerex.client.connect.mobile.search.suggestion.SuggestionFragment
import rx.Observable
import rx.schedulers.Schedulers
import rx.Subscriber
import rx.Subscription
import rx.plugins.RxJavaHooks
import java.util.concurrent.TimeUnit

class SearchActivity : BaseMobileActivity(), SuggestionFragment.OnSuggestionSelectedListener {

    val stringProvider: LocalizedStrings = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()

    lateinit var searchView: SearchView
    lateinit var textChangeSubscription: Subscription

    /**
     * Holds the latest query text. SearchQueryListener writes it on every change and
     * onSuggestionSelected writes it on selection. onCreateOptionsMenu copies it into the
     * SearchView and then resets it to empty.
     */
    var pendingQuery = ""

    override fun refreshUI(action: String) {

    }

    override fun setupToolbar() {
        super.setupToolbar()

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(false)
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeActionContentDescription(stringProvider.getResolvedString(R.string.accessibility_back_button))
        }
    }

    override fun getOnErrorListener(): ErrorAlertDialog.ErrorCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search)
        setupToolbar()

        // This runs only on a fresh start. After recreation the fragment manager restores the
        // fragment that was showing, and adding one here would replace it with an empty suggestion
        // list.
        if (savedInstanceState == null) {
            showSuggestions("")
        }
    }

    /**
     * Replaces whatever is in suggestion_container with a new SuggestionFragment tagged
     * "suggestion_fragment", passing the keyword as an argument. Nothing is added to the back
     * stack.
     */
    fun showSuggestions(keyword: String) {
        var selectedKeyword = keyword

        val bundle = Bundle()
        bundle.putString("com.symerex.client.connect.core.SELECTED_KEYWORD", selectedKeyword)

        val fragment = SuggestionFragment()
        fragment.arguments = bundle

        supportFragmentManager.beginTransaction()
                .replace(R.id.suggestion_container, fragment, "suggestion_fragment")
                .commit()
    }

    override fun onSuggestionSelected(selectedKeyword: String?) {
        // Unsubscribing first makes the current SearchQueryListener ignore the change fired by
        // setQuery below. Without it, the programmatic text would be debounced back into a
        // suggestion reload that replaces the results.
        textChangeSubscription.unsubscribe()

        // A null keyword leaves the search text unchanged but still opens results with a null
        // argument.
        if(selectedKeyword != null) {
            pendingQuery = selectedKeyword
            searchView.setQuery(selectedKeyword, false)
        }
        ClientUtils.hideKeyboard(currentFocus)

        val bundle = Bundle()
        bundle.putString("com.symerex.client.connect.core.SELECTED_KEYWORD", selectedKeyword)

        val fragment = SearchResultFragment()
        fragment.arguments = bundle

        supportFragmentManager.beginTransaction()
                .replace(R.id.suggestion_container, fragment, "search_result_fragment")
                .commit()

        // Subscribing again attaches a fresh listener. Text typed while results are shown finds no
        // "suggestion_fragment" tag, so it calls showSuggestions and brings suggestions back.
        observeSearchViewEvents()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.clear()
        menuInflater.inflate(R.menu.menu_search, menu)

        val searchItem = menu.findItem(R.id.action_search)
        searchView = searchItem.actionView as SearchView

        searchView.isIconifiedByDefault = false
        searchView.queryHint = stringProvider.getResolvedString(R.string.searchbar_default_copy_for_mobile)

        //Set the max width
        val display = (AppManager.appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point()
        display.getSize(size)
        // Caps the field at the display width in pixels, so on a 1080-pixel-wide screen it may
        // span all 1080 px.
        searchView.maxWidth = size.x

        val searchViewFinder = ViewFinder(searchView)

        //Remove the underline
        val searchPlate = searchViewFinder.findViewByName<View>("search_plate")
        searchPlate?.setBackgroundResource(R.drawable.searchview_light_grey)

        //Remove the blue line cursor
        val searchEditText = searchViewFinder.findViewByName<AutoCompleteTextView>("search_src_text")
        if (null != searchEditText) {
            try {
                val mCursorDrawableRes = TextView::class.java
                        .getDeclaredField("mCursorDrawableRes")
                mCursorDrawableRes.isAccessible = true
                mCursorDrawableRes.set(searchEditText, 0)
            } catch (e: Throwable) {
            }

        }

        val iconMagIcon = findViewByName<ImageView>("android:id/search_mag_icon")
        if (iconMagIcon != null) {
            iconMagIcon.visibility = View.GONE
            val params = iconMagIcon.layoutParams
            params.width = 0
            iconMagIcon.layoutParams = params
        }

        val editFrame = findViewByName<View>("android:id/search_edit_frame")
        if (editFrame != null) {
            val panel = editFrame.layoutParams as LinearLayout.LayoutParams
            panel.leftMargin = 0
            editFrame.layoutParams = panel
        }

        val editText = findViewByName<View>("android:id/search_src_text")
        if (editText != null) {
            editText.setPadding(0, 0, editText.paddingRight, 0)
        }

        val closeButton = findViewByName<View>("android:id/search_close_btn")
        if (closeButton != null) {
            closeButton.contentDescription = stringProvider.getResolvedString(R.string.accessibility_clear_text)
        }

        // On the first menu creation no query listener is attached yet, so restoring the text here
        // emits nothing. Clearing pendingQuery afterwards stops the same text from being restored
        // twice.
        searchView.setQuery(pendingQuery, false)
        pendingQuery = ""
        searchView.requestFocus()
        observeSearchViewEvents()

        return true
    }

    /**
     * Each subscription sets a new SearchQueryListener on the view. A SearchView holds only one
     * query listener, so only the latest subscriber receives text.
     */
    inner class SearchViewOnSubscribe(val searchView: SearchView) : Observable.OnSubscribe<CharSequence> {

        override fun call(subscriber: Subscriber<in CharSequence>) {
            val queryListener = SearchQueryListener(subscriber, this@SearchActivity)
            searchView.setOnQueryTextListener(queryListener)
        }
    }

    /**
     * Builds the text stream and stores its subscription so that onSuggestionSelected and
     * onDestroy can cancel it. Typing "a", "ab" and "abc" 100 ms apart yields a single "abc" 400
     * ms after the last key. The keyword is then handled on the main thread, where fragment
     * transactions run.
     */
    fun observeSearchViewEvents() {
        val searchViewOnSubscribe: Observable.OnSubscribe<CharSequence> = SearchViewOnSubscribe(searchView)
        // Pass the source through the registered transform, when one is set
        val createHook = RxJavaHooks.getOnObservableCreate()
        @Suppress("UNCHECKED_CAST")
        val source = if (createHook != null) createHook.call(searchViewOnSubscribe) as Observable.OnSubscribe<CharSequence> else searchViewOnSubscribe
        // Query text events go through a 400 ms timed operator on the computation scheduler
        textChangeSubscription = Observable.unsafeCreate(source).debounce(400L, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe { o ->
                    val keyword = o as CharSequence

                    val suggestionFragment = supportFragmentManager.findFragmentByTag("suggestion_fragment")
                    // If suggestions are already shown, they reload in place. Otherwise the
                    // results fragment is replaced by a new suggestion list for the keyword.
                    if (suggestionFragment != null) {
                        (suggestionFragment as? SuggestionFragment)?.loadSuggestions(keyword.toString())
                    } else {
                        showSuggestions(keyword.toString())
                    }

                }
    }


    /**
     * Looks up a view inside searchView by full resource name. With null type and package,
     * getIdentifier needs the complete "android:id/name" form. It returns null when the name is
     * unknown (id 0) or when the view is not under searchView.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewByName(viewName: String): T? {
        val id = resources.getIdentifier(viewName, null, null)
        return if (id != 0) {
            val v = searchView.findViewById<View>(id)
            if (v != null) v as T else null
        } else {
            null
        }
    }

    override fun onBackPressed() {

        if(fragmentManager.getBackStackEntryCount() != 0 ) {
            fragmentManager.popBackStack()
        } else {

            // When opened from a deep link, the activity passes a URL built from the base URL, the
            // featured path and isDeepLink=false to j_2.openDeepLink before closing.
            if (isDeepLink) {
                j_2.openDeepLink(this, DeepLinkUrls.baseUrl() + DeepLinkUrls.appContext.getString(R.string.path_featured) + "?isDeepLink=false")
            }

            super.onBackPressed()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // textChangeSubscription is assigned only once the menu was created.
        if (::textChangeSubscription.isInitialized) {
            textChangeSubscription.unsubscribe()
        }
    }

    /**
     * Names the screen after whichever tagged fragment is currently added. Suggestions are checked
     * first, and "SearchActivity" is returned when neither is attached.
     */
    override fun getScreenName(): String {
        val suggestionFragment = supportFragmentManager.findFragmentByTag("suggestion_fragment")
        var suggestion: SuggestionFragment? = null
        if (suggestionFragment is SuggestionFragment) {
            suggestion = suggestionFragment as? SuggestionFragment
        }

        val resultFragment = supportFragmentManager.findFragmentByTag("search_result_fragment")
        var result: SearchResultFragment? = null
        if (resultFragment is SearchResultFragment) {
            result = resultFragment as? SearchResultFragment
        }

        if (suggestion != null && suggestion!!.isAdded()) {
            return "Search/Keyword"
        } else if (result != null && result!!.isAdded()) {
            return "Search/Results"
        }

        return "SearchActivity"
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow follows the same path as the back key, including the deep-link
            // handling.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * A new intent delivered to this existing activity resets the container to an empty-keyword
     * suggestion list. The text in the search field is left as it is.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        showSuggestions("");
    }

    companion object {
        @JvmField
        val defaultIndex = 0
    }
}
