/*
 * Builds playback URLs from URL templates and tracks whether the cached templates still fit the
 * session, transports and channel media classes. buildMediaUrl picks a template (channel metadata
 * first, then the per-class template in preferences), fills its {KEY} placeholders from the media
 * params, mediaInitParams, device info and the configured playback hosts, then appends query
 * params and, for some HLS playback, an expiring HMAC-SHA1 signature. mediaInitParams must be
 * loaded or assigned before buildMediaUrl runs. The companion's primaryMediaClass and
 * secondaryMediaClass are process-wide state: collectMediaClasses fills them, and
 * isCustomMediaClass reads them to decide which classes count as custom.
 */
package app.captions

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import auth.AnonymousCredentials
import app.connect.component.ConnectComponentImpl
import app.flags.FeatureOverrides
import app.http.ApiConfig
import app.legal.PersonalizedAdsManager
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataUtils
import com.symerex.client.connect.core.datasources.SwitchCallable
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.epg.EpgRepository
import com.symerex.client.connect.core.lifecycle.SessionManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.CallbackAdapter
import com.symerex.client.connect.core.media.MediaAlertHelper
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_CLASS
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.media.constants.MediaPlaybackParams
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.util.AndroidAppInfo
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.core.util.Marker
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.mediaengine.PlayerType
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.util.NetworkUtil
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.disposables.Disposable
import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.slf4j.LoggerFactory
import media.MediaInitParams
import media.MediaParams
import media.RecordingMedia
import mediaurl.LogHolder
import mediaurl.MediaUrl
import mediaurl.UrlTemplate
import org.slf4j.Logger
import playback.LiveItem
import io.reactivex.rxjava3.core.Completable
import com.google.gson.Gson
import com.symerex.client.connect.core.media.constants.SupportedMediaType
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.rest.data.TemplateResponse

