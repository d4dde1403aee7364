/*
 * Turns screen settings held in ClientConfig into filter rows for PCD screens. dynamicFilters maps
 * each entity name to an entity config, getScreenConfig reads one screen's settings, and
 * loadFilters sends each configured filter to the loader for its type. Every loader first requires
 * isFilterEnabled and isValidFilter to pass. It then builds options from a config list, from a
 * parent entry's child list or from a guide API call, puts a select-all option first when asked,
 * and marks the option that matches the current selection. parseParams turns query-style source
 * parameters into values by resolving selected filters, the lineup and placeholders.
 */
package com.symerex.client.connect.core.pcd

import hu.akarnokd.rxjava3.interop.RxJavaInterop
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.PlaceholderResolver
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.data.ImageData
import app.connect.component.ConnectComponentImpl
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import app.localization.LocalizedStrings

/**
 * Loads PCD screen configurations and their filter data from the client configuration.
 */
class PCDFilterLoader(
        val clientConfig: ClientConfig,
        val dictionary: LocalizedStrings,
        val guideAPI: GuideAPI
) {
    /**
     * Parsed lazily on first access, from each entry's string form. A null parse result fails the
     * non-null assertion, so one bad entry makes this first access throw rather than skipping that
     * entry.
     */
    val dynamicFilters: Map<String, PCDFilterEntityConfig> by lazy {
        val jsonObj = clientConfig.getJsonObject("dynamic_filters")
        val configMap = mutableMapOf<String, PCDFilterEntityConfig>()
        jsonObj.keys().forEach { key ->
            val config = Gson().fromJson(jsonObj.optString(key), PCDFilterEntityConfig::class.java)
            configMap[key!!] = config!!
        }
        configMap
    }

    /**
     * reads screen config json and loads as pojo
     * With invalid/null json values, returns null pojo
     *
     * @param screenName : screen name used as key into the screen configuration
     * @return PCDScreenConfig pojo if reads properly OR null with invalid json
     */
    fun getScreenConfig(screenName: String): PCDScreenConfig? {
        try {
            val pcdScreenConfig = clientConfig.getJsonObject("pcd_screen_configuration")
            // Only the text before the first colon is used as the key, so "movies:action" reads
            // the "movies" entry. Only JsonSyntaxException is caught, and other failures still
            // propagate.
            val jsonKeyScreenName = screenName.split(":").first()
            return Gson().fromJson(pcdScreenConfig.optString(jsonKeyScreenName), PCDScreenConfig::class.java)
        } catch (e: JsonSyntaxException) {
            EventHub.getInstance().debug("PCDFilterLoader", "Exception while reading config for screenConfig $screenName ${e.message}")
            return null
        }
    }

    /**
     * The filter rows of the screen's config in config order, each loaded by its filter type; a
     * filter that does not load is left out.
     */
    fun loadFilters(screenName: String, selectedFilter: Map<String, String>): io.reactivex.rxjava3.core.Observable<PCDCarouselData> =
        io.reactivex.rxjava3.core.Observable.fromCallable {
            // Runs when the stream is subscribed. A missing screen config or filter list yields no
            // rows, and unknown filter types or loaders returning null are left out.
            // flatMapIterable then emits the rows one by one in config order. An exception from a
            // loader, such as a failed API call, errors the whole stream.
            getScreenConfig(screenName)?.filters.orEmpty().mapNotNull { filter ->
                when (filter.filterType) {
                    "staticFilter" -> loadDictionaryFilter(filter, selectedFilter)
                    "dynamicFilter" -> loadApiFilter(filter, selectedFilter)
                    "2DStaticFilter" -> loadStaticFilter(filter, selectedFilter)
                    else -> null
                }
            }
        }.flatMapIterable { it }

    /**
     * A filter counts as enabled only when its type is one of the three known types, its source
     * passes that type's check, its filterId is non-empty and dynamicFilters has an entry for its
     * filterEntity.
     */
    fun isFilterEnabled(filter: PCDScreenConfig.PCDFilter): Boolean {
        val isSourceEnabled = when {
            filter.filterType == "staticFilter" -> {
                val parsedSource = ClientUtils.parseConfigValue(filter.source)
                parsedSource?.isNotEmpty() == true && clientConfig.hasKey(parsedSource)
            }
            filter.filterType == "dynamicFilter" -> {
                // Every "api:" is removed and the text before the next colon is the API key, e.g.
                // "api:fetchPersons_v5:filter.x=1" gives "fetchPersons_v5".
                val jsonSource = filter.source.replace("api:", "").split(":")[0]
                PCDConstants.SUPPORTED_API_FILTERS.contains(jsonSource)
            }
            filter.filterType == "2DStaticFilter" -> {
                // Example: "config:rating?genre=Rel" becomes "rating", which must be a key in the
                // client config.
                val jsonSource = filter.source.replace("config:", "").split(":")[0].split("?")[0]
                jsonSource.isNotEmpty() && clientConfig.hasKey(jsonSource)
            }
            else -> false
        }
        return isSourceEnabled && !filter.filterId.isNullOrEmpty() && dynamicFilters[filter.filterEntity] != null
    }

    /**
     * Handles "2DStaticFilter" filters. It picks one parent entry from a config list of maps and
     * builds the row's options from that entry's "child_filter" list.
     */
    fun loadStaticFilter(filter: PCDScreenConfig.PCDFilter, selectedFilter: Map<String, String>): PCDCarouselData? {
        if (!isFilterEnabled(filter) || !isValidFilter(dynamicFilters[filter.filterEntity])) return null

        val parsedSourceKey = ClientUtils.parseConfigValue(filter.source)
        val config = dynamicFilters[filter.filterEntity]!!
        // Source key for filter can have params like 'rating?genre=Rel&rating=US'
        val sourceParams = parsedSourceKey?.split("?")?.getOrNull(1) ?: ""
        // Pure key from the source
        val rootFilterKey = parsedSourceKey?.split("?")?.get(0) ?: ""
        // Example: the source key "rating?genre=Rel&rating=US" gives sourceParams
        // "genre=Rel&rating=US" and params {genre=Rel, rating=US}. parseParams keeps the whole
        // string because it contains no "?".
        val params = parseParams(sourceParams, selectedFilter)
        if (rootFilterKey.isEmpty()) {
            return null
        }
        // get all available filters
        val filterList = mutableListOf<PCDFilterData>()
        if (rootFilterKey.isNotEmpty() && clientConfig.hasKey(rootFilterKey)) {
            val filtersList = clientConfig.getRaw(rootFilterKey) as ArrayList<Map<String, String>>
            try {
                // With params, each param contributes the first entry whose value under that key
                // matches, and the first of those wins. params is a HashMap, so keys are tried in
                // its iteration order, not in the order they appear in the source string.
                val filtersData = if (params.isEmpty()) {
                    // Without params the option with an empty genre is used
                    filtersList.firstOrNull { it["genre"] == "" }
                } else {
                    val allSelectedFilters = mutableListOf<Map<String, String>>()
                    params.forEach { (key, value) ->
                        filtersList.firstOrNull { it[key] == value }?.let { allSelectedFilters.add(it) }
                    }
                    // taking top filter
                    allSelectedFilters.firstOrNull()
                }
                if (filtersData != null) {
                    // A parent entry without a list under "child_filter" yields no options.
                    val childFilterList = filtersData["child_filter"] as? ArrayList<Map<String, String>>
                    // Actual filters which will be loaded
                    (childFilterList ?: emptyList<Map<String, String>>()).forEach { filterData ->
                        if (filterData["dictionary_key"]?.isNotEmpty() == true && filterData["search_value"]?.isNotEmpty() == true) {
                            // Only children with a non-empty dictionary_key and a non-empty
                            // search_value become options. The display name comes from the
                            // dictionary, and the image id comes from thumbnail_id as a png named
                            // "logo".
                            val filterData = PCDFilterData(
                                    filterKey = config.pcdSearchParam,
                                    filterValue = filterData["search_value"]!!,
                                    displayName = dictionary.getStringByKey(filterData["dictionary_key"]!!),
                                    images = listOf(ImageData().apply { id = filterData["thumbnail_id"]; formats = listOf("png"); name = "logo" })
                            )
                            filterList.add(filterData)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure while choosing the parent or its children is logged, and the row is
                // still returned with the options collected so far.
                EventHub.getInstance().error("PCDFilterLoader", "Failed to load load2DStaticFilterData ${e.printStackTrace()}")
            }
        }
        // The select-all option goes first, and only when there is at least one real option.
        if (filter.showSelectAll && filterList.isNotEmpty()) {
            filterList.add(0, selectAllOption(filter.selectAllLabelKey))
        }
        // Unlike the API loader, this returns a row even when it has no options.
        val data = PCDCarouselData(
                contentType = PCDConstants.PCDContentType.FILTER,
                id = filter.filterId,
                template = config.template,
                filterDataList = filterList,
                removeOtherFilter = filter.removeOtherFilters,
        )
        data.markSelected(selectedFilter)
        return data
    }

    /**
     * Handles "dynamicFilter" filters by calling the guide API named in the source. The call runs
     * synchronously on the calling thread.
     */
    fun loadApiFilter(filter: PCDScreenConfig.PCDFilter, selectedFilter: Map<String, String>): PCDCarouselData? {
        if (!isFilterEnabled(filter) || !isValidFilter(dynamicFilters[filter.filterEntity])) return null

        // Source can have api:method_key:params. For Ex : api:fetchPersons_v5:filter.person_category=Cast&filter.with_programs=true
        var source = filter.source
        val apiIndex: Int = source.indexOf("api:")
        if (apiIndex >= 0) {
            // Only the first "api:" is cut out here; the result is also stored as the row's path.
            source = source.substring(0, apiIndex) + source.substring(apiIndex + "api:".length)
        }

        val api = dynamicFilters[filter.filterEntity]!!
        // Example: "api:fetchPersons_v5:filter.person_category=Cast&filter.with_programs=true"
        // gives apiKey "fetchPersons_v5" and paramString
        // "filter.person_category=Cast&filter.with_programs=true". A source with no colon gives an
        // empty key and therefore an empty list.
        val apiSource = source.split(":")
        val apiKey = if (apiSource.size > 1) apiSource[0] else ""
        val paramString = if (apiSource.size > 1) apiSource[1] else ""
        val params = parseParams(paramString, selectedFilter)
        val data: Single<List<PCDFilterData>>? = when (apiKey) {
            "fetchPersons_v5" -> {
                // The person request is subscribed on the IO scheduler. Each person becomes one
                // option whose value is personId, shown by personName with its logo image, under
                // the entity's search parameter.
                RxJavaInterop.toV3Single(guideAPI.getPersons(params))
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(Schedulers.io())
                        ?.map { it.personsList.map { personData ->
                            PCDFilterData(
                                    filterKey = api.pcdSearchParam,
                                    filterValue = personData.personId,
                                    displayName = personData.personName,
                                    images = listOf(ImageData().apply { id = personData.logo_image })
                            )
                        } }
            }
            else -> Single.just(listOf())
        }
        // blockingGet waits for the request to finish and rethrows its error, so a failed request
        // throws out of this method instead of giving an empty list.
        val filterList = data?.blockingGet()?.toMutableList() ?: ArrayList()

        // Add all option if filterDataList is not empty
        if (filter.showSelectAll && filterList.isNotEmpty()) {
            filterList.add(0, selectAllOption(filter.selectAllLabelKey))
        }
        // An empty result returns null, so loadFilters leaves the row out.
        return if (filterList.isNotEmpty()) {
            PCDCarouselData(
                    contentType = PCDConstants.PCDContentType.FILTER,
                    id = filter.filterId,
                    template = api.template,
                    filterDataList = filterList,
                    path = source,
                    removeOtherFilter = filter.removeOtherFilters,
            ).also { pcdCarouselData ->
                pcdCarouselData.markSelected(selectedFilter)
            }
        } else {
            null
        }
    }

    /**
     * Handles "staticFilter" filters. Options come straight from a config list of maps and carry
     * no images. For this type, isFilterEnabled has already required the parsed source to be
     * non-empty and present in the config.
     */
    fun loadDictionaryFilter(filter: PCDScreenConfig.PCDFilter, selectedFilter: Map<String, String>): PCDCarouselData? {
        if (!isFilterEnabled(filter) || !isValidFilter(dynamicFilters[filter.filterEntity])) return null

        val parsedSourceKey = ClientUtils.parseConfigValue(filter.source)!!
        val config = dynamicFilters[filter.filterEntity]!!
        val filterList = mutableListOf<PCDFilterData>()
        // get all available filters
        if (parsedSourceKey.isNotEmpty() && clientConfig.hasKey(parsedSourceKey)) {
            val filtersList = clientConfig.getRaw(parsedSourceKey) as ArrayList<Map<String, String>>
            filtersList.forEach { filterData ->
                if (filterData["dictionary_key"]?.isNotEmpty() == true && filterData["search_value"]?.isNotEmpty() == true) {
                    // Entries missing a dictionary_key or search_value, or with an empty one, are
                    // skipped.
                    val filterData = PCDFilterData(
                            filterKey = config.pcdSearchParam,
                            filterValue = filterData["search_value"]!!,
                            displayName = dictionary.getStringByKey(filterData["dictionary_key"]!!)
                    )
                    filterList.add(filterData)
                }
            }
        }
        // Add all option if filterDataList is not empty
        if (filter.showSelectAll && filterList.isNotEmpty()) {
            filterList.add(0, selectAllOption(filter.selectAllLabelKey))
        }
        // This loader also returns a row with no options when the config list is absent or empty.
        return PCDCarouselData(
                contentType = PCDConstants.PCDContentType.FILTER,
                id = filter.filterId,
                template = config.template,
                filterDataList = filterList,
                removeOtherFilter = filter.removeOtherFilters,
        ).also { pcdCarouselData ->
            pcdCarouselData.markSelected(selectedFilter)
        }
    }

    /**
     * The selected value is looked up under the row's id. Example: with {"genre_row" to "Drama"}
     * and a row id "genre_row", every option whose filterValue is "Drama" is selected and all
     * others are cleared. A missing or empty selection clears every option.
     */
    fun PCDCarouselData.markSelected(selectedFilter: Map<String, String>) {
        var hasSelection = false
        filterDataList.forEach { filterData ->
            if (selectedFilter[id]?.isNotEmpty() == true && filterData.filterValue == selectedFilter[id]) {
                filterData.isSelected = true
                hasSelection = true
            } else {
                filterData.isSelected = false
            }
        }
        // The fallback applies only when nothing matched and the last option in the list is a
        // select-all option.
        if (!hasSelection && filterDataList.lastOrNull()?.filterKey == "SELECT_ALL") {
            filterDataList.last().isSelected = true
        }
    }

    /**
     * The argument is used as a dictionary key for the label. A null lookup fails the non-null
     * assertion.
     */
    fun selectAllOption(filterKey: String) =
            PCDFilterData(
                    filterKey = "SELECT_ALL",
                    filterValue = "SELECT_ALL",
                    displayName = dictionary.getStringByKey(filterKey)!!
            )

    companion object {
        // Example: source "a=1&b={filter.genre}&c={LINEUP}" with {genre=Drama} gives a=1, b=Drama
        // and c set to the configured lineup.
        fun parseParams(source: String, selectedFilter: Map<String, String>): HashMap<String, String> {
            val matchTemplate = "\\{(.+?)\\}".toRegex()
            val params = HashMap<String, String>().apply {
                // Text after the first "?" is used, or the whole string when there is none. Pieces
                // that do not split into exactly one name and one value are dropped.
                source.substringAfter("?")
                        .split("&")
                        .map { it.split("=") }
                        .filter { it.size == 2 }
                        .forEach { put(it[0], it[1]) }
            }

            // Resolve template
            for (key in params.keys.toList()) {
                // A {filter.x} template is replaced only when the selection has a non-empty value
                // for x. Otherwise it stays in place and is stripped further down.
                selectedFilter.keys.forEach {
                    if (params[key].isNullOrEmpty().not()
                            && selectedFilter[it].isNullOrEmpty().not()
                            && params[key]!!.contains("{filter.$it}")
                    ) {
                        params[key] = params[key]!!.replace("{filter.$it}", selectedFilter[it]!!)
                    }
                }
            }

            // resolve lineup
            for (entry in params.entries.toList()) {
                if (entry.value == "{LINEUP}") {
                    // A missing lineup gives an empty value, and the key is then removed below.
                    params[entry.key] = (AppManager.appDependencies as ConnectComponentImpl).getClientConfig().getConfig<Any>("lineup") as String? ?: ""
                }
            }

            // resolve placeholders
            PlaceholderResolver.resolvePlaceholders(params)

            // remove unresolved template
            for (key in params.keys.toList()) {
                var value = params[key]!!
                // Any remaining {...} templates are deleted, along with every comma in that value,
                // e.g. "{filter.genre},Drama" becomes "Drama". A value left empty removes its key.
                if (value.contains(matchTemplate)) {
                    value = value.replace(matchTemplate, "").replace(",", "")
                }
                if (value.isNotEmpty()) {
                    params[key] = value
                } else {
                    params.remove(key)
                }
            }
            return params
        }

        // All of entityFilterId, entityName, template and pcdSearchParam must be non-empty, and
        // the template must be one of the supported templates. A null config is invalid.
        fun isValidFilter(config: PCDFilterEntityConfig?): Boolean {
            return config?.entityFilterId?.isNotEmpty() == true
                    && config.entityName?.isNotEmpty() == true
                    && config.template?.isNotEmpty() == true
                    && PCDConstants.SUPPORTED_TEMPLATES.contains(config.template)
                    && config.pcdSearchParam?.isNotEmpty() == true
        }

    }
}
