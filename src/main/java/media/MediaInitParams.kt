/*
 * Holds the identifiers, server names and device details passed when media is initialised,
 * together with a few fixed settings. Equality, hashing and the string form are all written by
 * hand and cover every constructor value and every fixed setting. The hash is built in the same
 * way as the equality check, so equal instances hash alike.
 */
package media

import com.symerex.client.connect.core.media.constants.SupportedMediaType

class MediaInitParams(
    val sid: String,
    val deviceType: String,
    val carrier: String,
    val product: String,
    val appVersion: String,
    supportedMediaTypes: ArrayList<SupportedMediaType>,
    val profileId: String,
    val appId: String,
    val antId: String,
    val inHomeStatus: String,
    val lmServer: String,
    val rmServer: String,
    val widevineClientProxyHost: String,
    val deviceId: String,
    val appName: String,
    val userAgent: String,
    val deviceMake: String,
    val deviceModel: String,
    val appVer: String,
    val network: String,
    val sst: String,
    val screenSize: String,
    val devBrand: String,
    val adParamSessionId: String,
    val adParamDeviceType: String
) {
    /**
     * Stores the caller's list reference as given, exposed through the read-only List type; no
     * copy is made here.
     */
    val supportedMediaTypes: List<SupportedMediaType> = supportedMediaTypes
    /**
     * These four values are the same in every instance, so they never make two instances unequal,
     * though they still feed hashCode and toString.
     */
    val cellCap = "cellcap"
    val enableDrm = true
    val enableLog = true
    val vdalGov = "timeline"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // Covers null as well as other types, since null is not a MediaInitParams.
        if (other !is MediaInitParams) return false

        // Each property is compared with ==, so strings compare by content and the media type list
        // compares element by element.
        return (sid == other.sid
                && deviceType == other.deviceType
                && carrier == other.carrier
                && product == other.product
                && appVersion == other.appVersion
                && supportedMediaTypes == other.supportedMediaTypes
                && cellCap == other.cellCap
                && profileId == other.profileId
                && appId == other.appId
                && antId == other.antId
                && inHomeStatus == other.inHomeStatus
                && enableDrm == other.enableDrm
                && lmServer == other.lmServer
                && rmServer == other.rmServer
                && enableLog == other.enableLog
                && widevineClientProxyHost == other.widevineClientProxyHost
                && deviceId == other.deviceId
                && appName == other.appName
                && userAgent == other.userAgent
                && deviceMake == other.deviceMake
                && deviceModel == other.deviceModel
                && vdalGov == other.vdalGov
                && appVer == other.appVer
                && network == other.network
                && sst == other.sst
                && screenSize == other.screenSize
                && devBrand == other.devBrand
                && adParamSessionId == other.adParamSessionId
                && adParamDeviceType == other.adParamDeviceType)
    }

    override fun hashCode(): Int {
        // Booleans enter as 1 or 0. Using the same values that equals compares keeps equal
        // instances' hashes equal. Example: for two values hashing to 2 and 3, the fold gives 31 *
        // (31 * 0 + 2) + 3 = 65.
        val values = listOf(
            sid, deviceType, carrier, product, appVersion, supportedMediaTypes,
            cellCap, profileId, appId, antId, inHomeStatus, if (enableDrm) 1 else 0, lmServer,
            rmServer, if (enableLog) 1 else 0, widevineClientProxyHost, deviceId, appName, userAgent,
            deviceMake, deviceModel, vdalGov, appVer, network, sst, screenSize, devBrand,
            adParamSessionId, adParamDeviceType
        )

        // Each value's hash is folded in as 31 * result + hash, starting with the first value.
        return values.fold(0) { result, value -> 31 * result + value.hashCode() }
    }

    /**
     * Labels such as SID and ProfileID differ from the property names, and values are inserted
     * unquoted.
     */
    override fun toString(): String {
        return "MediaInitParams(SID=$sid" +
                ", DeviceType=$deviceType" +
                ", Carrier=$carrier" +
                ", Product=$product" +
                ", AppVersion=$appVersion" +
                ", SupportedMediaTypes=$supportedMediaTypes" +
                ", CellCap=$cellCap" +
                ", ProfileID=$profileId" +
                ", AppID=$appId" +
                ", AntID=$antId" +
                ", InHomeStatus=$inHomeStatus" +
                ", EnableDRM=$enableDrm" +
                ", LMServer=$lmServer" +
                ", RMServer=$rmServer" +
                ", EnableLog=$enableLog" +
                ", WidevineClientProxyHost=$widevineClientProxyHost" +
                ", DeviceId=$deviceId" +
                ", AppName=$appName" +
                ", UserAgent=$userAgent" +
                ", DeviceMake=$deviceMake" +
                ", DeviceModel=$deviceModel" +
                ", VdalGov=$vdalGov" +
                ", AppVer=$appVer" +
                ", Network=$network" +
                ", Sst=$sst" +
                ", screenSize=$screenSize" +
                ", devBrand=$devBrand" +
                ", adParamSessionId=$adParamSessionId" +
                ", adParamDeviceType=$adParamDeviceType)"
    }
}
