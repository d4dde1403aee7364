package app.connect.component

import com.symerex.client.connect.core.AppManager

/**
 * Holds the AppManager that UtilFactory passes on to DeviceInfo.
 */
class AppModule(val appManager: AppManager) {

}
