/*
 * Builds the media session parameters for the active profile, publishes and saves them, then
 * starts fetching URL templates for live, VOD and recording media. The values come from app,
 * operator, profile, network and device sources and are packed into one AdParams object. That
 * object is stored in AdParamStore, set on the MediaUrlBuilder and saved through it per profile.
 * Template requests run on the IO scheduler in the background. The task completes without waiting
 * for them, and each failed request becomes a completion so it cannot fail the others.
 */
package com.symerex.client.connect.core.sequencer.tasks

import media.MediaInitParams as AdParams
import adstore.AdParamStore
import android.content.Context
import android.os.Build
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.lifecycle.SessionManager
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.media.constants.SupportedMediaType
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.AndroidAppInfo
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.OperatorConfig
import com.symerex.client.connect.core.util.DeviceInfo
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.rest.CoreAPI
import com.symerex.client.util.DeviceUtils
import com.symerex.client.util.NetworkUtil
import app.connect.component.ConnectComponentImpl
import app.captions.MediaUrlBuilder
import rx.Completable
import rx.Observable
import rx.internal.operators.OnSubscribeFromIterable
import rx.schedulers.Schedulers
import platform.AppConfig

class InitMediaTask(context: Context,
                    val profileManager: ProfileManager,
                    val sharedPrefsManager: AppPreferences,
                    val urlManager: MediaUrlBuilder,
                    val deviceInfo: DeviceInfo,
                    appInfo: AndroidAppInfo) : SequencerTask(context) {

    val appInfo: AndroidAppInfo = appInfo

    override fun isCompleted(): Boolean {
        // Never reported as done in advance, so the step runs on every pass through the sequence.
        return false
    }

    override fun execute() {
        // Fire-and-forget load of previously saved parameters for the profile. It is scheduled on
        // the main thread, its errors are dropped, and nothing below waits for it.
        rx.Completable.fromAction { urlManager.loadMediaInitParams(profileManager.activeProfileId) }
                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorComplete()
                .subscribe()

        // These media types are used both in the parameters and in the template requests below.
        val list = arrayListOf(SupportedMediaType.LIVE, SupportedMediaType.VOD, SupportedMediaType.RECORDING)
        val apiServer = AppManager.instance.networkConfig
        val connectComponent = AppManager.component
        val qaServer = connectComponent.unusedProvider.get() as AppConfig

        val appId: String = AppManager.getSessionId()
        val approvalCode = AppManager.getApprovalCode()
        // Nullable operator values become empty strings so AdParams gets no nulls; the orEmpty
        // calls on the device values below do the same.
        val carrierId: String = OperatorConfig.getCarrier().orEmpty()
        val productId: String = OperatorConfig.getProduct().orEmpty()
        val mappedVersion: String = OperatorConfig.getVersion().orEmpty()
        val activeProfileId: String = profileManager.activeProfileId
        val linearListName: String = context.getString(R.string.applicationid)

        val extendedProperty: String = profileManager.getExtendedProperty("access_network_type")

        // Encoded as "in" or "out" from the profile's in-home flag.
        val inHomeState = if (profileManager.isUserInHome) "in" else "out"
        val lmServerUrl: String = qaServer.drmLMServerURL31.toExternalForm()
        val rmServerUrl: String = apiServer.drmRMServerURL.toExternalForm()
        val ntmnServerUrl: String = OperatorConfig.getSecureHost().orEmpty()
        val clientDeviceId: String = DeviceUtils.getDeviceId(context)
        val appName: String = AppManager.APP_NAME
        val deviceBrand: String? = deviceInfo.getBrand()
        val deviceModel: String? = deviceInfo.deviceModel
        val androidVersion: String? = deviceInfo.androidVersion
        val applicationVersion: String? = appInfo.getVersionName()
        val connectionType: String = NetworkUtil.getNetworkInfo(context).connectionType.value
        val mediaSession: String = MediaSessionType.MAIN.toString()
        val screenSize: String? = deviceInfo.screenSize
        val deviceId: String? = deviceInfo.deviceId
        val sessionId: String = SessionManager.getInstance().getSessionId()
        // Fire TV devices get "afai", and every other device type gets "adid".
        val useAdId = if (deviceInfo.deviceType == DeviceType.FIRE_TV) "afai" else "adid"

        // Arguments are positional, so their order must match the AdParams constructor exactly.
        val sessionConfig = AdParams(appId, approvalCode, carrierId, productId, mappedVersion, list, activeProfileId, linearListName, extendedProperty, inHomeState,
            lmServerUrl, rmServerUrl, ntmnServerUrl, clientDeviceId, appName, deviceBrand.orEmpty(), deviceModel.orEmpty(), androidVersion.orEmpty(), applicationVersion.orEmpty(), connectionType,
            mediaSession, screenSize.orEmpty(), deviceId.orEmpty(), sessionId, useAdId)
        AdParamStore.currentParams = sessionConfig

        urlManager.mediaInitParams = sessionConfig
        // Saved under the same profile id that the load at the top of execute uses.
        urlManager.saveMediaInitParams(activeProfileId, sessionConfig)
        val coreServices = AppManager.component.getMobiRestConnector().coreServices
        val appId2: String? = AppManager.getAppId()
        val mappedVersion2: String? = appInfo.getVersionName()
        val localeString2: String? = appInfo.getLocaleString()
        val androidVersion2: String? = Build.VERSION.RELEASE
        val deviceModel2: String? = Build.MODEL
        val prereqObservable: Observable<*>
        // With use_thumbnail_list enabled, a second set of template requests for the same three
        // media types is merged with the standard set below; otherwise that half is empty.
        if (ServiceAccessor.getClientConfig().getBoolean("use_thumbnail_list")) {
            val rawThumbnailObservable = Observable.create(OnSubscribeFromIterable(list))
            val thumbnailObservable = { mediaType: SupportedMediaType ->
                createTemplateRequest(productId, coreServices, mediaType, appId2, mappedVersion2, localeString2, Build.MANUFACTURER, deviceModel2, androidVersion2)
            }
            prereqObservable = rawThumbnailObservable.flatMapCompletable { thumbnailObservable(it) }
        } else {
            prereqObservable = Observable.empty<Any>()
        }

       // Standard template requests, one per media type, run concurrently through
       // flatMapCompletable.
       val i =  Observable.create(OnSubscribeFromIterable(list))

        val t = { mediaType: Any? ->
            createTemplateRequest(productId, coreServices, mediaType as SupportedMediaType, appId2, mappedVersion2, localeString2, Build.MANUFACTURER, deviceModel2, androidVersion2)
        }

        // The adapter turns the lambda into the RxJava 1 Func1 that flatMapCompletable expects.
        val g = i.flatMapCompletable(FunctionCallAdapter(t))
        val t2 = Observable.merge(prereqObservable, g)

        // The subscription is not kept, so the requests are not cancelled from here and keep
        // running after the task completes.
        t2.subscribeOn(Schedulers.io()).subscribe()
        // Called straight after the requests start, so the next step can begin before any template
        // has been stored.
        taskComplete()
    }

    /**
     * Returns a Completable for one media type's template request. On success the template is
     * stored under productId and the media class, and any error completes quietly instead of
     * propagating.
     */
    internal fun createTemplateRequest(productId: String?,
                                      coreServices: CoreAPI,
                                      mediaClass: SupportedMediaType,
                                      appId: String?,
                                      version: String?,
                                      locale: String?,
                                      deviceManufacturer: String?,
                                      deviceModel: String?,
                                      androidVersion: String?): Completable {
        // The media type is sent in its string form, the caller's values pass through unchanged,
        // and fixed values fill the other positions.
        return coreServices.getTemplate(mediaClass.toString(), productId, appId, version, null, locale, deviceManufacturer, deviceModel, androidVersion, "false", 0, "launch_sequence")
            .doOnSuccess { template -> urlManager.storeTemplate(productId, mediaClass, template) }.toCompletable().onErrorComplete()
    }
}
