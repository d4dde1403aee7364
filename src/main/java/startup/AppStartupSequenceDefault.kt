package startup

import com.symerex.client.connect.core.AppManager

/** What the build allows at start-up; a debug build turns on Stetho and curl logging of requests. */
object AppStartupSequenceDefault {

    class BuildInfo(val isDebug: Boolean) {
        val isStethoEnabled: Boolean
            get() = isDebug

        val isCurlLogEnabled: Boolean
            get() = isDebug
    }

    val buildInfo: BuildInfo by lazy { BuildInfo(AppManager.instance.isDebug()) }
}