class MediaUrlBuilder(
    @JvmField
    val preferences: SharedPreferences,
    val appInfo: Marker,
    val epgProvider: EpgRepository
) {

    val base64Codec: AnonymousCredentials
    /**
     * Media classes the cached templates cover; isCacheValid reports stale as soon as the current
     * channel list yields a class missing from this set.
     */
    var channelMediaClasses: HashSet<String?>
    val supportedMediaClasses: Array<out MEDIA_CLASS>
    var initialized: Boolean = false
    /**
     * Read by buildMediaUrl for carrier, app version, device and session fields, so it must be set
     * first; reading it unset throws UninitializedPropertyAccessException.
     */
    lateinit var mediaInitParams: MediaInitParams
    /**
     * Transports the cache was built with; null always makes isCacheValid return false.
     */
    var mediaTransports: HashSet<String>? = null
    var pendingMediaTypes: HashSet<String>
    /**
     * Session the cache belongs to; the empty start value fails the isCacheValid check unless the
     * current session id is also empty.
     */
    var sessionId: String
    lateinit var sessionInfo: ApiConfig
    var transportHelper: Disposable? = null

    init {
        this.pendingMediaTypes = HashSet(0)
        this.channelMediaClasses = HashSet()
        this.supportedMediaClasses = arrayOf<MEDIA_CLASS>(
            MEDIA_CLASS.TV,
            MEDIA_CLASS.VOD,
            MEDIA_CLASS.RECORDING
        )
        this.sessionId = ""
        this.base64Codec = AnonymousCredentials()
    }

    // --- Public/internal methods ---

    fun getUrlTemplate(mediaClass: String): String? {
        logDebug("get URL Template")
        val key = "URL_TEMPLATE_" + mediaClass
        var template = preferences.getString(key, "")

        return if (!StringUtils.isNotEmpty(template)) {
            if (isCustomMediaClass(mediaClass)) "{MID}" else null
        } else {
            template
        }
    }

    /**
     * Returns the finished URL, or an empty string when neither the channel nor the preferences
     * supply a template for the media class.
     */
    @Throws(com.symerex.client.mediaengine.MediaException::class)
    fun buildMediaUrl(context: Context?, sessionType: MediaSessionType?, params: MediaParams, playerType: PlayerType?, transport: String?): String? {
        logDebug("getUrlForParams(mediaSessionType=$sessionType playerType=$playerType)")

        val media_class = params.getMediaClass()
        val streamKey = params.getChannelId()

        logDebug("getUrlTemplate($media_class, $streamKey)")

        // A null channel id means no channel lookup, so only the stored template of the media
        // class can be used.
        val channel = if (streamKey != null) {
            (AppManager.appDependencies as ConnectComponentImpl).epgManager.getChannelById(
                streamKey
            )
        } else null

        val channelData: ChannelData? = channel?.channelData
        val clientConfig = (AppManager.appDependencies as ConnectComponentImpl).clientConfig

        var urlPair: Pair<String?, HashSet<String?>?>? = null

        // A channel may carry its own template; otherwise the stored template of the media class is used
        if (channelData != null && clientConfig.getBoolean("enable_tivoplus_channel_url_template")) {
            var ssiv5Template = ContentDataUtils.getMetaDataValue(
                "em_tivoplus_tv_url_template_ssi",
                channelData.extended_metadata_attribute
            )
            // The channel template counts only when the config flag is on and the metadata value
            // is non-empty; a value starting with "base64:" loses the prefix and the rest is
            // Base64-decoded (flag 0, the default alphabet) as UTF-8.
            if (!StringUtils.isEmpty(ssiv5Template)) {
                // replaceFirst treats the prefix as a regex; it has no special characters, so it
                // matches literally.
                if (ssiv5Template!!.startsWith(base64Prefix)) {
                    ssiv5Template = ssiv5Template!!.replaceFirst(base64Prefix.toRegex(), "")

                    val decodedBytes = Base64.decode(ssiv5Template, 0)
                    ssiv5Template = String(decodedBytes, Charsets.UTF_8)
                }
                urlPair = Pair(ssiv5Template, HashSet<String?>())

                // Directive names from the channel metadata later select transformers; only
                // remove_special_chars and triple_encode_tivokvps are acted on below.
                val directives = ContentDataUtils.getMetaDataValues(
                    "em_tivoplus_tv_url_template_directives_ssmi",
                    channelData.extended_metadata_attribute
                )
                if (StringUtils.hasItems(directives) && directives != null) {
                    urlPair.second!!.addAll(directives)
                }
            }
        }

        // The stored template comes with an empty directive set, so no transformers apply to it.
        if (urlPair == null) {
            val baseTemplate = getUrlTemplate(media_class)
            if (baseTemplate != null) {
                urlPair = Pair(baseTemplate, HashSet<String?>())
            }
        }

        logDebug("URL Template: $urlPair")

        // With no template at all the result is an empty string, not null.
        if (urlPair == null) {
            logger.error("url template not available is not available for this media class")
            return ""
        }

        // mid is non-empty only for custom media classes, where it feeds the {BASEURL} handling
        // below.
        val isCustom = isCustomMediaClass(media_class)
        val mid = if (isCustom) params.getMediaId() else ""
        val isLive = params is LiveItem
        // True only for a live item whose channel has DAI media, not played from the start, with a
        // non-empty media id, and when DAI is reported as supported.
        val isDaiStream = (params is LiveItem) &&
                (params.channel.daiMedia != null) &&
                !params.startOver &&
                StringUtils.isNotEmpty(params.getMediaId()) &&
                MediaAlertHelper.isDaiSupported()

        // Keys name the placeholders, e.g. MID for {MID}; UrlTemplate.fillTemplate substitutes
        // them into the template.
        val replacements = HashMap<String, String?>()
        replacements["MID"] = params.getMediaId()
        replacements["SKUID"] = params.getSkuId()
        replacements["SWITCHGROUP"] = params.getSwitchGroup()
        params.isDrmProtected()
        replacements["DRM"] = "native"
        replacements["OPERATOR"] = mediaInitParams.carrier

        if (isLive) {
            FeatureOverrides.DaiAds.applyDaiAdZone()

            var adZone: String? = null
            val daiZone: String? = null
            if (StringUtils.isNotEmpty(daiZone)) {
                FeatureOverrides.DaiAds.applyDaiAdZone()
            } else {
                adZone = params.getZoneId()
            }
            // For live items AD_ZONE takes the item's zone id; a DAI stream also gets DAI set to
            // "true".
            replacements["AD_ZONE"] = adZone
            if (isDaiStream) {
                replacements["MID"] = params.getMediaId()
                replacements["DAI"] = "true"
            }
        }

        // Recordings replace MID with the recording MID and move the media id to RECID; start and
        // end times go in as their toString() text.
        if (params is RecordingMedia) {
            replacements["MID"] = params.getRecordingMid()
            replacements["STARTTIME"] = params.getStartTime().toString()
            replacements["ENDTIME"] = params.getEndTime().toString()
            replacements["RECID"] = params.getMediaId()
            replacements["UID"] = params.getRecordingUid()
            replacements["SHARDID"] = params.getShardId()
        }

        // BASEURL is MID plus "&", so MID "a?x=1" gives "a?x=1&"; an empty MID leaves BASEURL
        // unset.
        if (StringUtils.isNotEmpty(replacements["MID"])) {
            replacements["BASEURL"] = replacements["MID"] + "&"
        }

        // Ad consent drives two values: accepted gives DEVLAT "0" and the US privacy value "1YN-",
        // not accepted gives "1" and "1YY-".
        val cookieManager = PersonalizedAdsManager()
        val isAdAccepted = cookieManager.isAccepted()
        val devLat = if (isAdAccepted) "0" else "1"
        val privacy = if ("1" == devLat) "Y" else "N"
        val carrier = mediaInitParams.carrier
        val version = mediaInitParams.appVer
        // Dots in the version become underscores after the carrier: carrier "op" and version
        // "1.2.3" give "op1_2_3".
        val appVersion = carrier + version.replace(".", "_")

        // adUnit is "video" when overrides are disabled and "test_ad_unit" otherwise; content type
        // is "Vod" only for MEDIA_TYPE.VOD, anything else is "Linear".
        val adUnit = if (FeatureOverrides.overridesDisabled) "video" else "test_ad_unit"
        val contentType = if (params.getMediaType() === MEDIA_TYPE.VOD) {
            "Vod"
        } else {
            "Linear"
        }

        // appInfo must be an AndroidAppInfo, otherwise this cast throws ClassCastException.
        val info = appInfo as AndroidAppInfo
        replacements["TIVOPLUS_APPNAME"] = "Acme-Player"
        replacements["TIVOPLUS_APP_VERSION"] = appVersion
        replacements["TIVOPLUS_DEV_ID"] = info.advertisingId
        replacements["TIVOPLUS_DEV_TYPE"] = mediaInitParams.adParamDeviceType
        replacements["TIVOPLUS_DEV_LAT"] = devLat
        replacements["TIVOPLUS_USPRIVACY"] = "1Y$privacy-"

        val isAndroidTv = AppManager.getDeviceType() == DeviceType.ANDROID_TV
        // Android TV maps to "7-Set_Top_Box", a tablet to "5-Tablet", every other device type to
        // "4-Phone".
        replacements["TIVOPLUS_OPENRTB_DEVTYPE"] = if (isAndroidTv) {
            "7-Set_Top_Box"
        } else {
            val isTablet = AppManager.getDeviceType() == DeviceType.TABLET
            if (isTablet) "5-Tablet" else "4-Phone"
        }

        replacements["TIVOPLUS_ADUNIT_TYPE"] = adUnit
        replacements["TIVOPLUS_CONTENT_TYPE"] = contentType
        replacements["TIVOPLUS_DEVCOUNTRY"] = info.getLocale().getISO3Country()
        replacements["TIVOPLUS_USID"] = mediaInitParams.adParamSessionId
        replacements["TIVOPLUS_USERSESSION_ID"] = mediaInitParams.adParamSessionId
        replacements["TIVOPLUS_DEVLANG"] = info.getLanguage2()
        replacements["TIVOPLUS_DEVMAKE"] = mediaInitParams.deviceMake
        replacements["TIVOPLUS_DEVMODEL"] = mediaInitParams.deviceModel
        replacements["TIVOPLUS_DEVBRAND"] = mediaInitParams.devBrand
        // Placeholders with no data here are set to empty strings.
        replacements["TIVOPLUS_DEVMAKEDATE"] = ""
        replacements["TIVOPLUS_MVPD"] = mediaInitParams.carrier
        replacements["TIVOPLUS_GDPR"] = ""
        replacements["TIVOPLUS_GDPRCONSENT"] = ""
        replacements["TIVOPLUS_AD_SIZE"] = mediaInitParams.screenSize
        replacements["TIVOPLUS_CONTENTGENRE"] = params.getGenre()
        replacements["TIVOPLUS_CONTENTLANG"] = params.getAudioLanguage()
        replacements["TIVOPLUS_CONTENTRATING"] = params.getChildProtectionRating()
        replacements["TIVOPLUS_PLATFORM"] = "TMIS"
        replacements["TIVOPLUS_MANUFACTURING_DATE"] = ""

        // Unprefixed copies of the same ad values, for templates that use the shorter names.
        replacements["ADUNITTYPE"] = adUnit
        replacements["APP_VERSION"] = appVersion
        replacements["DEVID"] = info.advertisingId
        replacements["DEVLAT"] = devLat
        replacements["DEVTYPE"] = mediaInitParams.deviceType
        replacements["SCREENSIZE"] = mediaInitParams.screenSize
        replacements["MVPD"] = mediaInitParams.carrier

        // Host entries are copied in last, so a playback_hosts key equal to an earlier replacement
        // name overrides it.
        val currentCactusPlaybackHosts = (AppManager.appDependencies as ConnectComponentImpl).clientConfig.getJsonObject("playback_hosts")
        val playbackHosts = HashMap<String, String?>()
        val keys = currentCactusPlaybackHosts.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = currentCactusPlaybackHosts.getString(key)
            playbackHosts[key] = value
        }
        replacements.putAll(playbackHosts)

        // Non-custom classes get profile, session, network, in-home and session-type params, and
        // context must then be non-null; custom classes get none. PACKAGE_COUNT is always "1" and
        // a null sessionType becomes "null".
        val dynamicParams = if (!isCustom) {
            val networkUtil = NetworkUtil.getNetworkState(context!!)
            mapOf(
                MediaPlaybackParams.UID.key to mediaInitParams.profileId,
                MediaPlaybackParams.SESSION_ID.key to mediaInitParams.sid,
                MediaPlaybackParams.NETWORK_TYPE.key to networkUtil.networkType.toString(),
                MediaPlaybackParams.PACKAGE_COUNT.key to 1.toString(),
                MediaPlaybackParams.IN_HOME.key to mediaInitParams.inHomeStatus,
                MediaPlaybackParams.ANT_ID.key to mediaInitParams.antId,
                MediaPlaybackParams.SST.key to sessionType.toString()
            )
        } else {
            emptyMap()
        }

        val mUrl = MediaUrl(urlPair.first!!)
        // For a custom class whose template contains {BASEURL}, that placeholder in the base part
        // is replaced with the base part of the media id, and the id's query params are merged in.
        if (mid != null && mid.length > 0) {
            val custom = MediaUrl(mid)
            val baseUrlPart = mUrl.originalUrl
            if (baseUrlPart.contains("{BASEURL}")) {
                val baseUrl = mUrl.baseUrlPart.replace("{BASEURL}", custom.baseUrlPart)
                mUrl.baseUrlPart = baseUrl
                mUrl.addParams(custom.queryParams)
            }
        }

        // Directives are turned into a default transformer set and per-query-key sets.
        val requestedTransformers = urlPair.second!!
        val defaultTransformers = HashSet<String?>()
        val transformersForKeys = HashMap<String?, HashSet<String?>?>()

        // remove_special_chars joins the default set, used for the base part and for every query
        // value without its own set.
        if (requestedTransformers.contains("remove_special_chars")) {
            defaultTransformers.add("remove_special_chars")
        }
        // The ads.tivo_kvps value gets the triple_encode set in place of the default set, not
        // added to it; transformersForKeys starts empty, so the set is always created here.
        if (requestedTransformers.contains("triple_encode_tivokvps")) {
            val perKeyTransformers = hashSetOf<String?>("triple_encode")
            val ads = transformersForKeys["ads.tivo_kvps"]
            if (ads == null) {
                transformersForKeys["ads.tivo_kvps"] = HashSet(perKeyTransformers)
            } else {
                ads.addAll(perKeyTransformers)
            }
        }

        // The base part is filled first; a null result keeps the unfilled base part.
        val base = UrlTemplate.fillTemplate(replacements as HashMap<String, String>, mUrl.baseUrlPart, defaultTransformers as HashSet<String>)
        if (base != null) {
            mUrl.baseUrlPart = base
        }

        // Each query value is filled in place with the transformers for its key.
        val nameValuePairMap = mUrl.queryParams as MutableMap<String?, String?>

        for (nameValuePair in nameValuePairMap.entries) {
            val template = nameValuePair.value
            val transformers = transformersForKeys[nameValuePair.key] ?: defaultTransformers
            val filledTemplate = UrlTemplate.fillTemplate(replacements as HashMap<String, String>, template, transformers as HashSet<String>?)
            nameValuePairMap[nameValuePair.key] = filledTemplate
        }

        // Dynamic params are added after filling, so they are never substituted or transformed.
        mUrl.addParams(dynamicParams)

        // The query string is joined as key=value with "&" and no further encoding, in the map's
        // iteration order; an empty map leaves only the base part.
        var modifiedMediaUrl = mUrl.baseUrlPart

        if (!mUrl.queryParams.isEmpty()) {
            modifiedMediaUrl += "?"
            var first = true
            for (entry in mUrl.queryParams.entries) {
                if (!first) {
                    modifiedMediaUrl += "&"
                }
                modifiedMediaUrl += entry.key + "=" + entry.value
                first = false
            }
        }

        // Signs the path with an expiring HMAC token for ATS playback
        if (!isCustom && playerType == PlayerType.HLS_EXO && StringUtils.isNotEmpty(transport)) {
            // Signing runs only for non-custom media played with HLS_EXO when transport is
            // non-empty; transport is the HMAC key.
            params.isDrmProtected()

            val logger = LogHolder.logger

            // E is the expiry in Unix seconds, now plus 900 (15 minutes): at 1000 s it becomes
            // 1900.
            var secs = TimeUtils.currentTimeMillis() / 1000
            val sttl = 900
            secs += sttl.toLong()
            val assetType = 1
            val keyIndex = 0
            val accessProfile = "1"

            // Only the part after the scheme and its slashes is signed
            var schemeLength = 7
            var start = modifiedMediaUrl.indexOf("http://")
            if (start < 0) {
                start = modifiedMediaUrl.indexOf("https://")
                schemeLength = 8
            }
            if (start >= 0) {
                start += schemeLength
                while (modifiedMediaUrl[start] == '/' && start < modifiedMediaUrl.length) {
                    start++
                }
            } else {
                start = 0
            }
            val uri = modifiedMediaUrl.substring(start)
            val prefix = modifiedMediaUrl.substring(0, start)

            // Continuing the example, tmpUri is "host/p?x=1&E=1900&A=1&K=0&P=1&S=", and the
            // signature is appended after S=.
            val separator = if (uri.contains("?")) "&" else "?"
            val tmpUri = String.format(
                Locale.US,
                "%s%sE=%d&A=%d&K=%d&P=%s&S=",
                uri,
                separator,
                secs,
                assetType,
                keyIndex,
                accessProfile
            )

            var hmacHash = ""

            // The HMAC-SHA1 covers tmpUri including the trailing S=, keyed with the UTF-8 bytes of
            // transport; the encoded digest is appended and the scheme prefix put back.
            val signedUrl = try {
                val mac = Mac.getInstance("HmacSHA1")
                val bytes = transport!!.toByteArray(StandardCharsets.UTF_8)
                mac.init(SecretKeySpec(bytes, "HmacSHA1"))
                val digest = mac.doFinal(tmpUri.toByteArray(StandardCharsets.UTF_8))
                hmacHash = StringUtils.encodeBytes(digest)
                prefix + tmpUri + hmacHash
            } catch (e: NoSuchAlgorithmException) {
                logger.error("cannot find algorithm : {} : {}", "HmacSHA1", e)
                modifiedMediaUrl
            } catch (e: InvalidKeyException) {
                logger.error("cannot generate key for algorithm : {} : {}", "HmacSHA1", e)
                prefix + tmpUri + hmacHash
            }

            logger.debug("ATS URL : " + modifiedMediaUrl + " -> " + signedUrl)
            modifiedMediaUrl = signedUrl
        }

        logDebug("Final Media URL: $modifiedMediaUrl")
        return modifiedMediaUrl
    }

    /**
     * An empty or null media type fails at once with IllegalArgumentException. Otherwise
     * SingleDefer runs the SwitchCallable only on subscription, CallbackAdapter receives a
     * successful value, and the Completable completes or passes on the error, dropping the value.
     */
    fun loadMediaSession(mediaType: String?): Completable? {
        if (StringUtils.isEmpty(mediaType)) {
            return Completable.error(
                IllegalArgumentException("No Core API provided or invalid media type")
            )
        }

        val call = SwitchCallable(2, this, mediaType)
        val single = io.reactivex.rxjava3.internal.operators.single.SingleDefer(call as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.SingleSource<Any>>)
        val callback = CallbackAdapter(1, this, mediaType)

        return Completable.fromSingle(io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess(single, callback))
    }

    /** Reads back the media init parameters saved for the profile; nothing saved leaves them as they are. */
    fun loadMediaInitParams(profileId: String) {
        // The key is per profile, e.g. profile p1 reads MEDIA_INIT_PARAMS_p1.
        val json = preferences.getString("MEDIA_INIT_PARAMS_" + profileId, null) ?: return
        mediaInitParams = Gson().fromJson(json, MediaInitParams::class.java)
    }

    /** Saves the media init parameters of the profile, for loadMediaInitParams on the next start. */
    fun saveMediaInitParams(profileId: String, params: MediaInitParams) {
        // apply() writes to disk in the background; the in-memory preferences hold the value at
        // once.
        preferences.edit().putString("MEDIA_INIT_PARAMS_" + profileId, Gson().toJson(params)).apply()
    }

    /**
     * Stores a thumbnails template fetched at start-up where AppPreferences.getThumbnailTemplate reads it
     * ("live_thumbnails_template" ...); a null template keeps the stored one.
     */
    fun storeTemplate(productId: String?, mediaClass: SupportedMediaType, template: TemplateResponse) {
        val value = template.template ?: return
        logDebug("Storing thumbnails template $productId $mediaClass : $value")
        AppPreferences.getInstance().prefsEditor.putString(mediaClass.toString() + "_thumbnails_template", value).apply()
    }

    /**
     * Three checks, in order: same session id, same non-null transports, and no channel media
     * class outside channelMediaClasses. Collecting the classes may set the shared primary and
     * secondary classes.
     */
    fun isCacheValid(): Boolean {
        val isSessionSame = sessionId == SessionManager.getInstance().getSessionId()
        if (!isSessionSame) {
            logDebug("Session ID change detected.")
            return false
        }
        val transports = MediaAlertHelper.getMediaClassTransports()
        // != compares the two collections by equals, not by identity.
        if (mediaTransports == null || mediaTransports != transports) {
            logDebug("Media transport changes detected.")
            return false
        }
        val mediaClasses = collectMediaClasses((AppManager.appDependencies as ConnectComponentImpl).epgManager.channelList)
        // Classes that disappeared do not invalidate the cache; only new ones do.
        if (!channelMediaClasses.containsAll(mediaClasses)) {
            logDebug("New channel media classes detected.")
            return false
        }
        return true
    }

    companion object {
        @JvmField
        val logger: Logger = LoggerFactory.getLogger(MediaUrlBuilder::class.java)
        /**
         * Process-wide; filled by collectMediaClasses from the first channel with DAI media and
         * not reset anywhere in this class, so later calls keep the first value found.
         */
        @JvmField
        var primaryMediaClass = ""
        /**
         * Filled the same way as primaryMediaClass, from the nctcMedia of the first channel that
         * has it.
         */
        @JvmField
        var secondaryMediaClass = ""
        const val base64Prefix = "base64:"

        @JvmStatic
        fun collectMediaClasses(channels: List<EpgChannel?>): HashSet<String?> {
            val classes = HashSet<String?>()
            for (channel in channels) {
                for (media in channel!!.media!!) {
                    if (primaryMediaClass.isEmpty()) {
                        val daiMedia = channel.daiMedia
                        primaryMediaClass = if (daiMedia != null) daiMedia.media_class else ""
                    }
                    if (secondaryMediaClass.isEmpty()) {
                        val nctcMedia = channel.nctcMedia
                        secondaryMediaClass = if (nctcMedia != null) nctcMedia.media_class else ""
                    }
                    val mediaClass = media.media_class
                    if (isCustomMediaClass(mediaClass)) {
                        classes.add(mediaClass)
                    }
                }
            }

            if (primaryMediaClass.isNotEmpty()) {
                classes.add(primaryMediaClass)
            }
            if (secondaryMediaClass.isNotEmpty()) {
                classes.add(secondaryMediaClass)
            }
            return classes
        }

        @JvmStatic
        fun isCustomMediaClass(mediaClass: String?): Boolean {
            if (StringUtils.isEmpty(mediaClass)) {
                return false
            }

            if (StringUtils.isNotEmpty(primaryMediaClass) && primaryMediaClass.equals(mediaClass, ignoreCase = true)) {
                return false
            }
            if (StringUtils.isNotEmpty(secondaryMediaClass) && secondaryMediaClass.equals(mediaClass, ignoreCase = true)) {
                return false
            }

            val linearMediaClasses = (AppManager.appDependencies as ConnectComponentImpl).clientConfig.getJsonArray("linear_ott_media_class")
            for (i in 0 until linearMediaClasses.length()) {
                if (linearMediaClasses.optString(i) == mediaClass) {
                    return false
                }
            }

            for (stdMediaClass in MEDIA_CLASS.values()) {
                if (stdMediaClass.toString().equals(mediaClass, ignoreCase = true)) {
                    return false
                }
            }

            return true
        }

        @JvmStatic
        fun logDebug(message: String) {
            EventHub.getInstance().debug("i", message)
        }

        @JvmStatic
        fun getPlaybackHost(clientConfig: ClientConfig, playbackHostKey: String?): String {
            var host = clientConfig.getJsonObject("playback_hosts").optString(playbackHostKey, "")

            if (StringUtils.isEmpty(host)) {
                if ("LIVEHOST".equals(playbackHostKey, ignoreCase = true)) {
                    host = ClientUtils.buildStreamKey(MEDIA_TYPE.LIVE)
                } else if ("VODHOST".equals(
                        playbackHostKey,
                        ignoreCase = true
                    ) || "RECORDINGHOST".equals(playbackHostKey, ignoreCase = true)
                ) {
                    host = ClientUtils.buildStreamKey(MEDIA_TYPE.VOD)
                }
            }

            return host
        }

        @JvmStatic
        fun replaceHostPlaceholders(template: String): String {
            val host =
                (AppManager.appDependencies as ConnectComponentImpl).clientConfig.getJsonObject(
                    "playback_hosts"
                )
            val replacements = HashMap<String, String>()

            val keys = host.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = host.getString(key)
                replacements[key] = value
            }

            for (entry in replacements.entries) {
                val oldValue = "{" + entry.key + "}"
                if (template.contains(oldValue)) {
                    return template.replace(oldValue, entry.value)
                }
            }

            return template
        }
    }
}
