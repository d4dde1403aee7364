/*
 * Builds one PCD screen request from the caller's screen parameters, client config, profile,
 * device and ad-consent state, then fetches the page by blocking on the REST observable. If the
 * fetch fails on the first page, it returns a Screen parsed from a JSON backup kept in the PCD
 * manager's preferences instead. Later pages, or a missing backup, rethrow the original error.
 */
package com.symerex.client.connect.core.pcd

import app.connect.component.ConnectComponentImpl
import app.connect.component.DependencyProvider
import app.flags.FeatureOverrides
import app.legal.PersonalizedAdsManager
import analytics.AnalyticsTracker
import com.fortcollins.tv.platform.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.OperatorConfig
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.DeviceInfo
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.rest.data.Screen
import com.symerex.client.util.StringUtils
import org.json.JSONObject
import app.search2.SearchHistoryRepository as PCDScreenApi
import java.util.LinkedHashMap

/**
 * class to load the PCD Screen with given parameters
 */
class PCDScreenLoader(screenParamsMap: LinkedHashMap<String, String>) {

  private val dependencies: DependencyProvider = AppManager.getDependencyProvider()
  /**
   * PCDScreenApi is an import alias for SearchHistoryRepository; its loadScreen supplies the
   * observable used below.
   */
  private val restClient = PCDScreenApi()
  val screenParamsMap: Map<String, String> = screenParamsMap

  /**
   * get PCD Screen synchronously; the first page falls back to the stored backup response
   */
  fun loadScreen(
    screenName: String,
    pageCursor: String?,
    firstPage: Boolean,
    includeAdDetails: Boolean
  ): Screen {
    val component = dependencies as ConnectComponentImpl
    // This assertion runs before the try, so a missing token throws straight to the caller and
    // never reaches the backup fallback.
    val token = component.authController.accessToken!!
    val offerId = StringUtils.encode(StringUtils.join(com.symerex.client.vending.VendingManager.getInstance().getPurchasedOfferIds()))
    // includeAdDetails takes precedence over paging: when it is set, length is "1" even on the
    // first page; otherwise the first and later pages read separate config integers.
    val length = when {
      includeAdDetails -> "1"
      firstPage -> component.clientConfig.getInt("featured_screen_first_page_length").toString()
      else -> component.clientConfig.getInt("featured_screen_next_page_length").toString()
    }
    // A lineup in the screen parameters overrides the config value; a value that
    // StringUtils.hasValue rejects becomes null.
    val lineUp = screenParamsMap["lineup"]
      ?: (AppManager.getDependencyProvider() as ConnectComponentImpl).clientConfig.getString("lineup").orEmpty()

    val lineupVal = if(StringUtils.hasValue(lineUp)) {
      lineUp
    }else{
      null
    }
    val network = screenParamsMap["network"]
    val personId = screenParamsMap["person_id"]
    val genres = screenParamsMap["genres"]
    val ratings = AnalyticsTracker.getParentalRating()
    // The beta flag is looked up but not sent with the request.
    FeatureOverrides.getBooleanPref(R.string.pref_pcd_is_beta_enabled)
    // Sent as the string "true" when the profile reports that the user is not at home.
    val outOfHome =
      (!(AppManager.getDependencyProvider() as ConnectComponentImpl).profileManager.isUserInHome).toString()
    val appInfo = AppManager.appInfo
    val adsManager = PersonalizedAdsManager()
    val deviceInfo = (AppManager.getDependencyProvider() as ConnectComponentImpl).dataCache
    // Inverted consent flag: accepted personalized ads give 0, and anything else gives 1.
    val isLimitAdTrackingEnabled = if (adsManager.isAccepted()) 0 else 1
    val correlator = screenParamsMap["correlator"]
    val deviceCountry = ClientUtils.getCountryIso3()
    val organization = screenParamsMap["organization"]
    val localeLang = ClientUtils.getDefaultLanguage()
    val localeCountry = ClientUtils.getCountryCode()
    val echoIp = ClientUtils.publicIp
    // Everything from here runs inside the try, including the non-null assertions on the locale
    // values, so those failures also take the backup path.
    return try {
      val deviceId = appInfo.advertisingId
      // Fire TV devices report the afai identifier type; all other devices report adid.
      val deviceType =
        if (deviceInfo.deviceType == DeviceType.FIRE_TV) "afai" else "adid"
      val carrier = OperatorConfig.getCarrier()
      val deviceLanguage = appInfo.getLanguage2()
      val deviceManufacturer = deviceInfo.deviceId
      val deviceModelNo = deviceInfo.deviceModel
      val deviceBrand = deviceInfo.familyName

      val request = PCDScreenRequest(
          tokenBearer = token, screenName = screenName, offerIds = offerId, lineUp = lineupVal,
          network = network, ratings = ratings, genres = genres, personId = personId,
          pageCursor = pageCursor, length = length, isOOH = outOfHome,
          shouldIncludeAdDetails = includeAdDetails, deviceId = deviceId,
          isLimitAdTrackingEnabled = isLimitAdTrackingEnabled, deviceType = deviceType,
          multiChannelVideoDistributor = carrier, deviceLanguage = deviceLanguage,
          deviceCountry = deviceCountry, deviceManufacturer = deviceManufacturer,
          deviceModelNo = deviceModelNo, deviceBrand = deviceBrand,
          correlator = correlator, organization = organization, localeLang = localeLang!!,
          localeCountry = localeCountry!!, echoIp = echoIp
      )

      // Waits for the first emission of the REST call and returns it as the page.
      restClient.loadScreen(request).blockingFirst()
    }catch (e:Exception){
      EventHub.getInstance().error("v", "Exception while loading screen $screenName, ${e.message}")
      // Only the first page may fall back; later pages rethrow, so pagination stops with the
      // error.
      if(firstPage){
        EventHub.getInstance().error("v", "Creating backup response for $screenName")
        val pcdBackupResponseProvider =
          (AppManager.getDependencyProvider() as ConnectComponentImpl).pcdManagerProvider.get()
        // The backup store is one JSON object keyed by screen name, and it defaults to {} when
        // nothing is saved. Any read or parse failure is logged and treated as no backup.
        val screen: Screen? = try {
          val backupRespSharedPref = pcdBackupResponseProvider.prefs.prefs
          val backupRespJson =
            JSONObject(backupRespSharedPref.getString("pcd_backup_response", "{}"))
          Gson().getAdapter(object : TypeToken<Screen>() {}).fromJson(backupRespJson.optString(screenName))
        } catch (e: Exception) {
          EventHub.getInstance().error(
            "PCDBackupResponseProvider",
            "Exception while loading backup response for screen $screenName, ${e.message}"
          )
          null
        }
        if(screen != null){
          EventHub.getInstance().error("v", "Returning backup response for $screenName")
          screen
        }else{
          EventHub.getInstance().error("v", "Backup response not available for $screenName")
          // Rethrows the outer loading exception, not the backup parse error, which the inner
          // catch has already consumed.
          throw e
        }
      }else{
        throw e
      }

    }
  }
}
