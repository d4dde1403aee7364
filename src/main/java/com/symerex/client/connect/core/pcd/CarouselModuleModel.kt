/*
 * Builds the stream of PCDCarouselData for one screen. The constructor resolves which screen entry
 * to use and fills screenName and screenConfigPath. readScreenConfig then reads that screen's
 * config. getScreen loads pages of carousels, maps each carousel to a section through
 * CarouselSectionMapper, and turns each section into data through toSectionModel;
 * getScreenWithFilters adds loaded filters in front of that stream. carouselsByKey is shared
 * state: it is cleared on each subscription, filled by CarouselSectionMapper and read by
 * toSectionModel, so a carousel must be mapped before its section is converted.
 */
package com.symerex.client.connect.core.pcd

import app.connect.component.ConnectComponentImpl
import app.localization.LocalizedStrings
import app.sections.DataSourceSection
import app.sections.Section
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.FeaturedRowFilter
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.CompletionTask
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.data.Carousel
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.operators.flowable.FlowableCreate
import io.reactivex.rxjava3.internal.operators.mixed.MaybeFlatMapObservable
import io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnEach
import io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnLifecycle
import io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty
import io.reactivex.rxjava3.internal.operators.observable.ObservableFlattenIterable
import io.reactivex.rxjava3.internal.operators.observable.ObservableFromPublisher
import io.reactivex.rxjava3.internal.operators.observable.ObservablePublish
import io.reactivex.rxjava3.internal.operators.observable.ObservableSwitchIfEmpty
import io.reactivex.rxjava3.internal.operators.observable.ObservableAutoConnect
import io.reactivex.rxjava3.internal.operators.observable.ObservableElementAtMaybe
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Observable
import platform.AppConfig

