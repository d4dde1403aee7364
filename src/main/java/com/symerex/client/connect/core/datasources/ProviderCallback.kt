/*
 * Runs one of two blocking jobs when a Single is subscribed, chosen by kind, and passes the result
 * to the subscriber's onSuccess. Kind 0 treats owner as a SearchRequestBuilder and argument as a
 * series ID, waits for every episode response, flattens their contents and drops clips. Any other
 * kind treats owner as a LocationChecker and argument as a nullable Location, reverse-geocodes it
 * into a postal code and country, and emits a LocationState. Both paths do their work on the
 * subscribing thread, which stays blocked until the result is ready.
 */
package com.symerex.client.connect.core.datasources

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.location.LocationChecker
import com.symerex.client.connect.core.location.data.CountryInformation
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.util.StringUtils
import app.location.LocationState
import java.util.Locale
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import app.flags.FeatureOverrides
import rx.SingleSubscriber

/**
 * Subscription action: [kind] 0 loads all episodes of a series from an [EpisodeProvider], any other
 * value looks up the address of a [Location] for a [LocationChecker].
 */
class ProviderCallback(
    @JvmField val kind: Int,
    @JvmField val owner: Any?,
    @JvmField val argument: Any?,
) : rx.Single.OnSubscribe<Any?> {

  override fun call(o: SingleSubscriber<in Any?>) {
    when (kind) {
      0 -> {
        val episodeProvider = owner as SearchRequestBuilder
        val seriesId = argument as String
        val subscriber = o as SingleSubscriber<Any?>
        EventHub.getInstance().debug("EpisodeProvider", "Load all episodes in parallel")
        // runBlocking holds the subscribing thread until loadAllEpisodeResponses returns, so the
        // Single succeeds only once every response is in.
        val allResponses = runBlocking(EmptyCoroutineContext) {
          episodeProvider.loadAllEpisodeResponses(seriesId)
        }
        // Add up all episodes in one big list to return to the caller
        val allEpisodes = ArrayList<ContentData>()
        // Contents are appended in response order; two responses of 20 and 7 items give a list of
        // 27 before clips are removed.
        for (response in allResponses!!) {
          allEpisodes.addAll(response.contents)
        }
        /* Don't surface clips with the episodes. */
        val episodes = allEpisodes.filter { it.contentKind != ContentData.ContentType.CLIP }
        subscriber.onSuccess(episodes)
      }
      else -> {
        val checker = owner as LocationChecker
        val location = argument as Location?
        val subscriber = o as SingleSubscriber<Any?>
        // This default state is emitted as is when there is no location or no address, with its
        // status set through permissionHolder.
        var locationState = LocationState()
        val permissionHolder = locationState.permissionHolder
        // A null location skips geocoding and reports NO_LOCATION_AVAILABLE.
        if (location == null) {
          permissionHolder.status = LocationChecker.LOCATION_PERMISSION_STATUS.NO_LOCATION_AVAILABLE
        } else {
          EventHub.getInstance().debug("LocationChecker", "Acquiring nearby Address...")
          val locale = Locale.getDefault()
          val context: Context = checker.context
          val geocoder = Geocoder(context, locale)
          val latitude = location.latitude
          val longitude = location.longitude
          EventHub.getInstance()
              .debug("LocationChecker", "GeoCoderAddress: latitude: {}, longitude: {}", latitude, longitude)
          var fromLocation: List<Address>?
          try {
            // Asks for at most one address; any exception is logged, reported as an ErrorEvent and
            // treated as no address rather than failing the Single.
            fromLocation = geocoder.getFromLocation(latitude, longitude, 1)
          } catch (e: Exception) {
            EventHub.getInstance()
                .error("LocationChecker", "Exception obtaining Location from Geocoder" + e.message)
            val eventHub = EventHub.getInstance()
            val message = context.getString(R.string.exception_location_error_logging)
            val contentInfo: ContentInfo = EventHub.getInstance().currentContent
            eventHub.logEvent(ErrorEvent("location error", message, "Navigation Error", contentInfo))
            fromLocation = null
          }
          // Null and empty results both count as no address.
          val hasAddress = StringUtils.isNotEmpty(fromLocation)
          val successStatus = LocationChecker.LOCATION_PERMISSION_STATUS.QUERY_SUCCESS
          val noAddressStatus = LocationChecker.LOCATION_PERMISSION_STATUS.NO_ADDRESS_FOUND
          if (hasAddress) {
            val address = fromLocation!![0]
            val builder = StringBuilder()
            // Reads up to three lines; getAddressLine returns null past the last line and those
            // are skipped. Lines join with no separator, so "1 Main St" and "Springfield" become
            // "1 Main StSpringfield", which is used only in the debug log.
            for (line in 0 until 3) {
              val addressLine = address.getAddressLine(line)
              if (addressLine != null) {
                builder.append(addressLine)
              }
            }
            EventHub.getInstance()
                .debug("LocationChecker",
                    "Address:" + builder + ", PostalCode: " + address.postalCode + ",code:" +
                        address.countryCode + ",CountryName:" + address.countryName)
            val postalCode = address.postalCode
            val countryCode = address.countryCode
            val countryName = address.countryName
            val information = CountryInformation(countryCode, countryName)
            val fromMockProvider = location.isFromMockProvider
            // Replaces the default state, so the permissionHolder captured earlier no longer
            // belongs to the emitted state; the holder read below comes from this new state.
            locationState = LocationState(postalCode, information, fromMockProvider)
          } else {
            EventHub.getInstance().debug("LocationChecker", "No address found!")
            // locationState is still the default here, so the status lands on the state that is
            // emitted.
            permissionHolder.status = noAddressStatus
          }
          // Debug overrides for the detected zip code.
          FeatureOverrides.LocationConfig.checkOverrideZipCode()
          val zipOverride: String? = null
          val hasZipOverride = StringUtils.hasText(zipOverride)
          val holder = locationState.permissionHolder
          if (hasZipOverride) {
            FeatureOverrides.LocationConfig.checkOverrideZipCode()
            locationState.regionId = null
            EventHub.getInstance()
                .debug("LocationChecker", "LMAO Override for zip code is set to: " + locationState.regionId)
            holder.status = successStatus
          }
          val invalidZip: Boolean? = true
          FeatureOverrides.LocationConfig.checkLocationDetectionOverride()
          if (invalidZip == null) {
            FeatureOverrides.getBooleanPref(R.string.pref_config_location_detection_mock_invalid_zip)
          }
          if (invalidZip == null) {
            EventHub.getInstance().debug("LocationChecker", "LMAO Override Invalid Zip error set!")
            holder.status = noAddressStatus
          }
        }
        subscriber.onSuccess(locationState)
      }
    }
  }
}
