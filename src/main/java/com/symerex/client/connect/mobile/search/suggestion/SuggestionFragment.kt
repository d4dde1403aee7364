/*
 * Shows a list of keyword suggestions: the saved recent searches when the keyword is empty, and
 * otherwise results from the search service for that keyword. onActivityCreated binds the list and
 * the clear-history button, builds a SearchRequest and a SuggestionProvider that holds it together
 * with the search history, then loads the first batch. loadSuggestions runs each lookup off the
 * main thread and hands the result to a SuggestionSubscriber. updateSuggestions rewrites the
 * shared data list behind the ArrayAdapter and shows the clear button only for recent searches.
 * Taps on a row go to the host through OnSuggestionSelectedListener, and any running lookup is
 * disposed on detach.
 */
package com.symerex.client.connect.mobile.search.suggestion

import analytics.AnalyticsTracker
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.search.suggestion.SuggestionProvider
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.mobile.BaseMobileActivity
import com.symerex.client.connect.mobile.BaseTabFragment
import com.symerex.client.connect.mobile.search.SearchActivity
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import app.search2.SearchHistoryRepository
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import app.search.SuggestionSubscriber

class SuggestionFragment : BaseTabFragment(), AdapterView.OnItemClickListener, View.OnClickListener {

    private lateinit var clearHistoryBtn: Button
    private lateinit var data: ArrayList<String>
    private lateinit var arrayAdapter: ArrayAdapter<String>
    private var suggestionProvider: SuggestionProvider? = null
    /**
     * Keyword taken from the fragment arguments; it is reused when a DMA_UPDATE navigation reloads
     * the suggestions.
     */
    private var keyword = ""

    private var suggestionSubscriber: SuggestionSubscriber? = null
    private var listener: OnSuggestionSelectedListener? = null

    override fun getPageName(): String {
        return "Search/Keyword"
    }