class CarouselModuleModel(
    source: String, sourceContentType: String,
    sourceConfig: String,
    val clientConfig: ClientConfig,
    val dictionary: LocalizedStrings,
    val guideAPI: GuideAPI,
) {

    val carouselCache = CarouselHelper
    /**
     * Keys are carousel name plus path, with no separator; name "Top" and path "/a" give "Top/a".
     */
    val carouselsByKey: HashMap<String, Carousel> = HashMap()

    var screenName: String = ""

    var screenConfigPath: String = ""
    val filterLoader = PCDFilterLoader(clientConfig, dictionary, guideAPI)

    init {
        // Resolution order: a non-empty sourceConfig wins. Otherwise source is looked up in
        // SCREEN_CONFIG_KEYS, and after that sourceContentType is looked up in the
        // content_type_screen_map config. If none of these apply, the result is "".
        val resolvedSource = if (!StringUtils.isNotEmpty(sourceConfig)) {
            if (StringUtils.isNotEmpty(source)) {
                // A source missing from SCREEN_CONFIG_KEYS, such as "movies", resolves to "",
                // which then fails hasKey.
                SCREEN_CONFIG_KEYS.get(key = source) ?: ""
            } else if (StringUtils.isNotEmpty(sourceContentType)) {
                val val1 = clientConfig.getObjectOfClass(MutableMap::class.java, "content_type_screen_map") as Map<String, String>
                ClientUtils.parseConfigValue(val1.get(key = sourceContentType) ?: "")!!
            } else ""
        } else sourceConfig

        // If the resolved key is absent from clientConfig, screenName and screenConfigPath stay
        // "".
        if (clientConfig.hasKey(resolvedSource)) {
            val screenMap = Gson().fromJson(clientConfig.getRaw(resolvedSource).toString(), Map::class.java) as Map<String, Map<String, Any>>

            val cfgKey = if (AppConfig.instance.isManaged) "managed" else "unmanaged"
            // Without a managed or unmanaged entry, the flat "default" entry is used directly.
            // With one, two more levels are chosen below.
            if (!screenMap.containsKey(key = cfgKey)) {
                val value: Map<String, String> = screenMap["default"] as Map<String, String>
                screenName = value["screenName"] ?: ""
                screenConfigPath = value["screenConfig"] ?: ""
            } else {
                val value: Map<String, Any> = screenMap[cfgKey] as Map<String, Any>
                // The "ooh" or "ih" sub-map is picked from ClientUtils.isUserOutOfHome.
                val value2: Map<String, Map<String, String>> =
                    if (ClientUtils.isUserOutOfHome) value["ooh"] as Map<String, Map<String, String>>
                    else value["ih"] as Map<String, Map<String, String>>
                // The profile's uXMode selects the entry, and "default" is used when that mode has
                // none.
                val value3: Map<String, String> =
                    value2.get((AppManager.getAppDependencies() as ConnectComponentImpl).profileManager.uXMode)
                        ?: value2["default"] as Map<String, String>

                screenName = value3["screenName"] ?: ""
                screenConfigPath = value3["screenConfig"] ?: ""
            }
        }
    }

    fun getScreenWithFilters(
        screenParamsMap: LinkedHashMap<String, String>,
        filterParamsMap: LinkedHashMap<String, String>,
    ): ObservableSwitchIfEmpty<*> {
        // Without a screen config or with no filters, this is just getScreen.
        val screenConfig = filterLoader.getScreenConfig(screenConfigPath)
        return if (screenConfig == null || screenConfig.filters.isEmpty())
            getScreen(screenParamsMap)
        else {
            // The screen stream is shared between the filter request and the section output
            val screenObservable = ObservableAutoConnect(ObservablePublish(getScreen(screenParamsMap)), 1, io.reactivex.rxjava3.internal.functions.Functions.emptyConsumer())
            // ElementAt(0) subscribes first and starts the shared stream. Its first item goes to
            // ScreenFilterMapper together with the shared stream. An empty screen makes the Maybe
            // empty, which falls through to the empty source.
            ObservableSwitchIfEmpty(
                MaybeFlatMapObservable(ObservableElementAtMaybe(screenObservable, 0L),
                    ScreenFilterMapper(this, filterParamsMap, screenObservable as io.reactivex.rxjava3.core.Observable<PCDCarouselData>) as io.reactivex.rxjava3.functions.Function<Any, io.reactivex.rxjava3.core.ObservableSource<Any>>),
                ObservableEmpty.INSTANCE
            )
        }
    }

    fun getScreen(extraParams: LinkedHashMap<String, String>): ObservableSwitchIfEmpty<*> {
        // This is the caller's map itself, so the mandatory filters added below also appear in the
        // caller's map.
        val screenParams = extraParams

        val screen = readScreenConfig()

        // The elvis operator binds tighter than &&, so this is true only when the config sets
        // includeAdDetails and ClientUtils.isHptEnabled is true.
        val ttWithAds = screen?.includeAdDetails ?: false && ClientUtils.isHptEnabled

        val htScreen = readScreenConfig()
        //Filling mandatory filters
        htScreen?.mandatoryFilters?.forEach {
            // Only the first key of each mandatory filter map is used, and filters with an empty
            // value are skipped.
            val key = it.keys.first()
            if (!StringUtils.isNotEmpty(it[key])) return@forEach
            if (StringUtils.isNotEmpty(screenParams[key])) {
                // Values are merged as comma lists. Mandatory "a,b" with existing "c" gives
                // "a,b,c". Existing "b,a,c" already contains both values and stays unchanged.
                if (!screenParams[key]!!.split(",").containsAll(it[key].toString().split(","))) {
                    screenParams[key] = it[key].toString() +
                            "," + screenParams[key]
                }
            } else screenParams[key] = it[key].toString()
        }

        // Pages come from PCDScreenPagination through a buffered FlowableCreate. CacheClearer runs
        // on each subscribe, and CompletionTask(2) runs on complete. Loading runs on io and
        // results are delivered on the main thread. Carousels keep their order through concatMap,
        // and errors are logged and then passed on.
        val screenLoad = ObservableDoOnEach(
            ObservableDoOnLifecycle(
                ObservableFromPublisher(
                    FlowableCreate(PCDScreenPagination(PCDScreenLoader(screenParams), screenName, ttWithAds), io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER)
                ),
                CacheClearer(this),
                Functions.EMPTY_ACTION
            ),
            Functions.emptyConsumer(),
            Functions.emptyConsumer(),
            CompletionTask(2), io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // An empty screen still emits one empty carousel
        return ObservableSwitchIfEmpty(
            ObservableFlattenIterable(screenLoad, ScreenCarouselsMapper.ERROR_LOGGER)
                .concatMap(CarouselSectionMapper(this, screenParams) as io.reactivex.rxjava3.functions.Function<Carousel, io.reactivex.rxjava3.core.ObservableSource<Any>>)
                .flatMap(LoadableToSectionMapper(this) as io.reactivex.rxjava3.functions.Function<Any, io.reactivex.rxjava3.core.ObservableSource<Any>>)
                .onErrorResumeNext(CarouselLoadErrorHandler.ERROR_LOGGER as io.reactivex.rxjava3.functions.Function<Throwable, io.reactivex.rxjava3.core.ObservableSource<Any>>),
            Observable.just(PCDCarouselData())
        )
    }

    /**
     * Builds a fresh map of only the mandatory filters that have non-null values, taking each
     * filter's first key.
     */
    fun getScreenParams(): LinkedHashMap<String, String> {
        val screen = readScreenConfig()
        val screenParams = LinkedHashMap<String, String>()
        screen?.mandatoryFilters?.forEach {
            val key = it.keys.first()
            val value = it[key]
            if (value != null) {
                screenParams[key] = value
            }
        }
        return screenParams
    }

    fun readScreenConfig(): PCDScreenConfig? {
        return try {
            val screenConfigs = clientConfig.getJsonObject("pcd_screen_configuration")
            // Only the last ":" segment of screenConfigPath names the entry; "x:y:home" reads
            // "home" from pcd_screen_configuration.
            Gson().fromJson(
                screenConfigs.optString(
                    screenConfigPath
                        .split(":")
                        .last()
                ), PCDScreenConfig::class.java
            )
        } catch (je: JsonSyntaxException) {
            // Only JsonSyntaxException is caught; it is logged and the method returns null.
            EventHub.getInstance().error(
                "CarouselModuleModel",
                "Exception while reading config for screenName " + screenName + " " + je.message
            )
            null
        }
    }

    // Joins the mandatory filters as "key:value" pairs separated by "|"
    fun toScreenParamString(): String {
        // Mandatory filters genre=news and lang=en give "genre:news|lang:en".
        val screenParams = getScreenParams()
        val builder = StringBuilder()
        val iterator = screenParams.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            // Each entry is removed as it is read, which only empties this freshly built map.
            iterator.remove()
            builder.append(entry.key)
            builder.append(":")
            builder.append(entry.value)
            if (iterator.hasNext()) {
                builder.append("|")
            }
        }
        return builder.toString()
    }

    companion object {

        val SCREEN_CONFIG_KEYS = mutableMapOf(
            "home" to "pcd_home_screen",
            "sports" to "pcd_sports_screen",
            "source_ads" to "pcd_ad_screen",
        )

        /**
         * Converts a loaded section into carousel data. Data-source and carousel sections are
         * filtered for full bleed using their subtitle, and their carousel is found in
         * carouselsByKey; an ad section returns the data it built in load(); any other section
         * gives null.
         */
        fun toSectionModel(model: CarouselModuleModel, section: Section?): PCDCarouselData? {
            val carouselsByKey = model.carouselsByKey
            val helper = model.carouselCache

            val sectionModel =
                if (section is DataSourceSection) {
                    val filteredItems = FeaturedRowFilter.filterForFullBleed(section.subtitle, section.items)
                    val carousel = carouselsByKey[section.label]
                    helper.createCarouselData(
                        filteredItems as List<ContentData>,
                        carousel
                    )
                } else if (section is CarouselSectionLoadable) {
                    val filteredItems = FeaturedRowFilter.filterForFullBleed(section.subtitle, section.items!!)
                    // Uses the same name-plus-path key that CarouselSectionMapper stored.
                    val carousel = carouselsByKey[section.carousel.name + section.carousel.path]
                    helper.createCarouselData(
                        filteredItems as List<ContentData>,
                        carousel
                    )
                } else if (section is AdCarouselLoadable) {
                    // Stays null if load() was never run on this section.
                    section.loadedSection
                } else {
                    null
                }

            return sectionModel

        }
    }
}
