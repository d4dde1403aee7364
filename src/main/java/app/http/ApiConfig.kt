package app.http

import android.os.Build
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.AndroidAppInfo
import com.symerex.client.connect.core.util.OperatorConfig
import com.symerex.client.connect.core.util.Marker
import com.symerex.client.rest.CoreAPI

/**
 *  A class that stores the reference to an API and some accompanied params that these
 *  APIs will use in each api call
 */
class ApiConfig(val api: CoreAPI, appInfo: AndroidAppInfo) {
    /**
     * Only the Marker view of the app info is kept.
     */
    val appInfo: Marker = appInfo

    /**
     *  A set of app-wide params that our APIs should always use
     */
    val params = Params()

    /**
     * Defaults are read once per ApiConfig when params is built, so later changes to device or
     * version values are not seen.
     */
    data class Params(
        val deviceType: String = AppManager.getDeviceTypeName(),
        val appVersion: String = OperatorConfig.getVersion().orEmpty(),
        val cellCap: String = "cellcap",
        val deviceModel: String = Build.MODEL,
        val firmware: String = Build.VERSION.RELEASE,
        val platform: String = "android",
    )
}