    /**
     * Reloads suggestions for the stored keyword when this action arrives.
     */
    override fun onNavigateTo(action: String) {
        if (action === "com.symerex.mobiconnect.DMA_UPDATE") {
            loadSuggestions(keyword)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_suggestion, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val activity: BaseMobileActivity? = getActivity() as? BaseMobileActivity

        val view = view
        // Setup runs only when both the view and a BaseMobileActivity host exist. Otherwise
        // suggestionProvider stays null, so later loads and clear-history clicks do nothing.
        if (view != null && activity != null) {

            if (arguments != null) {
                keyword = requireArguments().getString("com.symerex.client.connect.core.SELECTED_KEYWORD", "")
            }

            val suggestionList: ListView = view.findViewById(R.id.suggestion_list)!!
            clearHistoryBtn = view.findViewById(R.id.search_clear_history)!!
            clearHistoryBtn.text = (AppManager.appDependencies as ConnectComponentImpl).networkConfig.getResolvedString(R.string.search_clear_history)

            // Prepare data array adapter for list view
            data = ArrayList<String>()
            // data is the adapter's backing list, so updateSuggestions changes it in place and
            // then notifies the adapter.
            arrayAdapter = ArrayAdapter(requireActivity(), R.layout.search_suggestions_list, android.R.id.text1, data)

            suggestionList.adapter = arrayAdapter

            // Prepare listener for click event
            clearHistoryBtn.setOnClickListener(this)
            suggestionList.onItemClickListener = this


            // Build search request
            val searchRequest = SearchRequest()
            searchRequest.addRefType(SearchRequest.RefType.PROGRAM)
            searchRequest.addRefType(SearchRequest.RefType.SERIES)
            searchRequest.addRefType(SearchRequest.RefType.VOD)
            // The request asks for program, series and VOD references in range 0 to 10. The same
            // request object is kept in the provider, and only its q parameter changes for each
            // keyword.
            searchRequest.setRange(0, 10)
            AnalyticsTracker.applyDefaults(searchRequest)

            // Get auto complete result
            val profileManager = (AppManager.appDependencies as ConnectComponentImpl).profileManager
            val appPreferences = AppPreferences.getInstance()
            val searchHistory = SearchHistoryRepository(profileManager, appPreferences, null)
            suggestionProvider = SuggestionProvider(searchRequest, searchHistory)

            // Retrieve suggestions
            loadSuggestions(keyword)
        }
        (getActivity() as? SearchActivity)?.logScreenView()
    }

    fun loadSuggestions(keyword: String) {
        // Any lookup still running is disposed first, so only the newest keyword's subscriber
        // stays live and an older result is not delivered over newer suggestions.
        suggestionSubscriber?.dispose()
        suggestionSubscriber = null

        suggestionProvider?.run {
            val stream: Single<List<String>>
            // For an empty keyword, recent searches are read synchronously and wrapped. Otherwise
            // the keyword is set as q, and the service result is mapped through
            // AnalyticsTracker.searchMapper; singleOrError fails the stream if it yields no value
            // or more than one.
            if (StringUtils.isEmpty(keyword)) {
                stream = Single.just(searchHistory.getRecentSearches())
            } else {
                request.setParam("q", keyword, false)
                stream =
                    service.search(request)
                        .flatMap(AnalyticsTracker.searchMapper)
                        .singleOrError()
            }

            // Passed to the subscriber together with the fragment; the same RECENT/SUGGESTION
            // split decides whether updateSuggestions shows the clear-history button.
            val type: SuggestionProvider.Type = if (StringUtils.isEmpty(keyword)) {
                SuggestionProvider.Type.RECENT
            } else {
                SuggestionProvider.Type.SUGGESTION
            }

            // The lookup runs on the io scheduler, and results are delivered on the main thread,
            // where the list views can be updated.
            val subscriber: Single<List<String>> = stream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            suggestionSubscriber = SuggestionSubscriber(this@SuggestionFragment, type).also {
                subscriber.subscribe(it)
            }
        }
    }

    fun updateSuggestions(result: List<String>?, type: SuggestionProvider.Type) {

        // Null or empty results clear the list and hide the clear button, whatever the type.
        if (StringUtils.isEmpty(result)) {
            data.clear()
            arrayAdapter.notifyDataSetChanged()
            clearHistoryBtn.visibility = View.GONE
            return
        }

        // Add suggestions to data array
        data.clear()
        data.addAll(result!!)
        arrayAdapter.notifyDataSetChanged()

        // Example: ["news", "sports"] as RECENT shows two rows and the clear button; the same list
        // as SUGGESTION shows the two rows without it.
        when (type) {
            SuggestionProvider.Type.RECENT -> clearHistoryBtn.visibility = View.VISIBLE
            SuggestionProvider.Type.SUGGESTION -> clearHistoryBtn.visibility = View.GONE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the host does not implement the interface, in which case row taps are ignored.
        listener = context as? OnSuggestionSelectedListener
    }

    override fun onDetach() {
        // Disposed before super.onDetach, so no result is delivered to a detached fragment.
        suggestionSubscriber?.dispose()
        suggestionSubscriber = null
        super.onDetach()
    }

    override fun onItemClick(parentView: AdapterView<*>?, childView: View, position: Int, id: Long) {
        // Listener
        val suggestion = data.get(position)
        listener?.onSuggestionSelected(suggestion)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.search_clear_history -> {
                suggestionProvider?.run {
                    // Clears the stored history, then empties the visible list and hides the
                    // button through the null path of updateSuggestions; with no provider the
                    // click does nothing.
                    searchHistory.clearRecentSearches()
                    updateSuggestions(null, SuggestionProvider.Type.RECENT)
                }
            }
        }
    }

    /**
     * Implemented by the host context; receives the text of the tapped suggestion.
     */
    interface OnSuggestionSelectedListener {
        fun onSuggestionSelected(selectedKeyword: String?)
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
