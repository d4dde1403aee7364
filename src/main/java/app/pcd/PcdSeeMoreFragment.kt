package app.pcd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import app.connect.component.ConnectComponentImpl
import app.mainmenu.ActivityHost
import app.tv.details.BrowseBaseFragment
import com.fortcollins.tv.platform.R
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.core.pcd.PCDDataSourceResolver
import com.symerex.client.connect.tv.PlaybackCallbacks
import com.symerex.client.util.StringUtils
import guide.RequestHolder
import app.ui.rows.ContentTypeMapper
import remote.RemoteKeyMapper
import remote.TvRemoteActions

/**
 * Displays all items of a PCD carousel, opened from its 'See More' entry
 */
class PcdSeeMoreFragment : BrowseBaseFragment {
  /**
   * Filled from the fragment arguments in onCreate, so createDataSource must not run before
   * onCreate or these throw as uninitialized.
   */
  private lateinit var paramsMap: Map<String, String>
  private lateinit var screenParamsMap: Map<String, String>

  /** The page this screen was opened from, such as "home", and the network it was scoped to. */
  var openedFrom: String? = null
  var networkName: String? = null

  fun setOriginInfo(origin: String) {
    openedFrom = origin
  }

  fun setNetwork(network: String?) {
    networkName = network
  }

  constructor(carousel: PCDCarouselData, title: String?) {
    this.carousel = carousel
    this.title = title

    val deviceModel = AppManager.getDeviceModel()

    // Number of items to fetch: the device model's entry when configured, otherwise the default
    val batchSizes = (AppManager.getAppDependencies() as ConnectComponentImpl)
      .getClientConfig()
      .getJsonObject("pcd_see_more_batch_size")
    // A device model present in the config wins; otherwise the "default" entry is used, and optInt
    // yields 0 when that key is absent too.
    this.pageSize = if (batchSizes.has(deviceModel)) batchSizes.optInt(deviceModel) else batchSizes.optInt("default")
  }

  override fun createDataSource(): RequestHolder? {
    val resolver = PCDDataSourceResolver()
    // Both parameter maps are passed as read from the arguments; either may be empty when its
    // argument was missing or empty.
    val resolvedSource = resolver.resolveSource(
      carousel.path, paramsMap, screenParamsMap, carousel.defaultRecordingGenre)

    return resolvedSource
  }

  override fun getLayoutType(): Int = if (carousel != null) ContentTypeMapper.getRowType(carousel.template) else 0

  override fun getBrowseTitle(): String? {
      // The title given to the constructor takes priority; the config string is only used when it
      // is null or blank.
      var title = this.title
      // If no title was supplied then the supplied carousel title is used in 'See All' pattern
      if (!StringUtils.hasText(title)) {
        val clientConfig = AppManager.getAppDependencies() as ConnectComponentImpl
        val seeAllString = clientConfig.getNetworkConfig().getResolvedString(R.string.see_all_title)!!
        // The "{SECTION_TITLE}" placeholder in the configured string is replaced by the carousel
        // title, e.g. "See all {SECTION_TITLE}" with "Movies" gives "See all Movies".
        title = seeAllString.replace("{SECTION_TITLE}", carousel.title)
      }
      return title
    }

  override fun getReferrerCategory(): ContentInfo.ReferrerCategoryType = ContentInfo.ReferrerCategoryType.PCD_PAGE

  fun getSeeAllLabel(): String? {
    return "All " + carousel.title
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // The key handler is set before super.onCreateView so the base view creation already sees
    // these remote actions.
    keyHandler = RemoteKeyMapper().also {
      it.actions = NetworkSeriesGridPresenter(uiFragmentInterface, tvController)
    }

    return super.onCreateView(inflater, container, savedInstanceState)
  }

  override fun loadData() {
    // The data source is created once and reused on later loads.
    if (loader == null) {
      loader = createDataSource()
    }

    // With no resolvable source, the carousel's already held content is shown instead of loading.
    if (loader != null) {
      super.loadData()
    } else if (carousel != null) {
      EventHub.getInstance().info("BrowsePCDCarouselFragment", "Data Available for Carousel")

      // The data for this carousel is already available, no need to load anything else
      val data = carousel.contentDataList
      showContent(data)
    }
  }

  override fun onCreate(icicle: Bundle?) {
    // Read before super.onCreate so the maps exist before the base class can trigger data loading.
    paramsMap = readMapArgument("mandatory_filter_map")
    screenParamsMap = readMapArgument("screen_params_map")

    super.onCreate(icicle)
  }

  /** Network items open the network screen; all other content items use the default handling. */
  override fun onItemClicked(
    itemViewHolder: Presenter.ViewHolder?, item: Any?,
    rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
    // Items that are not ContentData are ignored entirely, not passed to the default handling.
    if (item is ContentData) {

      val info: ContentData = item as ContentData
      if (info.dataType == ContentData.Type.NETWORK) {
        openNetworkScreen(info)
      } else {
        super.onItemClicked(itemViewHolder, item, rowViewHolder, row)
      }
    }
  }

  /**
   * Returns an empty map when the argument is absent or empty; otherwise the JSON is parsed as a
   * string-to-string map.
   */
  private fun readMapArgument(argName: String): Map<String, String> {
    var jsonMap: Map<String, String> = LinkedHashMap<String, String>()

    val mapType = ParamsMapTypeToken().type
    val mapJson = arguments?.getString(argName)
    if (!mapJson.isNullOrEmpty()) {
      jsonMap = GsonBuilder().create().fromJson(mapJson, mapType)
    }

    return jsonMap
  }

  /** Remote key actions for the carousel 'See More' screen */
  private inner class NetworkSeriesGridPresenter : TvRemoteActions {
    constructor(hostInterface: ActivityHost, callbacks: PlaybackCallbacks) :
      super(callbacks, hostInterface) {
    }

    /**
     * Blocks the networks action only when the carousel id is "networks_series", compared ignoring
     * case.
     */
    override fun openNetworks() {
      // Skipped for the Networks Series carousel
      if (!"networks_series".equals(carousel.id, ignoreCase = true)) {
        super.openNetworks()
      }
    }
  }

  // Used for deserializing the argument maps
  private class ParamsMapTypeToken : TypeToken<Map<String, String>>()

  /** Carousel data being browsed. */
  private val carousel: PCDCarouselData
  /** Display title of the carousel. */
  private val title: String?
}
