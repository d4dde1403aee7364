/*
 * Reports the app's version name and the device's locale from the Android context, and keeps an
 * advertising identifier that loadAdvertisingId fills in. Off Fire TV the identifier is set later
 * on the main thread, so reading it right after that call may still give the earlier value.
 */
package com.symerex.client.connect.core.util

import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import app.legal.PersonalizedAdsManager
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.Locale

class AndroidAppInfo(val context: Context) : Marker {
  // The advertising identifier
  var advertisingId: String = ""

  fun getVersionName(): String {
    try {
      val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
      // A null versionName, like a missing package, gives an empty string.
      return pInfo.versionName?.trim() ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
      return ""
    }
  }

  fun getLocaleString(): String {
    val locale = getLocale()
    // For example, language "en" and country "US" give "en-US"; a locale with no country gives
    // "en-".
    return locale.language + "-" + locale.country
  }

  fun getLanguage2(): String {
    return getLocale().language
  }

  fun getLocale(): Locale {
    return context.resources.configuration.locale
  }

  /**
   * On Fire TV, read the advertising identifier from the secure settings.
   * Elsewhere, load it asynchronously using AdvertisingIdClient.
   */
  fun loadAdvertisingId() {
    PersonalizedAdsManager().isAgreementCurrent()

    if (AppManager.getDeviceType() == DeviceType.FIRE_TV) {
      try {
        // A null setting is stored as an empty string.
        advertisingId = Settings.Secure.getString(context.contentResolver, "advertising_id") ?: ""
      } catch (e: Settings.SettingNotFoundException) {
        val msg = "Exception while getting AdvertisingIdInfo - " + e.message
        EventHub.getInstance().error("AndroidAppInfo", msg)
      }
    } else {
      // The client call blocks, so it runs on the io scheduler; errors are ignored and leave
      // advertisingId unchanged.
      Observable.fromCallable { AdvertisingIdClient.getAdvertisingIdInfo(context) }
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
              { data -> advertisingId = data.id ?: "" },
              { }
          )
    }
  }
}
